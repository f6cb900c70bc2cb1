package com.elriren.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.elriren.app.JobTest;
import com.elriren.app.R;
import com.elriren.app.activity.LoginSingupActivity;
import com.elriren.app.activity.MainActivity;
import com.elriren.app.util.AppController;

import org.junit.Test;

public class GuestTest extends JobTest {

    @Test
    public void browsesAsAGuestAndLogsInWhenAsked() {
        start();
        assertTrue(tap(R.id.action_splash_browse) instanceof MainActivity);
        assertFalse(AppController.getInstance().getAccess().isValid());
        meTab();
        View me = view(R.id.me_content);
        assertEquals(View.GONE, me.getVisibility());
        // The prompt is looked for by its text among the siblings of the hidden Me content, so
        // moving it out of that parent or changing the string makes find return null and the test
        // fail.
        TextView prompt = find((View) me.getParent(), TextView.class, string(R.string.dialog_request_login));
        assertEquals(View.VISIBLE, prompt.getVisibility());

        menu(R.id.action_post);
        // Accounts' dialog helpers look only at the app's CommonDialog instances still showing,
        // newest first, not at the latest dialog of any kind.
        assertEquals(string(R.string.dialog_request_login), Accounts.dialogMessage());
        assertTrue(Accounts.dialogButton(R.string.button_caption_ok) instanceof LoginSingupActivity);

        type(R.id.edit_login_email, "glowspa@example.com");
        type(R.id.edit_login_password, "glow1234");
        Activity main = ime(R.id.edit_login_password, EditorInfo.IME_ACTION_DONE);
        assertTrue(main instanceof MainActivity);
        assertEquals("1003", AppController.getInstance().getAccess().getUserId());
    }
}

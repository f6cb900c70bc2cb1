package com.elriren.app.account;

import static com.elriren.app.JobTest.find;
import static com.elriren.app.JobTest.message;
import static com.elriren.app.JobTest.search;
import static com.elriren.app.JobTest.tap;
import static com.elriren.app.JobTest.type;
import static com.elriren.app.JobTest.view;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.elriren.app.GeocoderShadow;
import com.elriren.app.R;
import com.elriren.app.activity.CommonDialog;
import com.elriren.app.activity.MainActivity;
import com.elriren.app.host.Host;
import com.elriren.app.object.EditableImageView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Steps of the account jobs. {@link #signUp} is for any job test that needs a new user: it signs up
 * from the app's start (splash, Sign up, the type, the form, the "account ready" dialog, the
 * automatic login) and returns the main screen with the new user logged in. The stand-in server
 * gives new users ids from 2001 on.
 */
public final class Accounts {
    private Accounts() {
    }

    /**
     * Signs up from the app's start, with the default category, country Malaysia and contact
     * 0123456789: a personal user is male; a business gets a registration number and the address
     * "1 Jalan &lt;nick&gt;", taken as typed in the address locator.
     */
    public static MainActivity signUp(boolean business, String email, String password, String nick) {
        Host.launch();
        Host.follow();
        tap(R.id.action_splash_signup);
        chooseType(business);
        fill(business, email, password, nick);
        if (business) {
            address("1 Jalan " + nick);
        }
        Activity main = submit();
        assertTrue("not on the main screen after signing up: " + main, main instanceof MainActivity);
        return (MainActivity) main;
    }

    /** On the sign-up tab: the Sign up button of the business (first) or personal (second) type. */
    static void chooseType(boolean business) {
        GridView grid = view(R.id.user_profile_type_list);
        View item = grid.getChildAt(business ? 0 : 1);
        assertNotNull("no " + (business ? "business" : "personal") + " type on the grid", item);
        tap(item.findViewById(R.id.item_action_sign_up));
    }

    /** Fills the form but the address: a personal user picks a gender, a business gives its number. */
    static void fill(boolean business, String email, String password, String nick) {
        type(R.id.edit_user_email, email);
        type(R.id.edit_user_nick, nick);
        type(R.id.edit_user_password, password);
        type(R.id.edit_user_password_retype, password);
        type(R.id.edit_user_contact_no, "0123456789");
        if (business) {
            type(R.id.edit_user_reg_number, "REG-" + nick.toUpperCase());
        } else {
            pick(R.id.spinner_user_gender, 0);
        }
        pick(R.id.spinner_user_country, 0);
    }

    /**
     * The address field opens the address locator, where the text is searched: the first place the
     * host's Geocoder ({@link GeocoderShadow}) finds is picked or, when it finds none, the text is
     * taken as typed ("use it anyway").
     */
    static void address(String text) {
        tap(R.id.edit_user_address);
        search(text);
        ListView places = view(R.id.list_address_locator);
        if (places.getAdapter() != null && places.getAdapter().getCount() > 0) {
            places.performItemClick(null, 0, 0);
            Host.follow();
        } else {
            dialogButton(R.string.button_caption_yes);
        }
    }

    /**
     * The form's accept action, then OK on the "account ready" dialog once it shows (after the
     * avatar's upload, if any): the app logs in. Returns the screen it ends on.
     */
    static Activity submit() {
        assertTrue(shadowOf(Host.top()).clickMenuItem(R.id.action_accept));
        String ok = Host.app().getString(R.string.button_caption_ok);
        Host.waitFor("the account ready dialog", () -> button(ok) != null);
        return tap(button(ok));
    }

    /**
     * Sets the avatar as a user does: its menu, Gallery, and the host's gallery handing back a
     * picture (a plain PNG; the device's storage is mounted). The app copies it, passes it through
     * the image editor and shows it.
     */
    static void avatarFromGallery() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EditableImageView avatar = view(R.id.image_user_avatar);
        ImageView image = avatar.findViewById(R.id.item_image);
        Drawable before = image.getDrawable();
        tap(image);
        PopupWindow menu = shadowOf(Host.app()).getLatestPopupWindow();
        tap(find(menu.getContentView(), TextView.class, Host.app().getString(R.string.action_image_gallery)));
        Intent gallery = Host.outside().get(0);
        File picture = new File(Host.app().getCacheDir(), "picture.png");
        try {
            ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", picture);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        shadowOf(Host.top()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Host.follow();
        Host.waitFor("the avatar picture", () -> image.getDrawable() != null && image.getDrawable() != before && avatar.isContentImage());
    }

    /** From the Me tab: settings, Log out, Yes; returns the screen the app ends on. */
    public static Activity logOut() {
        tap(R.id.me_setting);
        tap(R.id.preferences_logout);
        return dialogButton(R.string.button_caption_yes);
    }

    /**
     * The app's latest dialog still on screen, or null. The image editor's "API-KEY is missing"
     * alert, which the profile form shows when its check ends, is not one of them.
     */
    static CommonDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof CommonDialog && shown.get(i).isShowing()) {
                return (CommonDialog) shown.get(i);
            }
        }
        return null;
    }

    /** The message of the app's dialog on screen, or null (none, or the progress dialog). */
    static String dialogMessage() {
        return message(dialog());
    }

    static Activity dialogButton(int textId) {
        String text = Host.app().getString(textId);
        Button button = button(text);
        assertNotNull("no button " + text + " on a dialog", button);
        return tap(button);
    }

    /** The button with that text on the dialog on screen, or null. */
    private static Button button(String text) {
        Dialog dialog = dialog();
        return dialog == null ? null : find(dialog.getWindow().getDecorView(), Button.class, text);
    }

    private static void pick(int id, int position) {
        Spinner spinner = view(id);
        spinner.setSelection(position);
        Host.follow();
    }
}

/*
 * Checks that a stored login is resumed on the next launch. It also checks that a server outage at
 * launch leaves the launcher showing a retry button, which reaches the main screen once the server
 * is back.
 */
package com.elriren.app.account;

import static org.junit.Assert.assertTrue;

import com.elriren.app.JobTest;
import com.elriren.app.R;
import com.elriren.app.activity.LauncherActivity;
import com.elriren.app.activity.MainActivity;

import org.junit.Test;

public class ResumeLoginTest extends JobTest {

    @Test
    public void resumesAStoredLoginAtLaunch() {
        login("bikehub@example.com", "bike1234");
        assertTrue(start() instanceof MainActivity);
    }

    @Test
    public void retriesWhenTheServerCannotBeReached() {
        login("bikehub@example.com", "bike1234");
        server.testOnlyDown(true);
        // While the server is down, launching stops at the launcher instead of the main screen.
        assertTrue(start() instanceof LauncherActivity);
        assertTrue(view(R.id.action_error_retry).isShown());
        server.testOnlyDown(false);
        assertTrue(tap(R.id.action_error_retry) instanceof MainActivity);
    }
}

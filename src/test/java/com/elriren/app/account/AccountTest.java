package com.elriren.app.account;


import com.elriren.app.JobTest;

import org.junit.After;
import org.junit.Before;

/**
 * Base of the account job tests. The host's spinners select as Android's do (the choice reaches
 * the app when the spinner is laid out); Robolectric's own shortcut reports every setSelection at
 * once, so the profile form's "no category" preset would overwrite the stored category before
 * the form loads it.
 */
public abstract class AccountTest extends JobTest {
    private static final String REAL_SPINNERS = "robolectric.useRealSpinnerSelection";

    @Before
    public void realSpinners() {
        System.setProperty(REAL_SPINNERS, "true");
    }

    @After
    public void shortcutSpinners() {
        System.clearProperty(REAL_SPINNERS);
    }
}

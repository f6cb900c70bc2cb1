package com.elriren.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elriren.app.JobTest;
import com.elriren.app.util.AppController;

import org.junit.Test;

public class LoginTest extends JobTest {

    @Test
    public void logsInWithEmailAndPassword() {
        login("kopi@example.com", "kopi1234");
        assertTrue(AppController.getInstance().getAccess().isValid());
        assertEquals("1001", AppController.getInstance().getAccess().getUserId());
    }
}

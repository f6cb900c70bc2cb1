/*
 * Launches the app under Robolectric and reports the screen it comes to rest on. start() brings up
 * the server, launches, then lets Host.follow() carry out screen changes until none is pending.
 * texts() walks the visible view tree of that screen, and of the latest dialog if it is still
 * showing. picture() renders the screen's decor view into a PNG.
 */
package com.elriren.app.host;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * The app's start: the stand-in server, then the app launched in its host the way Android's
 * launcher does, followed until a screen waits for the user. Prints that screen's class and
 * visible texts and writes its picture to target/start.png.
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        Host.launch();
        Activity screen = Host.follow();
        View view = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        texts(view, texts);
        // A dialog has its own window, so its texts are not under the activity's decor view; the
        // marker separates them in the output.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.add("[dialog]");
            texts(dialog.getWindow().getDecorView(), texts);
        }
        System.out.println("SCREEN " + screen.getClass().getName());
        for (String text : texts) {
            System.out.println("  " + text);
        }
        // Setting the build.dir system property moves the picture out of target.
        File png = new File(System.getProperty("build.dir", "target"), "start.png");
        System.out.println("PICTURE " + png.getAbsolutePath());
        picture(view, png);
    }

    static void texts(View view, List<String> out) {
        // A hidden or gone view skips its whole subtree, so visible texts inside it are left out
        // too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static void picture(View view, File file) throws Exception {
        // An unlaid-out view measures 0x0, which createBitmap rejects; max(1, ...) yields a 1x1
        // picture instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

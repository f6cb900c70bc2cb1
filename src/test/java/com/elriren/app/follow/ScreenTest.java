package com.elriren.app.follow;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.elriren.app.JobTest;
import com.elriren.app.host.Host;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Steps of the follow, watch-list and promotion tests: the main screen's badges, rows of a list,
 * a link opened while the main screen runs, and a code typed into the scanner. The screen is tall
 * enough for a list's rows to be on it without scrolling.
 */
@Config(qualifiers = "w400dp-h1600dp")
public abstract class ScreenTest extends JobTest {

    /** The count a main-screen badge shows, or "" when it is hidden. */
    protected String badge(int textId) {
        TextView text = Host.top().getWindow().getDecorView().findViewById(textId);
        assertNotNull("no badge", text);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    /** Taps a main-screen badge (the whole action view). */
    protected Activity tapBadge(int textId) {
        TextView text = Host.top().getWindow().getDecorView().findViewById(textId);
        assertNotNull("no badge", text);
        return tap((View) text.getParent());
    }

    /** A link the user follows while the app runs: it comes back to the running main screen. */
    protected Activity openLink(String link) {
        Host.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), -1);
        return Host.follow();
    }

    /** Types a code into the scanner on screen and taps its button. */
    protected Activity scan(String code) {
        assertTrue("no scanner: " + Host.top(), Host.top() instanceof ZBarScannerActivity);
        View root = Host.top().getWindow().getDecorView();
        EditText field = first(root, EditText.class);
        field.setText(code);
        return tap(find(root, Button.class, "Scan"));
    }

    /** What the QR code in the picture an image view on screen shows says, once the picture is there (ZXing reads it). */
    protected static String qrShown(int imageId) {
        ImageView image = view(imageId);
        Host.waitFor("the QR image", () -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
        } catch (ReaderException e) {
            fail("no QR code in the picture: " + e);
            return null;
        }
    }

    /** The data of the last intent for another app that the app sent. */
    protected static String lastOutside() {
        List<Intent> sent = Host.outside();
        return sent.get(sent.size() - 1).getDataString();
    }

    /** The rows a list shows. */
    protected static int rows(View list) {
        return ((ViewGroup) list).getChildCount();
    }

    protected static <T extends View> T in(View row, int id) {
        assertNotNull("no row", row);
        T view = row.findViewById(id);
        assertNotNull("no view " + row.getResources().getResourceEntryName(id), view);
        return view;
    }

    protected static boolean shown(View view) {
        return view != null && view.isShown();
    }
}

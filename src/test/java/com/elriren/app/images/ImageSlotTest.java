package com.elriren.app.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elriren.app.JobTest;
import com.elriren.app.R;
import com.elriren.app.activity.EditImageActivity;
import com.elriren.app.activity.UserProfileActivity;
import com.elriren.app.host.Host;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * An image slot (EditableImageView, here the profile's avatar) set from the camera or the
 * gallery through EditImageActivity and the editor, edited, removed, and uploaded where its screen
 * uploads it. The camera and the gallery are the host's: the test hands back a picture file.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSlotTest extends JobTest {

    /** Taps the slot and returns the items of the menu it opens (the menu stays open). */
    private List<String> openMenu(View slot) {
        tap(slot.findViewById(R.id.item_image));
        PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
        assertTrue("no menu", popup != null && popup.isShowing());
        List<String> items = new ArrayList<>();
        ViewGroup list = (ViewGroup) popup.getContentView();
        for (int i = 0; i < list.getChildCount(); i++) {
            items.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return items;
    }

    /** Taps the slot, then that item of its menu. */
    private Activity choose(View slot, String item) {
        openMenu(slot);
        ViewGroup list = (ViewGroup) shadowOf(Host.app()).getLatestPopupWindow().getContentView();
        TextView row = find(list, TextView.class, item);
        assertNotNull("no menu item " + item, row);
        return tap(row);
    }

    /** A picture file the camera or the gallery would make: one colour, w x h. */
    private static File picture(File file, int w, int h, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
        return file;
    }

    /** The host's camera or gallery answers the request the app sent it. */
    private Activity answer(Intent request, int resultCode, Intent data) {
        Activity editImage = Host.top();
        assertTrue(editImage instanceof EditImageActivity);
        shadowOf(editImage).receiveResult(request, resultCode, data);
        return Host.follow();
    }

    /** Takes a picture with the host's camera: it writes the picture where the app asked. */
    private Activity takePhoto(View slot, int w, int h) throws IOException {
        choose(slot, "Camera");
        Intent camera = Host.outside().get(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(output.getPath()), w, h, 0x1565C0);
        return answer(camera, Activity.RESULT_OK, null);
    }

    /** Picks a picture from the host's gallery. */
    private Activity pickFromGallery(View slot, int w, int h) throws IOException {
        choose(slot, "Gallery");
        Intent chooser = Host.outside().get(0);
        Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        File file = picture(new File(Host.app().getCacheDir(), "gallery-" + w + ".png"), w, h, 0xC62828);
        return answer(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The picture the slot shows, once the app has read it; null while it shows its placeholder. */
    private static Bitmap shown(View slot) {
        Drawable drawable = ((ImageView) slot.findViewById(R.id.item_image)).getDrawable();
        Bitmap placeholder = ((BitmapDrawable) Host.app().getDrawable(R.drawable.img_profile_placeholder)).getBitmap();
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap().sameAs(placeholder)) {
            return null;
        }
        return ((BitmapDrawable) drawable).getBitmap();
    }

    private static void waitForPicture(View slot, int width) {
        Host.waitFor("the picture in the slot", () -> shown(slot) != null && shown(slot).getWidth() == width);
    }

    /** The profile's avatar slot, from the app's start: Me, then Edit profile. */
    private View avatarSlot() {
        // the host's device has its shared storage mounted, where the pictures go
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        login("kopi@example.com", "kopi1234");
        meTab();
        assertTrue(tap(R.id.me_edit_profile) instanceof UserProfileActivity);
        return view(R.id.image_user_avatar);
    }

    private String savedAvatar() {
        menu(R.id.action_accept);
        Host.waitFor("the saved profile", () -> !(Host.follow() instanceof UserProfileActivity));
        return JsonParser.parseString(server.findUserByEmail("kopi@example.com")).getAsJsonObject().get("AvatarUrl").getAsString();
    }

    @Test
    public void setsEditsUploadsAndRemovesTheAvatar() throws IOException {
        View avatar = avatarSlot();
        Host.waitFor("the current avatar", () -> shown(avatar) != null);
        assertEquals(List.of("Camera", "Gallery", "Edit", "Remove"), openMenu(avatar));
        shadowOf(Host.app()).getLatestPopupWindow().dismiss();

        // removing it puts back the placeholder
        choose(avatar, "Remove");
        assertEquals(null, shown(avatar));
        assertEquals(List.of("Camera", "Gallery"), openMenu(avatar));
        shadowOf(Host.app()).getLatestPopupWindow().dismiss();

        // the camera's picture goes through the editor into the slot
        assertTrue(takePhoto(avatar, 64, 48) instanceof UserProfileActivity);
        waitForPicture(avatar, 64);
        assertEquals(List.of("Camera", "Gallery", "Edit", "Remove"), openMenu(avatar));
        shadowOf(Host.app()).getLatestPopupWindow().dismiss();

        // a picture from the gallery replaces it; editing keeps it in the slot
        pickFromGallery(avatar, 40, 30);
        waitForPicture(avatar, 40);
        assertTrue(choose(avatar, "Edit") instanceof UserProfileActivity);
        waitForPicture(avatar, 40);

        // saving the profile uploads the picture
        String link = savedAvatar();
        assertTrue(link, link.contains("/images/"));

        // removed and saved: the profile has no avatar
        tap(R.id.me_edit_profile);
        View again = view(R.id.image_user_avatar);
        waitForPicture(again, 40);
        choose(again, "Remove");
        assertEquals("", savedAvatar());
    }

    @Test
    public void aCancelledCameraLeavesTheSlotAsItWas() throws IOException {
        View avatar = avatarSlot();
        Host.waitFor("the current avatar", () -> shown(avatar) != null);
        Bitmap before = shown(avatar);
        choose(avatar, "Camera");
        Intent camera = Host.outside().get(0);
        assertTrue(answer(camera, Activity.RESULT_CANCELED, null) instanceof UserProfileActivity);
        assertTrue(shown(avatar) == before);
    }
}

package com.elriren.app.posting;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.elriren.app.GeocoderShadow;
import com.elriren.app.JobTest;
import com.elriren.app.R;
import com.elriren.app.activity.EditImageActivity;
import com.elriren.app.activity.PrivateSearchActivity;
import com.elriren.app.activity.WritePostActivity;
import com.elriren.app.host.Host;
import com.elriren.app.object.DropDownListItem;
import com.elriren.app.object.EditableImageView;

import org.junit.Before;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the posting tests: a device with storage, a location fix and a Geocoder that knows one
 * street there, and the host's part of the camera (a picture file handed back).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class PostingTest extends JobTest {
    static final String STREET = "21 Jalan Bukit Bintang, Kuala Lumpur";

    @Before
    public void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        deviceAt(3.1466, 101.7108);
        GeocoderShadow.near(3.1466, 101.7108, GeocoderShadow.address(STREET, 3.1466, 101.7108));
    }

    /** A photo slot of the write screen gets a picture from the camera, through the editor. */
    void photo(int slotId, int colour) throws IOException {
        View slot = view(slotId).findViewById(R.id.item_image);
        tap(slot);
        PopupWindow menu = shadowOf(Host.app()).getLatestPopupWindow();
        assertNotNull("no image menu", menu);
        TextView camera = find(menu.getContentView(), TextView.class, string(R.string.action_image_camera));
        Activity editor = tap(camera);
        assertTrue("not the image editor: " + editor, editor instanceof EditImageActivity);
        List<Intent> outside = Host.outside();
        Intent capture = outside.get(outside.size() - 1);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, new Intent());
        Host.follow();
        Host.waitFor("the picture in its slot", () -> ((EditableImageView) view(slotId)).isContentImage());
    }

    /** Logs in and opens Me, then my posts; returns that list. */
    PrivateSearchActivity myPosts(String email, String password) {
        login(email, password);
        meTab();
        Activity mine = tap(R.id.me_view_post);
        assertTrue("not my posts: " + mine, mine instanceof PrivateSearchActivity);
        return (PrivateSearchActivity) mine;
    }

    /** The write button floating over my posts. */
    WritePostActivity writePost() {
        Activity write = tap(Host.top().findViewById(2007));
        assertTrue("not the write screen: " + write, write instanceof WritePostActivity);
        return (WritePostActivity) write;
    }

    /** The detail screen: title, description, and the address the locator finds nearby. */
    void details(String title, String description) {
        tap(R.id.edit_post_detail);
        type(R.id.edit_post_title, title);
        type(R.id.edit_post_description, description);
        address();
        menu(R.id.action_accept);
    }

    /** The location field opens the address locator; the user picks the first street nearby. */
    void address() {
        tap(R.id.edit_post_location);
        ListView addresses = view(R.id.list_address_locator);
        addresses.performItemClick(addresses.getChildAt(0), 0, 0);
        Host.follow();
    }

    /** The titles my posts list shows, in order. */
    static List<String> titles(PrivateSearchActivity mine) {
        return titles((GridView) mine.findViewById(R.id.search_results));
    }

    /** Taps the row of my posts with that title; returns the screen it opens. */
    Activity open(PrivateSearchActivity mine, String title) {
        GridView grid = mine.findViewById(R.id.search_results);
        int row = titles(mine).indexOf(title);
        assertTrue("no post " + title + " in " + titles(mine), row >= 0);
        View view = grid.getChildAt(row - grid.getFirstVisiblePosition());
        return tap(view);
    }

    /** Chooses the spinner's item of that value, as a user's pick from its list. */
    void choose(int spinnerId, Object value) {
        Spinner spinner = view(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (value.equals(((DropDownListItem) spinner.getItemAtPosition(i)).getValue())) {
                spinner.setSelection(i);
                Host.follow();
                return;
            }
        }
        throw new AssertionError("no item " + value);
    }

    /** Waits for the notification of a published post, then for the requests the app makes after. */
    void waitForPublished() {
        Host.waitFor("the post published", () -> !notifications(R.string.caption_notification_submit_post_completed).isEmpty());
        Host.settle();
    }

    /** The notifications on the device whose text is that string. */
    static List<Notification> notifications(int textId) {
        List<Notification> found = new ArrayList<>();
        for (Notification n : notifications().values()) {
            if (string(textId).equals(text(n))) {
                found.add(n);
            }
        }
        return found;
    }
}

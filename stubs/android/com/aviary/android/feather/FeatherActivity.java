// Stand-in for the image editor SDK's editor screen (com.aviary.android.feather.FeatherActivity),
// which cannot be had. It offers no editing: it writes the picture it is given to the output uri in
// the asked format and returns RESULT_OK, so the app's edit flow runs on.
package com.aviary.android.feather;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.InputStream;
import java.io.OutputStream;

public class FeatherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent request = getIntent();
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        String format = request.getStringExtra("output-format");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(request.getData());
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            out = getContentResolver().openOutputStream(output);
            if (bitmap != null && bitmap.compress(format == null ? Bitmap.CompressFormat.JPEG
                    : Bitmap.CompressFormat.valueOf(format), 100, out)) {
                // The picture is saved unchanged.
                setResult(RESULT_OK, new Intent().setData(output).putExtra("bitmap-changed", false));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Without a picture written, the result stays RESULT_CANCELED.
        finish();
    }
}

// Stand-in for the image cropper library's CropImageActivity (not served): asks for an image, cuts
// the centre to the requested aspect ratio, scales it to the requested size and returns it as a
// PNG file in the cache directory.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * No crop window, unlike the library's activity, where the user places one: the centre of the
 * picked image is cut at once.
 */
public class CropImageActivity extends Activity {

    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            Bitmap source = BitmapFactory.decodeStream(in);
            Intent options = getIntent();
            int ax = options.getIntExtra("aspectX", source.getWidth());
            int ay = options.getIntExtra("aspectY", source.getHeight());
            int w = Math.min(source.getWidth(), source.getHeight() * ax / ay);
            int h = w * ay / ax;
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
            int reqWidth = options.getIntExtra("reqWidth", 0);
            int reqHeight = options.getIntExtra("reqHeight", 0);
            if (reqWidth > 0 && reqHeight > 0) {
                // Stretched to exactly this size, while the library by default shrinks the crop to
                // fit inside it and keeps its ratio.
                cropped = Bitmap.createScaledBitmap(cropped, reqWidth, reqHeight, true);
            }
            File file = File.createTempFile("cropped", ".png", getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT,
                    new CropImage.ActivityResult(Uri.fromFile(file), null)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_RESULT,
                    new CropImage.ActivityResult(null, e)));
        }
        finish();
    }
}

/*
 * Launches the system camera or gallery once, turns the returned image into a bitmap and saves it
 * as a JPEG at quality 100 where the launching intent says. Any type extra other than TakeCamera,
 * even none, opens the gallery. Errors while decoding or writing are only logged, and the activity
 * finishes after every result, whether saved, failed or cancelled.
 */
package com.welsavel.lchs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Started by TakePhoto and TakeCamera. The "type" extra picks the gallery or the camera; the
 * image is written as a JPEG to path/file_name, then the activity finishes.
 */
public class WebViewActivity extends Activity {

    /**
     * Request codes tell onActivityResult which source answered; any code but REQUEST_CAMERA is
     * read as a gallery URI.
     */
    private static final int REQUEST_PHOTO = 1;
    private static final int REQUEST_CAMERA = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("TakeCamera".equals(getIntent().getStringExtra("type"))) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        } else {
            //从相册选择图片
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a null result writes nothing.
        if (resultCode == RESULT_OK && data != null) {
            try {
                Bitmap bitmap;
                if (requestCode == REQUEST_CAMERA) {
                    // Without an output URI the camera returns only a small thumbnail bitmap in
                    // the data extra.
                    bitmap = (Bitmap) data.getExtras().get("data");
                } else {
                    InputStream in = getContentResolver().openInputStream(data.getData());
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                }
                File file = new File(getIntent().getStringExtra("path"), getIntent().getStringExtra("file_name"));
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            } catch (Exception e) {
                Log.e("WebViewActivity", "save image failed", e);
            }
        }
        finish();
    }
}

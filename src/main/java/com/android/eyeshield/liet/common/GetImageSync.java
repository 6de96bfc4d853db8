package com.android.eyeshield.liet.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the image at the URL given to execute and shows it in the view; a failed download
 * leaves the view as it was.
 */
public class GetImageSync extends AsyncTask<String, Void, Bitmap> {
    private final ImageView mImageView;

    public GetImageSync(ImageView imageView) {
        mImageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            // Only the first URL is read. Any others are ignored.
            InputStream in = new URL(urls[0]).openStream();
            try {
                // decodeStream gives null for data that is not an image, and onPostExecute then
                // leaves the view as it was.
                return BitmapFactory.decodeStream(in);
            } finally {
                // The stream is closed even when decoding throws.
                in.close();
            }
        } catch (Exception e) {
            // Any failure, including a bad URL or a network error, becomes null.
            EyeLog.loge("GetImageSync failed: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            mImageView.setImageBitmap(bitmap);
        }
    }
}

/*
 * Runs as an AsyncTask: doInBackground fetches and decodes the first URL on a worker thread, and
 * onPostExecute applies the result on the main thread. Any failure ends as a null bitmap, which
 * leaves the view unchanged.
 */
package net.dorvatix.appcontrol.Database;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

// Downloads an image off the main thread and sets it on the view
public class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
    /**
     * Held weakly so that a pending download does not keep a closed view alive; if the view is
     * collected first, the result is dropped.
     */
    private final WeakReference<ImageView> imageViewReference;

    public ImageDownloaderTask(ImageView imageView) {
        imageViewReference = new WeakReference<ImageView>(imageView);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        try (InputStream in = new URL(params[0]).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = imageViewReference.get();
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}

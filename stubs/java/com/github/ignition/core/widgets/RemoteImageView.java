// Stand-in for com.github.ignition.core.widgets.RemoteImageView (ignition core, an image library):
// a small working replacement, written from the callers in this project.
package com.github.ignition.core.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageView that shows the image at a URL: {@link #setImageUrl} then {@link #loadImage}. The
 * image is fetched (HttpURLConnection) and decoded (BitmapFactory) on a background thread and set
 * with setImageBitmap on the main thread. While loading, and when the URL is null or the load
 * fails, {@link #showPlaceholder} is called; subclasses override it to show a drawable.
 */
public class RemoteImageView extends ImageView {

    private static final String TAG = "RemoteImageView";
    private static final int TIMEOUT_MS = 10000;

    private String imageUrl;

    public RemoteImageView(Context context) {
        super(context);
    }

    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        this.imageUrl = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /** Starts loading the current URL; a result for an older URL is dropped when it arrives. */
    public void loadImage() {
        // This stub keeps no image cache, so every call fetches the URL again, unlike ignition's
        // loader, which caches images.
        showPlaceholder();
        if (imageUrl != null) {
            // The thread pool keeps image loads from queueing with the app's request tasks.
            new LoadTask(imageUrl).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /** Shown while loading, without a URL and after a failed load. Default: no image. */
    protected void showPlaceholder() {
        setImageDrawable(null);
    }

    private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final String url;

        LoadTask(String url) {
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Void... unused) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.w(TAG, "HTTP " + connection.getResponseCode() + " for " + url);
                    return null;
                }
                InputStream in = connection.getInputStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                Log.w(TAG, "could not load " + url + ": " + e);
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (!url.equals(imageUrl)) {
                return;
            }
            if (bitmap != null) {
                setImageBitmap(bitmap);
            } else {
                showPlaceholder();
            }
        }
    }
}

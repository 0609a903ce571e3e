/*
 * Downloads one image URL on a background thread and decodes it to a Bitmap, which onPostExecute
 * hands to the listener on the main thread. The result is null for a missing or malformed URL, a
 * status other than 200, an I/O error or undecodable data. The listener is still called with that
 * null.
 */
package org.ralvevia.app.vimeo_player.vimeo_player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;


import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PosterLoader extends AsyncTask<String, Void, Bitmap> {
    /**
     * Held weakly so a pending download does not keep the listener, such as the service, from
     * being collected.
     */
    WeakReference<ArtworkListener> listenerRef;

    interface ArtworkListener {
        void onArtworkLoaded(Bitmap bm);
    }

    public PosterLoader(ArtworkListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected Bitmap doInBackground(String... args) {
        // Exactly one non-null URL is expected; anything else returns null.
        if (args.length != 1 || args[0] == null) return null;

        URL u;
        HttpURLConnection urlConnection = null;
        Bitmap result = null;
        InputStream in = null;

        try {
            u = new URL(args[0]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        try {
            urlConnection = (HttpURLConnection) u.openConnection();
            int status = urlConnection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = new BufferedInputStream(urlConnection.getInputStream());
            result = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // Not called for a cancelled task, and skipped once the listener has been collected.
        if (listenerRef.get() != null) listenerRef.get().onArtworkLoaded(result);
    }
}

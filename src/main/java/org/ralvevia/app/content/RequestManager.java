/*
 * Keeps one Volley request queue for the process, created on the first getInstance() call from the
 * application context. It also builds an image loader whose bitmap cache is an in-memory LRU map
 * keyed by URL. Callers share the queue through getRequestQueue().
 */
package org.ralvevia.app.content;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import org.ralvevia.app.MainApplication;

public class RequestManager  {

    private static RequestManager instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private RequestManager() {
        requestQueue = Volley.newRequestQueue(MainApplication.getAppContext());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // The limit is maxMemory / 1024 / 8; with a 268435456-byte heap that gives 32768.
            private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static RequestManager getInstance() {
        // Created lazily, so MainApplication's context must be available before the first call.
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}

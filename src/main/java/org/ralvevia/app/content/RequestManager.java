package org.ralvevia.app.content;

import android.graphics.Bitmap;
import android.util.LruCache;

import f.a.b.n_2;
import f.a.b.w.k_2;
import f.a.b.w.p;

import org.ralvevia.app.MainApplication;

/**
 * One shared instance holds the request queue, so every caller queues onto the same queue.
 */
public class RequestManager  {

    private static RequestManager instance;
    private n_2 requestQueue;
    private k_2 imageLoader;

    private RequestManager() {
        requestQueue = p.a(MainApplication.c());
        imageLoader = new k_2(requestQueue, new k_2.a() {
            // maxSize is max heap / 1024 / 8, e.g. a 256 MiB heap gives 32768; without a sizeOf
            // override, LruCache counts entries rather than KiB.
            private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        });
    }

    public static RequestManager getInstance() {
        // The first call builds the queue and the cache; later calls reuse them.
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public n_2 getRequestQueue() {
        return requestQueue;
    }
}

package com.talnovo.pmdb.network;

import android.content.Context;

import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.io.File;

public class PhotoLoader {
    private static Context appContext;
    private static PhotoLoader instance;
    private RequestQueue requestQueue;

    private PhotoLoader(Context context) {
        appContext = context;
        this.requestQueue = getRequestQueue();
    }

    public static synchronized PhotoLoader getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoLoader(context);
        }

        return instance;
    }

    private static RequestQueue createRequestQueue(Context context) {

            /* Resolve cache directory */
        File baseDir = context.getExternalCacheDir();
        if (baseDir == null) {
                /* Fall back on internal cache dir */
            baseDir = context.getCacheDir();
        }
        File cacheDir = new File(baseDir, "photos");
        cacheDir.mkdirs();

            /* Get a volley Http stack */
        HurlStack stack = new HurlStack();
            /* Wrap it in a Volley network */
        com.android.volley.toolbox.BasicNetwork network = new com.android.volley.toolbox.BasicNetwork(stack);
            /* Create a disk cache */
        DiskBasedCache diskCache = new DiskBasedCache(cacheDir, 50 * 1024 * 1024);
            /* Create queue */
        RequestQueue queue = new RequestQueue(diskCache, network);
            /* Start the queue */
        queue.start();

        return queue;
    }

    public RequestQueue getRequestQueue() {
        if (this.requestQueue == null) {
            this.requestQueue = createRequestQueue(appContext.getApplicationContext());
        }
        return this.requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}

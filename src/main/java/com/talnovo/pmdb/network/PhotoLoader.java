package com.talnovo.pmdb.network;

import android.content.Context;

import com.a.a.a.c;
import com.a.a.a.f;
import com.a.a.l;
import com.a.a.m;

import java.io.File;

public class PhotoLoader {
    private static Context appContext;
    private static PhotoLoader instance;
    private m requestQueue;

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

    private static m createRequestQueue(Context context) {

            /* Resolve cache directory */
        File baseDir = context.getExternalCacheDir();
        if (baseDir == null) {
                /* Fall back on internal cache dir */
            baseDir = context.getCacheDir();
        }
        File cacheDir = new File(baseDir, "photos");
        cacheDir.mkdirs();

            /* Get a volley Http stack */
        f stack = new f();
            /* Wrap it in a Volley network */
        com.a.a.a.a_2 network = new com.a.a.a.a_2(stack);
            /* Create a disk cache */
        c diskCache = new c(cacheDir, 50 * 1024 * 1024);
            /* Create queue */
        m queue = new m(diskCache, network);
            /* Start the queue */
        queue.a();

        return queue;
    }

    public m getRequestQueue() {
        if (this.requestQueue == null) {
            this.requestQueue = createRequestQueue(appContext.getApplicationContext());
        }
        return this.requestQueue;
    }

    public <T> void addToRequestQueue(l<T> req) {
        getRequestQueue().a(req);
    }
}

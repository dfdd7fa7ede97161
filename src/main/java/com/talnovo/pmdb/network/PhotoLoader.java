/*
 * Routes the app's network traffic through one shared Volley queue and, when a server override is
 * set as a system property, rewrites every URL to that server. getInstance creates the single
 * PhotoLoader, which stores the context in a static field and builds the queue from it.
 * createRequestQueue wires rewriteUrl into Volley's HTTP stack, and useServerForImages wires the
 * same rewrite into Picasso. useServerForImages has to run before Picasso's default singleton is
 * first used, because Picasso will not replace a singleton that already exists.
 */
package com.talnovo.pmdb.network;

import android.content.Context;
import android.net.Uri;

import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

public class PhotoLoader {
    private static Context appContext;
    private static PhotoLoader instance;
    private RequestQueue requestQueue;

    /**
     * The one setting that points the app at another server: a base URL such as
     * http://127.0.0.1:8080 in this system property replaces the scheme and host of every request,
     * image and stream (the tests and the start command set it). Unset, nothing changes.
     */
    public static final String SERVER_SETTING = "pmdb.server";

    public static String rewriteUrl(String url) {
        String server = System.getProperty(SERVER_SETTING);
        if (server == null || server.isEmpty())
            return url;
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        return server + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    /**
     * With the setting given, Picasso fetches its images through the same rewrite.
     */
    public static void useServerForImages(Context context) {
        // Only null skips the setup. An empty setting still installs the custom downloader, whose
        // rewriteUrl call then returns each URL unchanged.
        if (System.getProperty(SERVER_SETTING) == null)
            return;
        Picasso.setSingletonInstance(new Picasso.Builder(context).downloader(new UrlConnectionDownloader(context) {
            @Override
            protected HttpURLConnection openConnection(Uri uri) throws IOException {
                // Every connection Picasso opens is redirected here, so images come from the same
                // server as the JSON requests.
                return super.openConnection(Uri.parse(rewriteUrl(uri.toString())));
            }
        }).build());
    }

    /**
     * appContext must be assigned before getRequestQueue runs, because the queue is built from
     * that static field.
     */
    private PhotoLoader(Context context) {
        appContext = context;
        this.requestQueue = getRequestQueue();
    }

    /**
     * Synchronized so that two first calls made at once still create only one instance; later
     * calls ignore their context argument.
     */
    public static synchronized PhotoLoader getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoLoader(context);
        }

        return instance;
    }

    /**
     * The external cache directory is preferred, and the internal one is used when external
     * storage is unavailable and null comes back. The result of mkdirs is not checked.
     */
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
        HurlStack stack = new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                // The class name is needed here: an unqualified call would resolve to this inner
                // method and recurse forever.
                return PhotoLoader.rewriteUrl(originalUrl);
            }
        });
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

    /**
     * Builds the queue lazily from the application context, so the queue does not hold on to a
     * shorter-lived context such as an Activity.
     */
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

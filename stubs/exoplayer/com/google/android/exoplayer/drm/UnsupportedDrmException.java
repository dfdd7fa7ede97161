/*
 * Stand-in for com.google.android.exoplayer.drm.UnsupportedDrmException (ExoPlayer r1.x, not served
 * by any registry here). The app reads its reason when an error reaches it; no DRM runs here.
 */
package com.google.android.exoplayer.drm;

public final class UnsupportedDrmException extends Exception {

    public final int reason;

    public UnsupportedDrmException(int reason) {
        this.reason = reason;
    }
}

/*
 * Stand-in for com.google.android.exoplayer.drm.DrmSessionManager (ExoPlayer r1.x, not served by any
 * registry here): the type of the audio renderer's DRM argument, to which the app passes null. No DRM
 * runs here.
 */
package com.google.android.exoplayer.drm;

public interface DrmSessionManager {
}

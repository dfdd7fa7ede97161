/*
 * Stand-in for com.google.android.exoplayer.extractor.ExtractorSampleSource (ExoPlayer r1.x, not
 * served by any registry here). It extracts nothing itself: it keeps the stream's Uri, which the
 * stand-in player hands to MediaPlayer (see com.google.android.exoplayer.ExoPlayer).
 */
package com.google.android.exoplayer.extractor;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;

import java.io.IOException;

public final class ExtractorSampleSource implements SampleSource {

    public interface EventListener {

        void onLoadError(int sourceId, IOException e);
    }

    private final Uri uri;

    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator, int requestedBufferSize,
                                 Handler eventHandler, EventListener eventListener, int eventSourceId) {
        // Only the Uri is kept: unlike ExoPlayer's source, nothing loads here and the listener
        // never hears onLoadError.
        this.uri = uri;
    }

    /**
     * Stand-in only: the stream the stand-in player plays.
     */
    public Uri getUri() {
        return uri;
    }
}

/*
 * Stand-in for com.google.android.exoplayer.upstream.DefaultUriDataSource (ExoPlayer r1.x, not
 * served by any registry here). MediaPlayer opens the stream's Uri itself here (see
 * com.google.android.exoplayer.ExoPlayer), so this source reads nothing.
 */
package com.google.android.exoplayer.upstream;

import android.content.Context;

public final class DefaultUriDataSource implements DataSource {

    public DefaultUriDataSource(Context context, TransferListener listener, String userAgent) {
    }
}

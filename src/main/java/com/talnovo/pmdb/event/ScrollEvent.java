package com.talnovo.pmdb.event;

import android.support.v7.widget.RecyclerView;

/**
 * Immutable bundle of a RecyclerView and two scroll values.
 */
public class ScrollEvent {
	
	public final RecyclerView recyclerView;
	public final int dx;
	public final int dy;
	
	
	public ScrollEvent(RecyclerView recyclerView, int dx, int dy) {
		this.recyclerView = recyclerView;
		this.dx = dx;
		this.dy = dy;
	}
	
}

package com.talnovo.pmdb.event;

import android.support.v7.widget.RecyclerView;

/**
 * Immutable bundle of a RecyclerView and two scroll values.
 */
public class ScrollEvent {
	
	public final RecyclerView recyclerView;
	public final int scrollX;
	public final int scrollY;
	
	
	public ScrollEvent(RecyclerView recyclerView, int scrollX, int scrollY) {
		this.recyclerView = recyclerView;
		this.scrollX = scrollX;
		this.scrollY = scrollY;
	}
	
}

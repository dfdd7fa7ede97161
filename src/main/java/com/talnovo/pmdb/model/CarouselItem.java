/*
 * A carousel of Cinema videos with a type code, list name and TimerTask slot; videos starts empty
 * and timer starts null.
 */
package com.talnovo.pmdb.model;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class CarouselItem extends BaseListItem {
    public String typeCode;
    public String listName;
    public TimerTask timer;
    public List<Cinema> videos = new ArrayList<>();
    public final int intervalMillis = 8000; // 8 seconds
}

package com.talnovo.pmdb.model;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * sections starts empty; videos and timer start null until assigned.
 */
public class AutoScrollSection extends BaseItem {
    public TimerTask timer;
    public String title;
    public String imageCount;
    public String videoCount;
    public List<Section> sections = new ArrayList<>();
    public final int intervalMillis = 5000; // 5 seconds

    public List<Cinema> videos;
}

package com.talnovo.pmdb.model;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * sections starts empty; cinemas and timer start null until assigned.
 */
public class AutoScrollSection extends BaseItem {
    public TimerTask timer;
    public String title;
    public String subtitle;
    public String url;
    public List<Section> sections = new ArrayList<>();
    public final int intervalMillis = 5000; // 5 seconds

    public List<Cinema> cinemas;
}

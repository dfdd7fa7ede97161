/*
 * Pairs an AutoScrollSection slider with a list of base items.
 */
package com.talnovo.pmdb.model;

import java.util.List;

public class SliderItem extends BaseItem {
    public AutoScrollSection slider;
    public List<BaseItem> items;
}

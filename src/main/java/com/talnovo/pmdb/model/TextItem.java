/*
 * An item carrying a single text string, which starts null.
 */
package com.talnovo.pmdb.model;

public class TextItem extends BaseItem {
    public String text;
}

/*
 * Layouts for a content item, each tagged with a fixed integer code from 1 to 5.
 */
package com.talnovo.pmdb.model;

public enum ItemLayout {

    TITLE_IMAGES_DESC(1),
    TITLE_DESC_IMAGES(2),
    ONLY_ONE_IMAGE(3), TITLE_THUMB_COVER(4), THUMB_COVER(5);

    private final int code;

    ItemLayout(int code) {
        this.code = code;
    }
}

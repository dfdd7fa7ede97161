/*
 * Plain holder for one parsed push message, with public fields set directly and no logic. Numbers
 * start at 0 and flags at false until something sets them.
 */
package com.talnovo.pmdb.model;

/**
 * One received push message: its id, preference category, texts, tap target (type with code and
 * name, or a web, Bazaar, Telegram or Instagram address), images and display flags.
 */
public class PushMessage {
    public int id;
    public String prefType;
    public String title;
    public String subtitle;
    public String type;
    public String code;
    public String name;
    public String image;
    public String imageFull;
    public String webUrl;
    public String bazaar;
    public String telegram;
    public String instagram;
    public String backgroundImgUrl;
    public boolean otherIcon;
    public boolean hasImage;
    public boolean dismissable;
    public boolean hasBackground;
    public boolean isMain;
    public int updatedVersion;
}

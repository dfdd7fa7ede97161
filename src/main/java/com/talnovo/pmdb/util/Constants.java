package com.talnovo.pmdb.util;

/**
 * Boxed Integers; compare them with equals() or by unboxing, not with ==.
 */
public class Constants {

    public static final Integer ONE = 1;
    public static final Integer TWELVE = 12;
    public static final Integer TWO = 2;
    public static final Integer THREE = 3;
    public static final Integer FOUR = 4;
}

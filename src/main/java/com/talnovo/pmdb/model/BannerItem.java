/*
 * A subclass of BannerBase that declares no members of its own.
 */
package com.talnovo.pmdb.model;

public class BannerItem extends BannerBase {
}

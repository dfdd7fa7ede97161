/*
 * A BaseListItem subclass that declares no members of its own.
 */
package com.talnovo.pmdb.model;

public class LoadingItem extends BaseListItem {
}

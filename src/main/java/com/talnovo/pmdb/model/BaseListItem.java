/*
 * A BaseItem subclass with no members; several list entry types here extend it.
 */
package com.talnovo.pmdb.model;

public class BaseListItem extends BaseItem {
}

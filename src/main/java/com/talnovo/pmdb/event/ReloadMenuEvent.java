package com.talnovo.pmdb.event;

/**
 * Asks the drawer menu to rebuild its entries; carries no data.
 */
public class ReloadMenuEvent {
}

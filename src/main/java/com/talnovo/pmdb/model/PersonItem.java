/*
 * An item that wraps one Person; the person starts null.
 */
package com.talnovo.pmdb.model;

public class PersonItem extends BaseItem {
    public Person person;
}

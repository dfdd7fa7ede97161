/*
 * Adds person details to MediaBase and makes identity depend on key alone. Two Person objects
 * built from different answers with the same code are therefore equal and hash alike in sets and
 * maps. isSaved reads the shared favorite codes in SessionCache, so its answer changes when that
 * set does.
 */
package com.talnovo.pmdb.model;

import com.talnovo.pmdb.util.SessionCache;

/**
 * A person (actor, director, writer, ...). key is the person code; nameEn and nameFa are
 * the English and Persian names, imageCode the photo name.
 */
public class Person extends MediaBase {
    public String role;
    public String jobs;
    public String bio;
    public String birthDeath;
    public String birthValue;
    public String deathValue;
    public String age;

    /**
     * True only when favoritePersonCodes exists and contains this key; a null favoritePersonCodes
     * means not saved.
     */
    public boolean isSaved() {
        return SessionCache.favoritePersonCodes != null && SessionCache.favoritePersonCodes.contains(key);
    }

    /**
     * Equality uses key alone and requires the exact same class, so subclasses never match; a null
     * key throws.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        BaseItem person = (BaseItem) o;
        return key.equals(person.key);
    }

    /**
     * This matches equals by using only key, so equal persons share a hash; a null key throws here
     * as well.
     */
    @Override
    public int hashCode() {
        return key.hashCode();
    }
}

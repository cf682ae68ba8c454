package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

import lib.collection.KeyValueCache;

/**
 * Cache of Drawables keyed by arbitrary objects; it adds no members.
 */
public final class e_2 extends KeyValueCache<Object, Drawable> {
}

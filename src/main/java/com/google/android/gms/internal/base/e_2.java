package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

import android.util.LruCache;

/**
 * Cache of at most ten Drawables keyed by arbitrary objects.
 */
public final class e_2 extends LruCache<Object, Drawable> {
	public e_2() {
		super(10);
	}
}

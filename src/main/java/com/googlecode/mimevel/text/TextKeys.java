package com.googlecode.mimevel.text;

import com.googlecode.mimevel.source.SourceUtils;

/**
 * Keys of the store's texts: the name of a folder is keyed by the folder's id.
 */
public class TextKeys {

	public static long keyFor(String sourceId) {
		return Long.parseLong(sourceId.substring(SourceUtils.FOLDER_PREFIX.length()));
	}
}

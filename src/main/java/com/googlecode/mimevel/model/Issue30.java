package com.googlecode.mimevel.model;

/**
 * Hook for mementos saved in the legacy serialized format. Nothing in this program writes that
 * format any more, so there is nothing to patch and the bytes are read as they are.
 */
final class Issue30 {
	private Issue30() {
	}

	static byte[] workaround(byte[] data) {
		return data;
	}
}

/*
 * Stores two cell positions in a fixed order so that a pair built from (a, b) is equal to, and
 * hashes like, a pair built from (b, a).
 */
package com.googlecode.mimevel.model;

/**
 * An unordered pair of positions representing an error between two cells.
 * 
 */

public class RegionError {
	public final Position p1;
	public final Position p2;

	public RegionError(Position pos1, Position pos2) {
		final boolean swapped;
		// The smaller position by compareTo goes into p1; if the two compare as equal, the given
		// order is kept.
		if (pos1.compareTo(pos2) > 0) {
			swapped = true;
		} else {
			swapped = false;
		}

		p1 = swapped ? pos2 : pos1;
		p2 = swapped ? pos1 : pos2;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof RegionError))
			return false;
		RegionError e = (RegionError) o;
		return p1.equals(e.p1) && p2.equals(e.p2);
	}

	@Override
	public int hashCode() {
		return p1.hashCode() * 9901 + p2.hashCode();
	}

	@Override
	public String toString() {
		return p1 + "-" + p2;
	}

}

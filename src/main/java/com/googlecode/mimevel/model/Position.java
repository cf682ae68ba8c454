/*
 * Immutable cell coordinate, ordered by row and then by column, with equality and hash taken from
 * both fields; it is serializable, so entry handlers can keep the marked cell in a Bundle.
 */
package com.googlecode.mimevel.model;

import java.io.Serializable;

/**
 * An immutable cell position, ordered by row and then by column.
 */
public final class Position implements Comparable<Position>, Serializable {
	private static final long serialVersionUID = 1L;

	public final int row;
	public final int col;

	public Position(int row, int col) {
		this.row = row;
		this.col = col;
	}

	public boolean same_position(Position p) {
		return equals(p);
	}

	@Override
	public int compareTo(Position p) {
		// Row decides first, so (1, 8) sorts before (2, 0).
		return row != p.row ? Integer.compare(row, p.row) : Integer.compare(col, p.col);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Position))
			return false;
		Position p = (Position) o;
		return row == p.row && col == p.col;
	}

	@Override
	public int hashCode() {
		// (1, 2) hashes to 1 * 31 + 2 = 33; equal positions always share a hash.
		return row * 31 + col;
	}

	@Override
	public String toString() {
		return "(" + row + ", " + col + ")";
	}
}

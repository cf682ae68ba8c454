package com.googlecode.mimevel.model;

/**
 * A group of cells that must hold each digit once: a row, a column, an area or an extra region.
 * The id is the region's index in Puzzle.getRegions().
 */
public class Region {
	public final Position[] positions;
	public final String type;
	public final int id;

	public Region(int id, String type, Position[] positions) {
		this.id = id;
		this.type = type;
		this.positions = positions;
	}

	public String getName() {
		return type + " " + id;
	}
}

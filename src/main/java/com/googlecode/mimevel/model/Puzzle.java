package com.googlecode.mimevel.model;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The problem: the grid's regions and an int grid of values, -1 for an empty cell and 0..size-1
 * for a digit. The givens are put with set; the solution search also writes the grid.
 */
public class Puzzle {
	private final int size;
	private final int[][] areaCodes;
	private final Region[] regions;
	private final ExtraRegion[] extraRegions;
	private final Region[][][] regionsAt;
	private final int[][] values;

	/**
	 * An empty grid of areaCodes.length cells a side. getRegions lists the rows, the columns,
	 * the areas in area code order and then one extra region per shape; a region's id is its
	 * index there.
	 */
	public Puzzle(int[][] areaCodes, Position[][] extraShapes) {
		size = areaCodes.length;
		this.areaCodes = areaCodes;
		regions = new Region[3 * size + extraShapes.length];
		extraRegions = new ExtraRegion[extraShapes.length];
		Position[][] areas = new Position[size][size];
		int[] areaCount = new int[size];
		for (int i = 0; i < size; i++) {
			Position[] row = new Position[size];
			Position[] column = new Position[size];
			for (int j = 0; j < size; j++) {
				row[j] = new Position(i, j);
				column[j] = new Position(j, i);
				int code = areaCodes[i][j];
				areas[code][areaCount[code]++] = row[j];
			}
			regions[i] = new Region(i, "row", row);
			regions[size + i] = new Region(size + i, "column", column);
		}
		for (int code = 0; code < size; code++)
			regions[2 * size + code] = new Region(2 * size + code, "area", areas[code]);
		for (int i = 0; i < extraShapes.length; i++) {
			extraRegions[i] = new ExtraRegion(3 * size + i, extraShapes[i]);
			regions[3 * size + i] = extraRegions[i];
		}

		regionsAt = new Region[size][size][];
		for (int row = 0; row < size; row++) {
			for (int col = 0; col < size; col++) {
				ArrayList<Region> found = new ArrayList<Region>();
				for (Region region : regions)
					for (Position p : region.positions)
						if (p.row == row && p.col == col)
							found.add(region);
				regionsAt[row][col] = found.toArray(new Region[0]);
			}
		}

		values = new int[size][size];
		for (int[] row : values)
			Arrays.fill(row, -1);
	}

	/** Shares the regions and copies the values. */
	public Puzzle(Puzzle other) {
		size = other.size;
		areaCodes = other.areaCodes;
		regions = other.regions;
		extraRegions = other.extraRegions;
		regionsAt = other.regionsAt;
		values = new int[size][];
		for (int row = 0; row < size; row++)
			values[row] = other.values[row].clone();
	}

	public int getSize() {
		return size;
	}

	public int getAreaCode(int row, int col) {
		return areaCodes[row][col];
	}

	public Region[] getRegions() {
		return regions;
	}

	public Region[] getRegionsAt(int row, int col) {
		return regionsAt[row][col];
	}

	public ExtraRegion[] getExtraRegions() {
		return extraRegions;
	}

	public int getValue(int row, int col) {
		return values[row][col];
	}

	public void set(int row, int col, int digit) {
		values[row][col] = digit;
	}

	public void clear(int row, int col) {
		values[row][col] = -1;
	}

	/** True when no cell is empty. */
	public boolean isSolved() {
		for (int[] row : values)
			for (int value : row)
				if (value == -1)
					return false;
		return true;
	}
}

package com.googlecode.mimevel.model;

/**
 * Colours the areas of a puzzle so that two areas sharing an edge never get the same colour.
 */
public class AreaColorGenerator {

	/**
	 * Greedy colouring in area code order. The result is indexed by area code and holds colours
	 * from 0: the standard boxes take 2 colours, squiggly areas a few more.
	 */
	public int[] generate(Puzzle puzzle) {
		int size = puzzle.getSize();
		boolean[][] adjacent = new boolean[size][size];
		for (int row = 0; row < size; row++) {
			for (int col = 0; col < size; col++) {
				int code = puzzle.getAreaCode(row, col);
				if (row + 1 < size)
					link(adjacent, code, puzzle.getAreaCode(row + 1, col));
				if (col + 1 < size)
					link(adjacent, code, puzzle.getAreaCode(row, col + 1));
			}
		}

		int[] colors = new int[size];
		for (int area = 0; area < size; area++) {
			boolean[] taken = new boolean[size];
			for (int other = 0; other < area; other++)
				if (adjacent[area][other])
					taken[colors[other]] = true;
			int color = 0;
			while (taken[color])
				color++;
			colors[area] = color;
		}
		return colors;
	}

	private static void link(boolean[][] adjacent, int a, int b) {
		if (a != b)
			adjacent[a][b] = adjacent[b][a] = true;
	}
}

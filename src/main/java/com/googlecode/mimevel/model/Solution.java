package com.googlecode.mimevel.model;

/**
 * Stores the solution of a Sudoku puzzle.
 * 
 */
public class Solution {

	private int[][] solution;

	public Solution(Puzzle p) {
		// Only solved puzzles are accepted; their values are copied into a new array.
		if (!p.isSolved())
			throw new IllegalArgumentException();

		int size = p.getSize();
		solution = new int[size][size];

		// Rellenamos la solucion
		for (int row = 0; row < size; row++) {
			for (int column = 0; column < size; column++) {

				int val = p.getValue(row, column); // Obtenemos el valor que le "correspondería" a la celda
				solution[row][column] = val;
			}
		}
	}

	public Solution(int[][] s) {
		// Keeps the caller's array itself, so later changes to it show through here.
		solution = s;
	}

	/**
	 * Returns the value at the given position in the solution.
	 * 
	 * @param row
	 *            the row index.
	 * @param column
	 *            the column index.
	 */
	public int getValue(int row, int column) {
		return solution[row][column];
	}
}

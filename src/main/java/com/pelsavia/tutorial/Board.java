/*
 * Models a 9x9 grid of Cell objects stored 1-based in 10x10 arrays, with index 0 left empty, and
 * precomputes each cell's peer coordinates. The constructor places the cells from a pixel origin
 * and then fills the peer tables. resetCells clears every cell, and toString serializes all cell
 * flags, then all candidates.
 */
package com.pelsavia.tutorial;

public class Board {
	
	public Cell[][] cells;
	private int[][][] peerRows;
	private int[][][] peerCols;
	private int arraySize;

	public Board(int boardTopX, int boardTopY, int cellWidth) {
		cells = new Cell[10][10];
		arraySize = 40;
		// Each cell gets 20 peers at slots 1 to 20: 8 in its row, 8 in its column and the 4 box
		// cells that share neither. Slot 0 stays unused.
		peerRows = new int [10][10][21];
		peerCols = new int [10][10][21];

		for (int r = 1; r < 10; r++) {
			for (int c = 1; c < 10; c++) {
				// The row number sets the x offset and the column sets the y offset; with
				// boardTopX 10 and cellWidth 33, row 2 starts at x = 10 + 1 + 33 = 44.
				int xPos = boardTopX + 1 + ((r-1) * cellWidth);
				int yPos = boardTopY + 1 + ((c-1) * cellWidth);
				cells[r][c] = new Cell(r, c, xPos, yPos,cellWidth,cellWidth, false);
			}
		}

		for (int n=0; n < arraySize; n++) {
		}

		buildAllPeers();
	}



	private void buildPeers(int r, int c) {
		int i = 1;
		for (int col = 1; col < 10; col++) {
			if (col != c) {
				peerRows[r][c][i] = r;
				peerCols[r][c][i] = col;
				i++;
			}
		}
		for (int row = 1; row < 10; row++) {
			if (row != r) {
				peerRows[r][c][i] = row;
				peerCols[r][c][i] = c;
				i++;
			}
		}
		// Box cells in the same row or column were added above, so they are skipped here; for
		// (5,5) this adds (4,4), (4,6), (6,4) and (6,6).
		for (int row = boxStart(r); row < boxStart(r) + 3; row++) {
			for (int col = boxStart(c); col < boxStart(c) + 3; col++) {
				if (row == r || col == c) {
					continue;
				}
				peerRows[r][c][i] = row;
				peerCols[r][c][i] = col;
				i++;
			}
		}
	}

	private void buildAllPeers () {
		for (int r = 1; r < 10; r++) {
			for (int c = 1; c < 10; c++) {
				buildPeers (r, c);
			}
		}
	}

	/**
	 * Maps 1-3 to 1, 4-6 to 4 and 7-9 to 7; for example, 5 gives 4.
	 */
	public int boxStart(int z) {
		if (z < 4) return 1;
		else if (z < 7) return 4;
		else return 7;
	}

	public void resetCells() {
		for (int r = 1; r < 10; r++) {
			for (int c = 1; c < 10; c++) {
				cells[r][c].reset();			
			}
		}
	}

	@Override
	public String toString() {
		String s = "";
		// Writes 3 characters per cell in row-major order, 243 in all, then 10 candidate
		// characters per cell, for 1053 characters.
		for (int r = 1; r < 10; r++) {
			for (int c = 1; c < 10; c++) {
				s = s + GameConfig.choose(cells[r][c].given,"O","U")+
						GameConfig.choose(cells[r][c].selected,"1","0")+
						GameConfig.choose(cells[r][c].error,"1","0");
			}
		}
		for (int r = 1; r < 10; r++) {
			for (int c = 1; c < 10; c++) {
				for (int i=0; i<10; i++) {
					s = s + GameConfig.choose(cells[r][c].candidates[i],"1","0");
				}
			}
		}
		return s;
	}

}

package com.googlecode.mimevel.model;

/**
 * A region of a variant (X, hyper, percent, color, dot, wheel) on top of rows, columns and areas.
 * shapesOf holds the one definition of each variant's regions on a 9x9 grid.
 */
public class ExtraRegion extends Region {

	public ExtraRegion(int id, Position[] positions) {
		super(id, "extra", positions);
	}

	/**
	 * The extra regions of a variant, in index order: X gives the two diagonals, (i, i) then
	 * (8 - i, i); hyper the windows at (1, 1), (1, 5), (5, 1), (5, 5); percent the anti-diagonal
	 * from (8, 0) and the windows at (1, 1) and (5, 5); color nine regions, region 3 * (row % 3) +
	 * col % 3; dot the box centres from (1, 1); wheel nine cells from (4, 1). A dot region starts on
	 * row 1 and a wheel region does not, which is how MimevelPuzzle tells them apart.
	 */
	public static Position[][] shapesOf(PuzzleType type) {
		switch (type) {
		case STANDARD_X:
		case SQUIGGLY_X: {
			Position[][] shapes = new Position[2][9];
			for (int i = 0; i < 9; i++) {
				shapes[0][i] = new Position(i, i);
				shapes[1][i] = new Position(8 - i, i);
			}
			return shapes;
		}
		case STANDARD_HYPER:
		case SQUIGGLY_HYPER:
			return new Position[][] { window(1, 1), window(1, 5), window(5, 1), window(5, 5) };
		case STANDARD_PERCENT:
		case SQUIGGLY_PERCENT: {
			Position[] diagonal = new Position[9];
			for (int i = 0; i < 9; i++)
				diagonal[i] = new Position(8 - i, i);
			return new Position[][] { diagonal, window(1, 1), window(5, 5) };
		}
		case STANDARD_COLOR:
		case SQUIGGLY_COLOR: {
			Position[][] shapes = new Position[9][9];
			for (int row = 0; row < 9; row++)
				for (int col = 0; col < 9; col++)
					shapes[3 * (row % 3) + col % 3][3 * (row / 3) + col / 3] = new Position(row, col);
			return shapes;
		}
		case STANDARD_DOT:
		case SQUIGGLY_DOT: {
			Position[] centres = new Position[9];
			for (int i = 0; i < 9; i++)
				centres[i] = new Position(1 + (i / 3) * 3, 1 + (i % 3) * 3);
			return new Position[][] { centres };
		}
		case STANDARD_WHEEL:
		case SQUIGGLY_WHEEL:
			return new Position[][] { { new Position(4, 1), new Position(2, 2), new Position(6, 2),
					new Position(1, 4), new Position(4, 4), new Position(7, 4), new Position(2, 6),
					new Position(6, 6), new Position(4, 7) } };
		default:
			return new Position[0][];
		}
	}

	private static Position[] window(int top, int left) {
		Position[] cells = new Position[9];
		for (int i = 0; i < 9; i++)
			cells[i] = new Position(top + i / 3, left + i % 3);
		return cells;
	}
}

/*
 * Fills a puzzle grid by casting it as an exact-cover problem, with one column per square, one
 * column per region-digit pair, and one row per (row, column, digit) candidate. generate stores
 * the size and visitor and builds a working Puzzle from the input. search then builds the matrix,
 * selects the rows for cells that already hold a value, and runs the solver. One SearchCallbacks
 * object serves as callbacks, column comparator and row shuffler. It writes and clears digits in
 * the shared working puzzle as rows are tried, and passes that puzzle to the visitor when the
 * solver calls isSolved.
 */
package com.googlecode.mimevel.generator;

import com.googlecode.mimevel.model.Puzzle;
import com.googlecode.mimevel.model.Region;
import com.googlecode.mimevel.exactcover.ExactCoverCallbacks;
import com.googlecode.mimevel.exactcover.ExactCoverColumn;
import com.googlecode.mimevel.exactcover.ExactCoverMatrix;
import com.googlecode.mimevel.exactcover.ExactCoverRow;
import com.googlecode.mimevel.exactcover.ExactCoverSolver;
import com.googlecode.mimevel.exactcover.RowShuffler;

import java.util.Comparator;
import java.util.Random;

/**
 * Puzzle generator.
 */
public class PuzzleGenerator implements PuzzleGeneratorApi {
    /**
     * When null, rows keep their order and column ties are not broken; otherwise it drives both
     * shuffling and tie-breaking.
     */
    protected final Random random;
    /**
     * Zero means no cap; with 3, the third trySet call of a search returns false.
     */
    private final long maxAttempts;

    protected int size;
    protected Puzzle puzzle;
    private PuzzleVisitor callback;

    /**
     * Reset to zero at the start of every search.
     */
    private long attempts;

    public PuzzleGenerator() {
        // No randomness and no attempt cap.
        this(null, 0);
    }

    public PuzzleGenerator(Random random, long maxAttempts) {
        this.random = random;
        this.maxAttempts = maxAttempts;
    }

    /**
     * For size 9 this gives 81 square columns, then region columns starting at index 81, then 729
     * candidate rows. Each row marks its square and, for its digit, every region containing that
     * cell. The region index arithmetic holds only if each region's id equals its position in
     * getRegions(), starting at 0.
     */
    private ExactCoverMatrix<Candidate> buildCandidates() {
        final ExactCoverMatrix<Candidate> candidateMatrix = new ExactCoverMatrix<>();

        // Add square constraints.
        // Columns are added in square major order, so
        // column for square (row, column) has index (row * size + column)
        // this fact is used below.
        for (int r = 0; r < size; r++) {
            for (int c = 0; c < size; c++) {
                // For example "3x4"; only used as the column name.
                final String name = "" + r + "x" + c;
                candidateMatrix.add(new ExactCoverColumn(name));
            }
        }

        // Add digits in regions constraints.
        // Column are added in region major order, so
        // column for region 'id' and digit d has index (regionStart + id * size + d).
        final int regionStart = candidateMatrix.size();

        for (final Region region : puzzle.getRegions()) {
            for (int d = 0; d < size; d++) {
                final String name = region.getName() + " value " + d;
                candidateMatrix.add(new ExactCoverColumn(name, region));
            }
        }

        // Add candidate positions
        for (int r = 0; r < size; r++) {
            for (int c = 0; c < size; c++) {
                final Region[] regions = puzzle.getRegionsAt(r, c);
                for (int v = 0; v < size; v++) {
                    // A fresh array is made for each row, with one slot per column already added.
                    final boolean[] data = new boolean[candidateMatrix.size()];
                    // With size 9, cell (2, 3) maps to column 21.
                    final int squareColumn = r * size + c;
                    data[squareColumn] = true;

                    for (final Region reg : regions) {
                        // With size 9, region id 1 and digit 4, this is 81 + 9 + 4 = 94.
                        data[regionStart + (reg.id * size + v)] = true;
                    }

                    final Candidate candidate = new Candidate(r, c, v);

                    candidateMatrix.addRow(candidate, data);
                }
            }
        }

        return candidateMatrix;
    }

    /**
     * A cell value of -1 means empty; every other cell's candidate row is selected, so the solver
     * starts with the givens already placed.
     */
    private void applyGivens(ExactCoverMatrix<Candidate> cm) {
        for (int r = 0; r < size; r++) {
            for (int c = 0; c < size; c++) {
                final int val = puzzle.getValue(r, c);
                if (val != -1) {
                    final Candidate candidate = new Candidate(r, c, val);
                    // A new Candidate is built for the lookup, so finding the row relies on
                    // Candidate's value-based equals and hashCode.
                    final ExactCoverRow row = cm.findRow(candidate);
                    cm.select(row);
                }
            }
        }
    }

    @Override
    public void generate(Puzzle puzzle, PuzzleVisitor callback) {
        this.size = puzzle.getSize();
        // The callbacks mutate this working puzzle, not the one passed in.
        this.puzzle = new Puzzle(puzzle);
        this.callback = callback;

        search();
    }

    /**
     * Needs size and puzzle to have been set by generate first; attempts is reset before solving
     * so each search gets a full budget.
     */
    protected void search() {
        final ExactCoverMatrix<Candidate> candidatesMatrix = buildCandidates();

        applyGivens(candidatesMatrix);

        attempts = 0;

        final SearchCallbacks searchCallbacks = new SearchCallbacks();
        // The same object supplies the solve callbacks, the column ordering and the row shuffling.
        new ExactCoverSolver(candidatesMatrix, searchCallbacks, searchCallbacks, searchCallbacks).solve();
    }

    /**
     * Inner class, so it reads and writes the outer puzzle, attempts, random and callback fields.
     */
    private final class SearchCallbacks implements ExactCoverCallbacks, Comparator<ExactCoverColumn>, RowShuffler {
        @Override
        public void shuffle(ExactCoverRow[] rows) {
            if (random == null) {
                return;
            }

            // Fisher-Yates shuffle: for each n it swaps a random index in [0, n) into slot n-1.
            // For length 3, slot 2 gets a pick from 3, then slot 1 a pick from 2.
            for (int n = rows.length; n > 1; n--) {
                final int k = random.nextInt(n);
                final ExactCoverRow tmp = rows[n - 1];
                rows[n - 1] = rows[k];
                rows[k] = tmp;
            }
        }

        @Override
        public void unset(ExactCoverRow row) {
            final Candidate candidate = (Candidate) row.getData();
            // Undoes the write made by trySet for the same row.
            puzzle.clear(candidate.row, candidate.column);
        }

        @Override
        public boolean trySet(ExactCoverRow row) {
            final Candidate candidate = (Candidate) row.getData();
            puzzle.set(candidate.row, candidate.column, candidate.digit);
            // The digit is written before the limit check, so the row that hits the limit is still
            // placed.
            return maxAttempts == 0 || ++attempts < maxAttempts;
        }

        @Override
        public boolean isSolved() {
            // The visitor's answer is returned to the solver as the isSolved result.
            return callback.accept(puzzle);
        }

        @Override
        public int compare(ExactCoverColumn o1, ExactCoverColumn o2) {
            // Negative when o1 has fewer rows; sizes 2 and 5 give -3. Equal sizes give 0 without
            // random, otherwise a random sign.
            int result = o1.size() - o2.size();

            if (result == 0 && random != null) {
                result = random.nextBoolean() ? -1 : 1;
            }

            return result;
        }
    }

    /**
     * Identifies one placement by value; it is stored as row data and later cast back from the
     * row.
     */
    private static final class Candidate {
        private final int row;
        private final int column;
        private final int digit;

        public Candidate(int row, int column, int digit) {
            this.row = row;
            this.column = column;
            this.digit = digit;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }

            if (!(obj instanceof Candidate)) {
                return false;
            }

            final Candidate other = (Candidate) obj;
            return this.row == other.row && this.column == other.column && this.digit == other.digit;
        }

        @Override
        public int hashCode() {
            // Row 1, column 2, digit 3 hash to 9901 + 2018 + 3 = 11922.
            return row * 9901 + column * 1009 + digit;
        }

        @Override
        public String toString() {
            // Digit 5 at row 2, column 3 prints as "5@2x3".
            return "" + digit + '@' + row + 'x' + column;
        }
    }
}

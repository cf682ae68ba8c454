/*
 * Holds the player's state for one puzzle: a grid of ValueSets laid over the fixed problem. An
 * empty set is a blank cell, one element is a placed value, and several elements are pencil
 * annotations, with the marker value 11 padding a lone annotation to size two. Editing methods
 * such as setValuesUpdatingAnnotations, eliminateValues and computePencilMarks change the grid
 * through setValues, which clears the cached solved state and the errors at the changed cell.
 * Error checks compare placed values within each region and, once computeSolution has found a
 * solution, against it. Hint methods compare the grid with mark_values, the candidate grid built
 * by getComputePencilMarks. The grid and its error sets are saved to and restored from a byte
 * memento tagged with a magic short and a version, or from an 81-token text form.
 */
package com.googlecode.mimevel.model;

import com.googlecode.mimevel.layout.AreaCodeLayout;
import com.googlecode.mimevel.generator.PuzzleCopier;
import com.googlecode.mimevel.generator.PuzzleGenerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

public class MimevelPuzzle {
    private static final String TAG = "com.googlecode.mimevel.model.MimevelPuzzle";

    private final String name;

    /**
     * Side length of the grid, copied from problem. The loops, ValueSet.all and the random starts
     * use it, while print, stringRepresentation, the text readers and the mark array are fixed to
     * 9 by 9.
     */
    private final int size;

    /**
     * Fixed clues and region layout. isClue and every region walk read this, not the grid, so
     * clues stay clues whatever the grid holds.
     */
    private final Puzzle problem;

    private final PuzzleType puzzleType;

    private final Difficulty difficulty;

    /**
     * Extra-region index per cell, or -1 for a cell in no extra region; built by obtainExtra.
     */
    private final int[][] extra;

    /**
     * Current grid. Each cell's set is empty, holds one placed value, or holds annotations, plus
     * the marker when there is only one. Restores may replace the whole array, not just its cells.
     */
    public ValueSet[][] values;

    /**
     * Colour index per area code, from AreaColorGenerator; getAreaColor looks it up by the cell's
     * area code.
     */
    private final int[] areaColors;

    private final int numberOfAreaColors;

    /**
     * Cached count of cells with exactly one element. Null means it must be recounted; see
     * invalidateSolved.
     */
    private Integer numValuesSet;

    /**
     * Pairs of cells in a shared region that hold the same placed value.
     */
    private HashSet<RegionError> regionErrors;

    /**
     * Cells flagged as wrong, either against the solution or because an annotation contradicts a
     * placed value in one of its regions.
     */
    private HashSet<Position> cellErrors;

    /**
     * Candidate grid computed by getComputePencilMarks. It is null until that runs, and the
     * methods that read it without a null check need it filled first.
     */
    private ValueSet[][] mark_values;

    /**
     * Copy of the grid taken at the start of eliminateAnnotations. addAnnotations only gives a
     * value back to cells whose copy held it.
     */
    private ValueSet[][] originalValuesEnUltimaEliminacionAutomatica;

    /**
     * Null until computeSolution succeeds; checkForErrors and checkForOneError skip their solution
     * checks while it is null.
     */
    private Solution solution;

    /**
     * Cached result of checkSolved; null means stale.
     */
    private Boolean solved;

    /**
     * Marker stored next to a lone pencil mark. Everywhere else a cell of size 1 counts as a
     * placed value (countValuesSet, checkSolved, the error checks), so a cell with one annotation
     * carries this extra element to keep its size at 2. Loops over 0..8 never see it.
     */
    private final int indMarcaUnica=11;

    /**
     * Token characters of the text form read by restoreFromString; char_sin_valor is also used by
     * stringRepresentation and restore_from_representation.
     */
    public static char char_inicio_anotaciones = '(';
    public static char char_fin_anotaciones = ')';
    public static char char_espacio = ' ';
    public static char char_sin_valor = '.';

    /**
     * Set by checkForOneError when it found a value placed twice in one region.
     */
    private boolean error_duplicidad;

    public boolean is_error_duplicidad() {
        return error_duplicidad;
    }

    /**
     * Once set, computeSolution returns 0 without running the generator again.
     */
    private boolean computeSolutionFailed = false;

    /**
     * Result of the last restoreFromMemento call, reported by isRestored.
     */
    private boolean restored=false;
/**
 * Crea un tablero vacío, y le coloca las pistas contenidas en el parametro problema
 * @param name
 * @param problem un tablero original
 * @param difficulty
 */
    public MimevelPuzzle(String name, Puzzle problem, Difficulty difficulty) {
        if (problem == null) {
            throw new IllegalArgumentException();
        }
        if (difficulty == null) {
            throw new IllegalArgumentException();
        }

        this.name = name;
        this.size = problem.getSize();
        this.problem = problem;
        // The puzzle type, extra-region codes and area colours depend only on problem and are
        // fixed here. values starts with just the clues, each as a single-element set.
        this.puzzleType = determinePuzzleType(problem);
        this.difficulty = difficulty;
        extra = obtainExtra(problem);
        values = obtainValues(problem);
        AreaColorGenerator areaColorGenerator = new AreaColorGenerator();
        areaColors = areaColorGenerator.generate(problem);
        // Reads areaColors, so it must come after that assignment.
        numberOfAreaColors = countNumberOfAreaColors();
        regionErrors = new HashSet<RegionError>();
        cellErrors = new HashSet<Position>();
    }

    /**
     * Adds valor as an annotation at one cell unless the cell already holds it or another cell in
     * one of its regions has it as its placed value. The marker is dropped first and re-added if
     * the result has one element, so the cell ends with several annotations or one annotation plus
     * the marker. Example: a blank cell given 4 becomes {4, 11}; adding 2 later gives {2, 4}.
     */
    private boolean addAnnotation(final Position pAddAnnotation, int valor) {
        Region[] regions = problem.getRegionsAt(pAddAnnotation.row, pAddAnnotation.col);

        boolean existe_en_regiones=false;
        int i, len;
        for (i = 0, len = regions.length; i < len; i++) {
            for (Position p : regions[i].positions) {
                // Only size-one cells count as placed values here. A peer's lone annotation is
                // size two because of the marker, so it doesn't block the addition.
                if (!pAddAnnotation.equals(p) && values[p.row][p.col].size()==1 && (values[p.row][p.col].nextValue(0)==valor)) {
                    existe_en_regiones=true;
                }
            }
        }
        ValueSet initialValueSet = values[pAddAnnotation.row][pAddAnnotation.col];
        if (!(initialValueSet.contains(valor)) && existe_en_regiones==false ) { //NO EXISTE EN REGION
            ValueSet newValueSet_marked = new ValueSet(initialValueSet);
            newValueSet_marked.add(valor);
            if (newValueSet_marked.contains(indMarcaUnica)) newValueSet_marked.remove(indMarcaUnica);
            if (newValueSet_marked.size()==1) newValueSet_marked.add(indMarcaUnica);
            int row=pAddAnnotation.row;int col=pAddAnnotation.col;
            setValues(row,col, values, newValueSet_marked);
            return true;
        }
        return false;
    }

    private void addErrorLink(Position p1, Position p2) {
        regionErrors.add(new RegionError(p1, p2));
    }

    /**
     * True for an empty cell as well as for one holding the value. eliminateValues fills empty
     * cells with every value before pruning, so an empty cell will hold the value by then.
     */
    private boolean canEliminateValue(Position start, int valueToEliminate) {
        final ValueSet valuesAtStart = values[start.row][start.col];
        return valuesAtStart.isEmpty() || valuesAtStart.contains(valueToEliminate);
    }

    /**
     * Dry run of eliminateValues: reports whether any non-clue peer of a placed value, outside the
     * given set, is empty or still holds that value. The grid is not changed.
     */
    private boolean canEliminateValues(Set<Position> positionsToEliminateValues) {
        for (Position start : positionsToEliminateValues) {
            // Positions in the set have one element, so nextValue(0) gives their placed value.
            final int valueToEliminate = values[start.row][start.col].nextValue(0);
            final Region[] regions = problem.getRegionsAt(start.row, start.col);

            for (Region region : regions) {
                for (Position p : region.positions) {
                    // Posiciones con una pista no se pueden eliminar
                    if (positionsToEliminateValues.contains(p) || isClue(p.row, p.col)) {
                        continue;
                    }

                    if (canEliminateValue(p, valueToEliminate)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Solved means every cell holds one element and no region holds the same value twice.
     * valuePositions is indexed by value, so values must lie in 0..size-1.
     */
    private boolean checkSolved() {
        // The count comes from the cache, so every cell the loop below reads holds exactly one
        // value.
        if (getMissingValuesCount() != 0) {
            return false;
        }
        Position[] valuePositions = new Position[size];

        for (Region region : problem.getRegions()) {
            // reset the positions seen for this region
            for (int i = 0; i < size; i++) {
                valuePositions[i] = null;
            }

            for (Position p : region.positions) {
                int v = values[p.row][p.col].nextValue(0);
                if (valuePositions[v] != null) {
                    return false;
                }
                valuePositions[v] = p;
            }
        }
        return true;
    }

    /**
     * Removes each placed value from the other non-clue, non-placed cells of its regions in the
     * given grid, and counts the candidates left. The count starts at nine for each of the 81
     * cells not placed, drops by one per removal and is floored at zero. Example: 30 placed cells
     * start it at (81 - 30) * 9 = 459; 120 removals then give 339. A lone survivor keeps the
     * marker, so no new placed values appear during the pass.
     */
    private int computePencilMarks(ValueSet[][] values, Set<Position> positionsWithSingleValue) {
        int pencilMarks = (81 - positionsWithSingleValue.size()) * 9;

        for (Position start : positionsWithSingleValue) {
            int value_start = values[start.row][start.col].nextValue(0);
            final Region[] regions = problem.getRegionsAt(start.row, start.col);

            for (Region region : regions) {
                for (Position p : region.positions) {
                    // Posiciones con una pista no se pueden eliminar
                    if (positionsWithSingleValue.contains(p) || isClue(p.row, p.col)) {
                        continue;
                    }

                    if (eliminateLeavingSingleAnotation(values,p, value_start)) {
                        pencilMarks--;
                    }
                }
            }
        }
        return (pencilMarks<0)? 0 : pencilMarks;
    }

    /**
     * The count is the largest colour plus one, so colours numbered 0..n-1 give n; an empty array
     * gives 0.
     */
    private int countNumberOfAreaColors() {
        int maxColor = -1;

        for (int color : areaColors) {
            maxColor = Math.max(maxColor, color);
        }
        return maxColor + 1;
    }

    /**
     * Counts cells with exactly one element. Annotation cells never count, because a lone
     * annotation carries the marker. Uses values.length, so a restored grid is counted by its own
     * side.
     */
    private int countValuesSet() {
        final int size = values.length;
        int valuesSet = 0;

        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                if (values[i][j].size() == 1) {
                    valuesSet++;
                }
            }
        }

        return valuesSet;
    }


    /**
     * The bytes go through Issue30.workaround before Java deserialization. Any read or
     * class-lookup failure yields null, which restoreFromSerializable rejects through its
     * instanceof test.
     */
    private Object deserialize(byte[] data) {
        byte[] workedAround = Issue30.workaround(data);
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(
                    new ByteArrayInputStream(workedAround));
            Object o = objectInputStream.readObject();
            objectInputStream.close();
            return o;
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * The variant follows the count of extra regions: 2 gives X, 4 hyper, 3 percent, 9 colour, and
     * 1 dot or wheel; any other count gives the plain type. Squiggly versus standard depends on
     * whether the area layout differs from the default.
     */
    private static PuzzleType determinePuzzleType(Puzzle problem) {
        boolean squiggly = isSquiggly(problem);
        boolean killer = problem.getExtraRegions().length == 2;
        boolean hyper = problem.getExtraRegions().length == 4;
        boolean percent = problem.getExtraRegions().length == 3;
        boolean color = problem.getExtraRegions().length == 9;
        boolean wheel_dot = problem.getExtraRegions().length == 1;

        if (squiggly) {
            if (killer) return PuzzleType.SQUIGGLY_X;

            if (hyper) return PuzzleType.SQUIGGLY_HYPER;

            if (percent) return PuzzleType.SQUIGGLY_PERCENT;

            if (color) return PuzzleType.SQUIGGLY_COLOR;

            // With a single extra region, the row of its first position separates the two kinds:
            // row 1 gives dot, any other row gives wheel.
            if (wheel_dot) {
                int row_pos = problem.getExtraRegions()[0].positions[0].row;
                if (row_pos == 1) return PuzzleType.SQUIGGLY_DOT;
                else return PuzzleType.SQUIGGLY_WHEEL;
            }

            return PuzzleType.SQUIGGLY;
        } else {
            if (killer) return PuzzleType.STANDARD_X;

            if (hyper) return PuzzleType.STANDARD_HYPER;

            if (percent) return PuzzleType.STANDARD_PERCENT;

            if (color) return PuzzleType.STANDARD_COLOR;

            if (wheel_dot) {
                int row_pos = problem.getExtraRegions()[0].positions[0].row;
                if (row_pos == 1) return PuzzleType.STANDARD_DOT;
                else return PuzzleType.STANDARD_WHEEL;
            }

            return PuzzleType.STANDARD;
        }
    }

    /**
     * Unlike the annotation variants, this drops the marker without putting it back, so a cell
     * left with one candidate becomes a placed value. Example: {2, 7} minus 7 gives {2}, which
     * countValuesSet and the error checks then treat as placed.
     */
    private boolean eliminate(Position start, int valueToEliminate) {
        ValueSet initialValueSet = values[start.row][start.col];

        if (initialValueSet.contains(valueToEliminate)) {
            int row=start.row;
            int col=start.col;
            ValueSet newValueSet_sin3 = new ValueSet(initialValueSet);
            newValueSet_sin3.remove(valueToEliminate);
            if (newValueSet_sin3.contains(indMarcaUnica)) newValueSet_sin3.remove(indMarcaUnica);
            setValues(row, col, values, newValueSet_sin3);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Placed values (size one) are left alone, and the marker rule is kept. Example: {2, 7} minus
     * 7 becomes {2, 11}, not a placed 2, while {5, 11} minus 5 becomes empty. Returns whether the
     * cell changed.
     */
    private boolean eliminateAnnotation(Position pEliminateAnnotation, int valueToEliminate) {
        ValueSet initialValueSet = values[pEliminateAnnotation.row][pEliminateAnnotation.col];

        if (initialValueSet.contains(valueToEliminate) && initialValueSet.size()!=1 ) {
            ValueSet newValueSet_marked = new ValueSet(initialValueSet);
            newValueSet_marked.remove(valueToEliminate);
            if (newValueSet_marked.contains(indMarcaUnica)) newValueSet_marked.remove(indMarcaUnica);
            if (newValueSet_marked.size()==1) newValueSet_marked.add(indMarcaUnica);

            int row=pEliminateAnnotation.row;
            int col=pEliminateAnnotation.col;
            setValues(row, col, values, newValueSet_marked);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same marker rule as eliminateAnnotation, but it works on whatever grid is passed in and
     * doesn't skip size-one cells, so callers must skip them. When the grid is mark_values,
     * setValues leaves the caches and errors of the real grid alone.
     */
    private boolean eliminateLeavingSingleAnotation(ValueSet[][] values, Position pEliminateAnnotation, int valueToEliminate) {
        ValueSet initialValueSet = values[pEliminateAnnotation.row][pEliminateAnnotation.col];

        if (initialValueSet.contains(valueToEliminate)) {
            ValueSet newValueSet_marked = new ValueSet(initialValueSet);
            newValueSet_marked.remove(valueToEliminate);
            if (newValueSet_marked.contains(indMarcaUnica)) newValueSet_marked.remove(indMarcaUnica);
            if (newValueSet_marked.size()==1) newValueSet_marked.add(indMarcaUnica);

            int row=pEliminateAnnotation.row;
            int col=pEliminateAnnotation.col;
            setValues(row, col, values, newValueSet_marked);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes each placed value from the other non-clue cells of its regions using eliminate, and
     * returns the number of removals. The set of placed cells is fixed beforehand, so a cell that
     * becomes placed during the pass doesn't spread its value until the next call.
     */
    private int eliminateValues(Set<Position> positionsToEliminateValues) {
        int eliminatedValues = 0;

        for (Position start : positionsToEliminateValues) {
            final int valueToEliminate = values[start.row][start.col].nextValue(0);
            final Region[] regions = problem.getRegionsAt(start.row, start.col);

            for (Region region : regions) {
                for (Position p : region.positions) {
                    // Posiciones con una pista no se pueden eliminar
                    if (positionsToEliminateValues.contains(p) || isClue(p.row, p.col)) {
                        continue;
                    }

                    if (eliminate(p, valueToEliminate)) {
                        eliminatedValues++;
                    }
                }
            }
        }
        return eliminatedValues;
    }

    /**
     * Cells of the given grid with exactly one element. Lone annotations are size two and so are
     * left out.
     */
    private Set<Position> getAllPositionsWithASingleValue(ValueSet[][] valores) {
        Set<Position> positionsWithSingleValue = new HashSet<Position>();

        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                if (valores[i][j].size() == 1) {
                    positionsWithSingleValue.add(new Position(i, j));
                }
            }
        }
        return positionsWithSingleValue;
    }

    /**
     * Called after grid changes so that isSolved and getMissingValuesCount recompute from the
     * grid.
     */
    private void invalidateSolved() {
        solved = null;
        numValuesSet = null;
    }

    /**
     * A puzzle counts as squiggly when any cell's area code differs from AreaCodeLayout.create for
     * its size.
     */
    private static boolean isSquiggly(Puzzle problem) {
        int size = problem.getSize();
        int[][] defaultAreaLayout = AreaCodeLayout.create(size);

        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                if (problem.getAreaCode(row, col) != defaultAreaLayout[row][col]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Marks each cell with the index of the extra region holding it, in the order getExtraRegions
     * returns them, or -1 for none. Where regions overlap, the later index wins.
     */
    private static int[][] obtainExtra(Puzzle problem) {
        int size = problem.getSize();
        int[][] extra = new int[size][size];

        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                extra[i][j] = -1;
            }
        }

        int extraRegionCode = 0;
        for (ExtraRegion extraRegion : problem.getExtraRegions()) {
            for (Position p : extraRegion.positions) {
                extra[p.row][p.col] = extraRegionCode;
            }
            extraRegionCode++;
        }

        return extra;
    }

    /**
     * Clue cells hold the clue as their single value. getValue returns -1 for the other cells,
     * which stay empty.
     */
    private static ValueSet[][] obtainValues(Puzzle problem) {
        int size = problem.getSize();
        ValueSet[][] values = new ValueSet[size][size];

        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                values[i][j] = new ValueSet();

                final int v = problem.getValue(i, j);
                if (v != -1) {
                    values[i][j].add(v);
                }
            }
        }

        return values;
    }

    /**
     * Format: a count as one char, then a row char and a column char per cell. The count also
     * sizes the set.
     */
    private static HashSet<Position> readCellErrors(DataInput in) throws IOException {
        char len = in.readChar();
        HashSet<Position> cellErrors = new HashSet<Position>(len);
        for (int i = 0; i < len; i++) {
            cellErrors.add(new Position(in.readChar(), in.readChar()));
        }

        return cellErrors;
    }

    /**
     * Format: a count char, then four chars per link, giving the row and column of each of its two
     * cells.
     */
    private static HashSet<RegionError> readRegionErrors(DataInput in) throws IOException {
        char len = in.readChar();

        HashSet<RegionError> regionErrors = new HashSet<RegionError>(len);
        for (int i = 0; i < len; i++) {
            Position p1 = new Position(in.readChar(), in.readChar());
            Position p2 = new Position(in.readChar(), in.readChar());
            regionErrors.add(new RegionError(p1, p2));
        }

        return regionErrors;
    }

    /**
     * One char gives the side length, then side-squared chars follow row by row, each decoded by
     * the ValueSet char constructor. The resulting grid is always square.
     */
    private static ValueSet[][] readValues(DataInput in) throws IOException {
        char numRows = in.readChar();
        ValueSet[][] values = new ValueSet[numRows][numRows];
        for (int row = 0; row < numRows; row++) {
            ValueSet[] values_row = values[row];
            for (int col = 0; col < numRows; col++) {
                values_row[col] = new ValueSet(in.readChar());
            }
        }
        return values;
    }


    /**
     * Drops the cell error at the position and every region link touching it. Returns true only if
     * a region link was removed; removing a cell error alone gives false.
     */
    private boolean removeError(Position position) {
        cellErrors.remove(position);
        if (regionErrors.isEmpty()) {
            return false;
        }

        boolean modified = false;

        for (Iterator<RegionError> it = regionErrors.iterator(); it.hasNext();) {
            RegionError regionError = it.next();

            if (position.equals(regionError.p1) || position.equals(regionError.p2)) {
                it.remove();
                modified = true;
            }
        }

        return modified;
    }

    /**
     * A grid whose side differs from the current one is rejected, leaving all state unchanged.
     * Otherwise the given grid and sets are adopted as they are and the caches are cleared.
     */
    private boolean restoreFrom(ValueSet[][] values,
                                HashSet<RegionError> regionErrors, HashSet<Position> cellErrors) {
        if (values.length != this.values.length) {
            return false;
        }

        this.values = values;
        this.regionErrors = regionErrors;
        this.cellErrors = cellErrors;

        invalidateSolved();

        return true;
    }

    /**
     * Only version 5 can be read on the byte-array path; any other version gives false.
     */
    private boolean restoreFromByteArray(DataInput in) throws IOException {
        short version = in.readShort();

        switch (version) {
            case 5:
                return restoreFromVersion5(in);

            default:
                return false;
        }
    }


    /**
     * Restores what saveToMemento wrote; isRestored then tells whether it was read.
     */
    public boolean restoreFromMemento(byte[] memento) {
        // The outcome is kept so isRestored can report it later.
        restored = restoreFromMemento0(memento);
        return restored;
    }

    /**
     * The first short tells the two formats apart. Any exception, such as an EOFException on
     * truncated data, becomes false. The serialized path gets the whole array, magic short
     * included.
     */
    private boolean restoreFromMemento0(byte[] memento) {
        try {
            DataInput in = new DataInputStream(new ByteArrayInputStream(memento));
            short magic = in.readShort();

            switch (magic) {
                case MAGIC_BYTE_ARRAY:
                    return restoreFromByteArray(in);

                case MAGIC_SERIALIZABLE:
                    return restoreFromSerializable(memento);

                default:
                    return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Copies the three fields of the deserialized memento into this puzzle through restoreFrom,
     * which also checks the grid size.
     */
    private boolean restoreFromSerializable(byte[] memento) {
        Object deserialized = deserialize(memento);
        if ((deserialized instanceof PuzzleMemento) == false) {
            return false;
        }

        PuzzleMemento puzzleMemento = (PuzzleMemento) deserialized;
        return restoreFrom(puzzleMemento.values, puzzleMemento.regionErrors,
                puzzleMemento.cellErrors);
    }



    /**
     * Reads tokens row by row into the existing grid, at most 81 cells. A digit sets the value
     * digit minus one, char_sin_valor leaves the cell empty, and a parenthesised list adds each
     * digit minus one plus the marker. The marker is added whenever the list is non-empty, so
     * "(35)" gives {2, 4, 11}.
     */
    private boolean restoreFromString(String memento) {
        int row = 0, col = 0;
        for (int idx = 0; idx < memento.length(); idx++) {
            final Position p = new Position(row, col);
            values[row][col].clear();
            if (memento.charAt(idx) ==char_inicio_anotaciones) {
                idx++;
                do {
                    if (memento.charAt(idx) != char_fin_anotaciones ) {
                        if (! values[row][col].contains(indMarcaUnica) ) values[row][col].add(indMarcaUnica);
                        values[row][col].add(Character.getNumericValue(memento.charAt(idx)) - 1);
                        idx++;
                    }

                } while (memento.charAt(idx) != char_fin_anotaciones);
            } else if (memento.charAt(idx) != char_sin_valor ) {
                values[row][col].add(Character.getNumericValue(memento.charAt(idx)) - 1);
            }
            col++;
            // Wraps to the next row after nine columns and stops after the ninth row, ignoring any
            // text that follows.
            if (col >= 9) {
                row++;
                if (row == 9) {
                    break;
                }
                col = 0;
            }
        }
        invalidateSolved();
        return true;
    }

    /**
     * Reads the version 5 parts in the order saveVersion5 writes them: grid, region links, cell
     * errors.
     */
    private boolean restoreFromVersion5(DataInput in) throws IOException {
        ValueSet[][] readed_values = readValues(in);
        HashSet<RegionError> regionErrors0 = readRegionErrors(in);
        HashSet<Position> cellErrors0 = readCellErrors(in);

        return restoreFrom(readed_values, regionErrors0, cellErrors0);
    }

    /**
     * Builds a new ValueSet for each cell through getValues instead of keeping the grid's own
     * objects, which setValues later changes in place.
     */
    private ValueSet[][] saveValues(MimevelPuzzle originalPuzzle){
        int sizeSaved = originalPuzzle.getSize();
        ValueSet[][] valuesSaved = new ValueSet[sizeSaved][sizeSaved];

        for (int i = 0; i < sizeSaved; i++) {
            for (int j = 0; j < sizeSaved; j++) {
                valuesSaved[i][j] = originalPuzzle.getValues(i, j);
            }
        }
        return valuesSaved;
    }
    /**
     * Writes the version short and then the three parts in the order restoreFromVersion5 reads
     * them.
     */
    private void saveVersion5(DataOutputStream out) throws IOException {
        out.writeShort(5);
        writeValues(out, values);
        writeRegionErrors(out, regionErrors);
        writeCellErrors(out, cellErrors);
    }


    /**
     * Gives every non-clue cell that isn't a single value the full candidate set, so empty and
     * annotated cells alike start again from all values. It goes through setValues, so on the real
     * grid the caches and errors of changed cells are reset.
     */
    private void setAllValues(ValueSet[][] valores ) {
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                if (!isClue(row, col) && valores[row][col].size()!=1 )  {
                    setValues(row, col, valores, ValueSet.all(size));
                }
            }
        }
    }

    /**
     * Fills only empty cells with all values and leaves annotations and placed values as they are;
     * eliminateValues runs this before pruning.
     */
    private void setAllValuesOnEmptyPositions( ) {
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                if (values[row][col].isEmpty())  {
                    setValues(row, col, values, ValueSet.all(size));
                }
            }
        }
    }

    private static void writeCellErrors(DataOutput out, HashSet<Position> cellErrors)
            throws IOException {
        out.writeChar(cellErrors.size());
        for (Position p : cellErrors) {
            out.writeChar(p.row);
            out.writeChar(p.col);
        }
    }

    private static void writeRegionErrors(DataOutput out, HashSet<RegionError> regionErrors)
            throws IOException {
        out.writeChar(regionErrors.size());
        for (RegionError regionError : regionErrors) {
            out.writeChar(regionError.p1.row);
            out.writeChar(regionError.p1.col);
            out.writeChar(regionError.p2.row);
            out.writeChar(regionError.p2.col);
        }
    }

    /**
     * Each cell is written as one char of its toInt form and read back through the ValueSet char
     * constructor in readValues.
     */
    private static void writeValues(DataOutput out, ValueSet[][] values) throws IOException {
        final int numRows = values.length;
        out.writeChar(numRows);
        for (int row = 0; row < numRows; row++) {
            ValueSet[] values_row = values[row];
            for (int col = 0; col < numRows; col++) {
                out.writeChar(values_row[col].toInt());
            }
        }
    }

    /**
     * Intenta añadir valor como anotación en las celdas de la misma region que pAddAnnotation
     *
     * @param pAddAnnotation
     * @param valor
     * @return
     */
    public int addAnnotations(Position pAddAnnotation, int valor){
        // Gives valor back to peer cells after the last eliminateAnnotations. A peer regains it
        // only if the snapshot held it there, the peer is neither a clue nor placed, and no placed
        // value in the peer's own regions equals valor. Returns the number of cells changed; with
        // no snapshot yet it returns 0.
        Region[] regions = problem.getRegionsAt(pAddAnnotation.row, pAddAnnotation.col);
        int cantidad_cambios=0;
        boolean changed;
        for (Region region : regions) {
            for (Position p : region.positions) {
                // Omito la celda de pAddAnnotation, las pistas, las que ya tienen el valor y las que tienen un unico valor
                if (pAddAnnotation.equals(p) || (isClue(p.row, p.col)) ||
                        values[p.row][p.col].contains(valor ) ||
                        values[p.row][p.col].size()==1) //Se agrego para none marcar cuando ya tiene un valor
                    continue;

                //Solo agrego anotaciones en las que haya sido eliminada automaticamente
                if (originalValuesEnUltimaEliminacionAutomatica!=null) {
                    if (originalValuesEnUltimaEliminacionAutomatica[p.row][p.col].contains(valor)) {
                        changed = addAnnotation(p, valor);
                        if (changed)
                            cantidad_cambios++;
                    }
                }
            }
        }
        return cantidad_cambios;
    }

    /**
     * For a non-empty cell, the solution value is added to the cell's own set in place, so
     * solution must be set. For an empty cell, the computed marks 0..8 are copied, so mark_values
     * must be filled. A one-element result gets the marker. Example: a wrong placed {4} with
     * solution 6 becomes the two annotations {4, 6}.
     */
    public void addRemainAnnotations(Position start) {
        ValueSet newValuesSet = new ValueSet();
        if (values[start.row][start.col]!=null && values[start.row][start.col].size()>0){
            newValuesSet =values[start.row][start.col];
            newValuesSet.add(solution.getValue(start.row,start.col));
        }else {
            for (int valueIter=0;valueIter<9;valueIter++) {
                if (mark_values[start.row][start.col].contains(valueIter)){
                    newValuesSet.add(valueIter);
                }
            }
        }
        if(newValuesSet.size()==1) newValuesSet.add(indMarcaUnica);
        // Assigned directly rather than through setValues, so the cell's error entries stay; only
        // the caches are reset.
        values[start.row][start.col]=newValuesSet;
        invalidateSolved();
    }

    /**
     * Counts the positions handled, not the annotations added.
     */
    public int addRemainAnnotations_all(ArrayList<Position> positions) {
        int counter=0;
        for (Position p:positions) {
            addRemainAnnotations(p);
            counter++;
        }
        return counter;
    }
    /**
     * Retorna, empezando por una celda al azar, una celda cuyas anotaciones contienen la marca de anotacion unica.
     * Si no hay tal celda, retorna null
     * @return
     */
    public Position anyTrivialSolution() {
        boolean find = false;
        int R_row, R_col; //row,col al azar
        Position position = null;
        /** Calculo una fila, columna al azar */
        Random r = new Random();
        // The remainder lies in -(size-1)..size-1, so abs gives a start in 0..size-1.
        R_row = java.lang.Math.abs(r.nextInt() % size);
        R_col = java.lang.Math.abs(r.nextInt() % size);

        // The two loops take size * size steps, wrapping the column and then the row, so each cell
        // is visited once from the random start.
        for (int c=0;(c<(size) && !find);c++){
            for (int j=0;(j<size && !find);j++){
                if (values[R_row][R_col] !=null) { // el elemento [R_row][R_col] tiene que tener contenido para saber su anotacion
                    if (values[R_row][R_col].contains(indMarcaUnica)) {
                        position = new Position(R_row, R_col);
                        find = true;
                    }
                }
                R_col++;
                R_col=R_col%size;
            }
            R_row++;
            R_row=R_row%size;
        }
        return position;
    }
    /**
     * Reports whether eliminateValues would remove anything, judged from the current placed values
     * without changing the grid.
     */
    public boolean canEliminateValues() {
        return canEliminateValues(getAllPositionsWithASingleValue(values));
    }

    /**
     * Rebuilds the error sets in three stages. First, a value placed again in a region links its
     * first cell to each later one. Second, when solve is set and a solution exists, each placed
     * value that differs from the solution becomes a cell error. Third, if pencilMarks is set and
     * the first two stages found nothing, annotation cells missing their solution value are
     * flagged, and so is any annotation cell still holding a value placed elsewhere in one of its
     * regions.
     */
    public boolean checkForErrors(boolean solve, boolean pencilMarks) {
        clearErrors();
        Region[] regions = problem.getRegions();
        Position[] valuePositions = new Position[size];
        boolean modificado = false;
        for (Region region : regions) {
            for (int i = 0; i < size; i++) {
                valuePositions[i] = null;
            }

            for (Position p : region.positions) {
                ValueSet valueset = values[p.row][p.col];
                if (valueset.size() != 1) {
                    continue;
                }

                // valuePositions is indexed by value, so placed values must be in 0..size-1.
                int nextValue = valueset.nextValue(0);
                if (valuePositions[nextValue] != null) {
                    addErrorLink(valuePositions[nextValue], p);
                    modificado = true;
                } else {
                    valuePositions[nextValue] = p;
                }
            }
        }

        if (solve  && solution != null) {
            for (int row = 0; row < size; row++) {
                for (int col = 0; col < size; col++) {
                    final ValueSet valuesAtPos = values[row][col];
                    if (valuesAtPos.size() != 1) {
                        continue;
                    }

                    if (valuesAtPos.contains(solution.getValue(row, col)) == false) {
                        cellErrors.add(new Position(row, col));
                        modificado = true;
                    }
                }
            }
        }
        // modificado is true after any first- or second-stage error, so annotation errors are
        // reported only when the placed values raised none.
        if (pencilMarks && !modificado) {
            if (solve && solution != null) {
                for (int row = 0; row < size; row++) {
                    for (int col = 0; col < size; col++) {
                        final ValueSet valuesAtPos = values[row][col];
                        // Size above one means annotations. A lone annotation counts here because
                        // the marker makes it size two.
                        if (valuesAtPos.size() <= 1) {
                            continue;
                        }

                        if (valuesAtPos.contains(solution.getValue(row, col)) == false) {
                            cellErrors.add(new Position(row, col));
                        }
                    }
                }
            }

            Set<Position> pencilMarkErrorCandidates = getAllPositionsWithASingleValue(values);

            for (Position position : pencilMarkErrorCandidates) {
                int valueToEliminate = values[position.row][position.col].nextValue(0);
                final Region[] regionsAtStart =
                        problem.getRegionsAt(position.row, position.col);

                for (Region region : regionsAtStart) {
                    for (Position p : region.positions) {
                        // Posiciones con un unico valor se omiten
                        if (pencilMarkErrorCandidates.contains(p)) {
                            continue;
                        }

                        // Posiciones con una pista no se pueden eliminar
                        if (isClue(p.row, p.col)) {
                            continue;
                        }

                        // The size test leaves out empty cells, which canEliminateValue on its own
                        // would accept.
                        if (canEliminateValue(p, valueToEliminate)
                                && values[p.row][p.col].size() > 1) {
                            cellErrors.add(p);
                        }
                    }
                }
            }
        }
        return hasErrors();
    }

    /**
     * Runs the same checks as the first two stages of checkForErrors, but records at most one
     * region link and at most one wrong placed value. error_duplicidad tells the caller whether
     * the link kind was found.
     */
    public boolean checkForOneError(boolean solve) {
        clearErrors();
        Position[] valuePositions = new Position[size];
        boolean isBreak=false;
        boolean isReturn=false;
        error_duplicidad=false;

        for (Region region : problem.getRegions()) {
            if(isReturn) {
                break;
            }
            for (int i = 0; i < size; i++) {
                valuePositions[i] = null;
            }

            for (Position p : region.positions) {
                // The flag set on a duplicate takes effect at the next position, which also sets
                // isReturn to leave the region loop. A duplicate on a region's last cell is caught
                // at the first position of the next region.
                if(isBreak) {
                    isReturn = true;
                    break;
                }
                ValueSet valueset = values[p.row][p.col];
                if (valueset.size() != 1) {
                    continue;
                }

                int nextValue = valueset.nextValue(0);
                if (valuePositions[nextValue] != null) {
                    addErrorLink(valuePositions[nextValue], p);
                    isBreak=true;
                    error_duplicidad=true;
                } else {
                    valuePositions[nextValue] = p;
                }
            }
        }

        // This scan runs even after a duplicate was found, so one error of each kind can be
        // reported together.
        if (solve && solution != null) {
            isBreak=false;
            outer:
            for (int row = 0; row < size; row++) {
                for (int col = 0; col < size; col++) {
                    if(isBreak) break outer;
                    final ValueSet valuesAtPos = values[row][col];

                    // Only placed values are compared; annotation cells never count here.
                    if (! valuesAtPos.isEmpty() && valuesAtPos.contains(solution.getValue(row, col)) == false &&  values[row][col].size()==1) {
                        cellErrors.add(new Position(row, col));
                        isBreak=true;
                    }
                }
            }
        }

        return hasErrors();
    }

    public void clearErrors() {
        regionErrors.clear();
        cellErrors.clear();
    }

    /**
     * Rellena las anotaciones de las celdas sin valor unico y elimina las que
     * contradicen los valores unicos de sus regiones.
     * Retorna la cantidad de anotaciones restantes.
     */

    public int computePencilMarks() {
        // Works on the real grid. Every annotated or empty non-clue cell is reset to all values
        // before pruning, so any annotations the player set are replaced.
        setAllValues(values);
        Set<Position> positionsWithSingleValue = getAllPositionsWithASingleValue(values);
        int counter = computePencilMarks(values, positionsWithSingleValue);
        return counter;
    }

    /**
     * Return codes: 2 when a solution was already cached, 1 when one was just found, and 0 when
     * generation fails now or failed before. A failure is remembered, so later calls return 0
     * without rerunning the generator.
     */
    public Integer computeSolution() {
        if (solution != null) {
            return 2;
        } else if (computeSolutionFailed) {
            return 0;
        }

        PuzzleCopier solutionCopier = new PuzzleCopier();
        // The generator hands its result to the copier; a null puzzle from the copier counts as
        // failure.
        new PuzzleGenerator().generate(problem, solutionCopier);
        Puzzle solutionProblem = solutionCopier.getPuzzle();

        if (solutionProblem == null) {
            computeSolutionFailed = true;
            return 0;
        }

        solution = new Solution(solutionProblem);
        return 1;
    }

    /**
     * Returns the number of positions processed, not the number of annotations removed. Each call
     * needs mark_values filled.
     */
    public int deleteAllWrongAnnotations(ArrayList<Position> pencilMarkErrorCandidates) {
        int wrong_annotations_deleted=0;
        for (Position p: pencilMarkErrorCandidates
                ) {
            deleteWrongAnnotations(p);
            wrong_annotations_deleted++;
        }
        return wrong_annotations_deleted;
    }

    /**
     * Keeps only the values 0..8 found both in the cell and in the computed marks, then adds the
     * marker if one remains. Example: a cell {1, 3, 5} with marks {3, 8} becomes {3, 11}. The cell
     * is assigned directly, so its errors are not cleared.
     */
    public void deleteWrongAnnotations(Position start) {
        ValueSet newValuesSet= new ValueSet();
        for (int valueIter=0;valueIter<9;valueIter++) {
            if (mark_values[start.row][start.col].contains(valueIter)==true && values[start.row][start.col].contains(valueIter)==true){
                newValuesSet.add(valueIter);
            }
        }
        if(newValuesSet.size()==1) newValuesSet.add(indMarcaUnica);
        values[start.row][start.col]=newValuesSet;
        invalidateSolved();
    }

    public int eliminateAnnotations(Position pEliminateAnnotation, int valueToEliminate) {
        // The snapshot comes first, so a later addAnnotations can bring back exactly what this
        // call removes.
        originalValuesEnUltimaEliminacionAutomatica = saveValues(this);
        Region[] regions = problem.getRegionsAt(pEliminateAnnotation.row, pEliminateAnnotation.col);

        int cantidad_cambios=0;
        boolean changed;
        for (Region region : regions) {
            for (Position p : region.positions) {
                // Elimino el valor, en las celdas de la region que no sean la celda de pEliminateAnnotation, ni sean pistas
                if (pEliminateAnnotation.equals(p) || (isClue(p.row, p.col)) )
                    continue;

                // Placed peers are untouched, and annotation peers keep the marker rule.
                changed = eliminateAnnotation(p, valueToEliminate);
                if (changed)  cantidad_cambios++;
            }
        }
        return cantidad_cambios;
    }

    /**
     * Empty cells get every value first, so pruning leaves them with candidates instead of
     * nothing. Each placed value is then removed from its peers, which can turn a cell into a
     * placed value (see eliminate).
     */
    public int eliminateValues() {
        setAllValuesOnEmptyPositions();
        int eliminated = eliminateValues(getAllPositionsWithASingleValue(values));
        return eliminated;
    }

    /**
     * Recomputes mark_values, then lists each cell whose content the marks don't back: a cell with
     * more elements than its marks, or one holding a value 0..8 absent from them. Empty cells and
     * lone annotations with the marker are skipped. A cell is added once per unbacked value, so a
     * position can repeat. Returns null instead of an empty list; the random start only changes
     * the order.
     */
    public ArrayList<Position> getAll_isActualMarksOk (){
        getComputePencilMarks();

        ArrayList<Position> posiciones=new ArrayList<Position>();
        int i=0,j=0;
        Random r=new Random();
        i=java.lang.Math.abs(r.nextInt()%size);
        j=java.lang.Math.abs(r.nextInt()%size);
        for (int c=0;(c<(size));c++){
            for (int k=0;(k<size );k++){
                if (values[i][j] !=null && values[i][j].size()!=0 && !(values[i][j].size()==2 && values[i][j].contains(indMarcaUnica))  ) {
                    // Sizes include the marker when present. For a placed cell both sides hold the
                    // same single value, so it is never listed.
                    if (values[i][j].size() > mark_values[i][j].size()) {
                        posiciones.add(new Position(i,j));
                    } else {
                        for (int valueIter = 0; valueIter < 9; valueIter++) {
                            if (values[i][j].contains(valueIter) == true) {
                                if (mark_values[i][j].contains(valueIter) == false) {
                                    posiciones.add(new Position(i,j));
                                }
                            }
                        }
                    }
                }
                j++;
                j=j%size;
            }
            i++;
            i=i%size;
        }
        if (posiciones.size()==0) posiciones=null;
        return posiciones;
    }

    /**
     * Lists each empty cell and each non-empty cell lacking its solution value, starting at a
     * random cell and wrapping. Non-empty cells read solution without a check, so computeSolution
     * must have succeeded. The getComputePencilMarks call refreshes mark_values, which the result
     * itself doesn't use. Returns null when nothing is found.
     */
    public ArrayList<Position> getAll_needAnyCellAnotations() {
        getComputePencilMarks();

        ArrayList<Position> posiciones=new ArrayList<Position>();
        int i=0,j=0;
        Random r=new Random();
        i=java.lang.Math.abs(r.nextInt()%size);
        j=java.lang.Math.abs(r.nextInt()%size);

        for (int c=0;(c<(size));c++){
            for (int k=0;(k<size );k++){
                if (values[i][j]!=null && values[i][j].size()!=0 ) {
                    if (values[i][j].contains(solution.getValue(i,j)) == false) {
                        posiciones.add(new Position(i,j));
                    }
                }
                else {
                    posiciones.add(new Position(i,j));
                }
                j++;
                j=j%size;
            }
            i++;
            i=i%size;
        }
        if (posiciones.size()==0) posiciones=null;
        return posiciones;
    }


    public int getAreaCode(int row, int col) {
        return problem.getAreaCode(row, col);
    }

    /**
     * Colours are stored per area, so all cells of one area share a colour.
     */
    public int getAreaColor(int row, int col) {
        final int areaCode = problem.getAreaCode(row, col);
        return areaColors[areaCode];
    }

    public HashSet<Position> getCellErrors() {
        return cellErrors;
    }


    /**
     * Establezco valor en las marks antes calculadas
     * Establezco las marcas para los valores unicos
     * Retorno las marcas calculadas
     * @return
     */
    public ValueSet[][] getComputePencilMarks() {
        // Candidates come from placed values only: placed cells keep their value, and every other
        // cell starts from all values and loses those placed in its regions. Player annotations
        // play no part. The array is stored in mark_values before setAllValues runs, because
        // setValues checks for that exact array to skip the cache and error resets meant for the
        // real grid.
        mark_values=new ValueSet[9][9];
        for (int i=0;i<size;i++) {
            for (int j=0;j<size;j++){
                if (values[i][j]!=null) {
                    mark_values[i][j] = new ValueSet();
                    // A lone annotation has size two and is not copied, so only placed values seed
                    // the marks.
                    if (values[i][j].size() == 1) {
                        mark_values[i][j].add(values[i][j].nextValue(0));
                    }
                }
            }
        }
        setAllValues(mark_values);
        String a="";
        for (int i=0;i<9;i++) {
            for (int j=0;j<9;j++){
                a+=(mark_values[i][j]!=null)?(mark_values[i][j].toString())+"  ":"null  ";
            }
            a+="\n";
        }
        Set<Position> positionsWithSingleValue = getAllPositionsWithASingleValue(mark_values);
        int counter = computePencilMarks(mark_values, positionsWithSingleValue);
        return mark_values;
    }


    public Difficulty getDifficulty() {
        return difficulty;
    }

    public int getExtraRegionCode(int row, int col) {
        return extra[row][col];
    }

    /**
     * Example: on a 9 by 9 grid with 50 placed cells this returns 31. Lone annotations are not
     * counted as set.
     */
    public int getMissingValuesCount() {
        if (numValuesSet == null) {
            numValuesSet = countValuesSet();
        }
        return size * size - numValuesSet;
    }

    public String getName() {
        return name;
    }

    public int getNumberOfAreaColors() {
        return numberOfAreaColors;
    }

    public Puzzle getPuzzleProblem() {
        return problem;
    }

    public PuzzleType getPuzzleType() {
        return puzzleType;
    }

    public HashSet<RegionError> getRegionErrors() {
        return regionErrors;
    }

    public int getSize() {
        return size;
    }

    public ValueSet getValues(int row, int col) {
        return new ValueSet(values[row][col]);
    }

    /**
     * entrega los marks aún no definidos (sin numero correcto en la celda
     * @param start
     * @return
     */
    public ValueSet getValuesMarksRemain(Position start) {
        // For a non-empty cell, when a solution exists, the result is just the solution value.
        // Otherwise it is the computed marks 0..8, or an empty set if mark_values hasn't been
        // built. Example: an empty cell whose marks are {2, 6} gives {2, 6}.
        ValueSet values_found = new ValueSet();
        if (values!=null && values[start.row][start.col]!=null && values[start.row][start.col].size()>0 && solution!=null){
            values_found.add(solution.getValue(start.row, start.col));
        }else{
            if (mark_values!=null) {
                if (mark_values[start.row][start.col] != null) {
                    for (int valueIter = 0; valueIter < 9; valueIter++) {
                        if (mark_values[start.row][start.col].contains(valueIter)) {
                            values_found.add(valueIter);
                        }
                    }
                }
            }
        }
        return values_found;
    }

    public ValueSet getValuesMarksWrong(Position start) {
        // Values 0..8 in the cell that the computed marks rule out. mark_values itself must
        // already be built, since the null test covers only its element.
        ValueSet values_found = new ValueSet();
        if (values[start.row][start.col]!=null && mark_values[start.row][start.col] != null) {
            for (int valueIter = 0; valueIter < 9; valueIter++) {
                if (values[start.row][start.col].contains(valueIter) && (mark_values[start.row][start.col].contains(valueIter) == false)
                )values_found.add(valueIter);
            }
        }
        return values_found;
    }

    String get_string(ValueSet values_found) {
        // Walks the set with nextValue until it returns a negative number, giving a
        // comma-terminated list: {0, 4} becomes "0,4,".
        String a="";
        for (int i=values_found.nextValue(0);i>=0;i=values_found.nextValue(i+1)){
            if (values_found.contains(i)) {
                a+=i+",";
            }

        }
        return a;
    }

    public boolean hasErrors() {
        return !(regionErrors.isEmpty() && cellErrors.isEmpty());
    }

    public boolean hasSolution() {
        return solution != null;
    }

    public Position isActualMarksOk() {
        // Same test as getAll_isActualMarksOk, but it stops at the first cell found from a random
        // start and returns it, or null.
        ValueSet[][] mark_values = getComputePencilMarks();
        int i=0,j=0;
        Random r=new Random();
        i=java.lang.Math.abs(r.nextInt()%size);
        j=java.lang.Math.abs(r.nextInt()%size);
        Position mala_marca=null;
        boolean find=false;
        for (int c=0;(c<(size) && !find);c++){
            for (int k=0;(k<size && !find);k++){
                if (values[i][j]!=null && values[i][j].size()!=0 && !(values[i][j].size()==2 && values[i][j].contains(indMarcaUnica))  ) {
                    if (values[i][j].size() > mark_values[i][j].size()) {
                        find = true;
                        mala_marca = new Position(i, j);
                    } else {
                        for (int valueIter = 0; (valueIter < 9 && !find); valueIter++) {
                            if (values[i][j].contains(valueIter) == true) {
                                if (mark_values[i][j].contains(valueIter) == false) {
                                    find = true;
                                    mala_marca = new Position(i, j);
                                }
                            }
                        }
                    }
                }
                j++;
                j=j%size;
            }
            i++;
            i=i%size;
        }
        return mala_marca;
    }

    public boolean isClue(int row, int col) {
        return problem.getValue(row, col) != -1;
    }

    public boolean isCompletelyFilled() {
        return getMissingValuesCount() == 0;
    }

    public boolean isExtraRegion(int row, int col) {
        return extra[row][col] != -1;
    }

    /**
     * True, si tiene al menos una celda que no es pista con algún valor
     *
     * @return
     */

    public boolean isModified() {
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                if (isClue(row, col) == false) {
                    if (values[row][col].isEmpty()==false) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isRestored() {
        return restored;
    }

    public boolean isSolved() {
        // Cached until the next change calls invalidateSolved; resolve_from_solution sets it
        // directly.
        if (solved == null) {
            solved = checkSolved();
        }

        return solved;
    }

    public Position needAnyCellAnotations ( ){
        // Finds the first cell, from a random start, that is empty or lacks its solution value, or
        // returns null. A solution must exist for any non-empty cell it reaches.
        getComputePencilMarks();
        int i=0,j=0;
        Random r=new Random();
        i=java.lang.Math.abs(r.nextInt()%size);
        j=java.lang.Math.abs(r.nextInt()%size);
        Position mala_marca=null;
        boolean find=false;
        for (int c=0;(c<(size) && !find);c++){
            for (int k=0;(k<size && !find);k++){
                if (values[i][j]!=null && values[i][j].size()!=0 ) {
                    if (values[i][j].contains(solution.getValue(i,j)) == false) {
                        find=true;
                        mala_marca = new Position(i, j);
                    }
                }
                else {find=true; mala_marca = new Position(i, j);}
                j++;
                j=j%size;
            }
            i++;
            i=i%size;
        }
        return mala_marca;
    }
    public String print() {
        // Debug text of the 9 by 9 grid. Each cell shows its values 0..8 run together, zero-based
        // unlike stringRepresentation, or '-' when empty, with spaces between cells. The marker
        // isn't printed.
        String texto="";
        for (int i=0;i<9;i++) {
            for (int j=0;j<9;j++){

                if(values[i][j].size()==0) texto+="-";
                else {
                    for (int k = 0; k < 9; k++) {
                        if (values[i][j].contains(k)) {
                            texto += k;
                        }
                    }
                }
                texto+=" ";
            }
            texto+="\n";
        }

        return texto;
    }
    public  void resolve_from_solution() {
        // Overwrites every cell with the solution value and marks the puzzle solved without
        // running checkSolved. Existing error sets are kept as they are.
        if (hasSolution()){
            int tamanoTotal=values[0].length;
            for (int columnas = 0; columnas < tamanoTotal; columnas++) {
                for (int filas = 0; filas < tamanoTotal; filas++) {
                    values[columnas][filas].clear();
                    values[columnas][filas].add(solution.getValue(columnas,filas));
                }
            }
            numValuesSet = null;
            solved=true;
        }
    }
    /**
     * First short of a memento written by saveToMemento; restoreFromMemento0 switches on it.
     */
    private static final short MAGIC_BYTE_ARRAY = -21973;

    /**
     * First short of a memento in Java serialization form, which is read through PuzzleMemento.
     */
    private static final short MAGIC_SERIALIZABLE = -21267;

    public byte[] saveToMemento() {
        // Layout: magic short, version short 5, then the grid, the region links and the cell
        // errors. Writing to a ByteArrayOutputStream doesn't fail in practice, so an IOException
        // is rethrown as IllegalStateException.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        try {
            // Magic number identifying the byte array format
            out.writeShort(MAGIC_BYTE_ARRAY);
            saveVersion5(out);

            out.close();
        } catch (IOException shouldNotHappen) {
            throw new IllegalStateException(shouldNotHappen);
        }

        return buffer.toByteArray();
    }

    public boolean setValues(int row, int col, ValueSet[][] values, ValueSet newValueSet) {
        // The new content is copied into the existing ValueSet through its int form, so other
        // holders of that object see the change. For any array but mark_values, the caches and the
        // errors at the cell are cleared too. Returns true only when a region link was removed; an
        // unchanged cell, or a change with no region link, gives false.
        if ((values[row][col]).equals(newValueSet)) {
            return false;
        }else {
            values[row][col].setFromInt(newValueSet.toInt());
            if (values != mark_values) {
                invalidateSolved();
                Position position = new Position(row, col);
                boolean fueEliminado = removeError(position);
                if (fueEliminado) return true;
            }
        }
        return false;
    }

    public int setValuesUpdatingAnnotations(int row, int col, ValueSet value) {
        // Sets a cell and keeps peer annotations in step. If the cell held a placed value, that
        // value is first offered back to peers that lost it in the last eliminateAnnotations.
        // Then, if the new content is a placed value, it is stripped from peer annotations, which
        // also takes a new snapshot. Example: replacing a placed 3 with {6} restores 3 where the
        // snapshot had it, then removes 6 from peers. Returns the total number of peer cells
        // changed.
        if ( (values[row][col]).equals(value)  ) {
            return 0;
        }
        int cantidad_cambios=0;

        Position p = new Position(row, col);
        Boolean deboAgregarAnotaciones=false;
        int valor_celda=0 ;
        if (values[row][col].size()==1 && (!values[row][col].contains(indMarcaUnica))){
            deboAgregarAnotaciones =true;
            valor_celda=values[row][col].nextValue(0);
        }
        // Written directly rather than through setValues, so the cache reset and error removal
        // happen at the end.
        values[row][col].setFromInt(value.toInt());

        // Restoring must come before eliminating, because eliminateAnnotations overwrites the
        // snapshot that addAnnotations reads.
        if (deboAgregarAnotaciones)
            cantidad_cambios+=addAnnotations(p,  valor_celda);


        if (values[row][col].size()==1 && (!values[row][col].contains(indMarcaUnica))) {
            cantidad_cambios += eliminateAnnotations(p, values[row][col].nextValue(0));
        }

        invalidateSolved();
        removeError(p);
        return cantidad_cambios;
    }

    public boolean someAnnotationNotInSolution() {
        // Checks only cells holding a lone annotation, marked by the marker, against the solution,
        // computing the solution first if needed; cells with several annotations are not checked.
        // The scan starts at row 0, column 0 and wraps, covering each cell once.
        if (!hasSolution()) computeSolution();
        int i=0,j=0;
        boolean mala_anotacion=false;
        for (int iter=0;(iter<size && !mala_anotacion);iter++){
            for (int iter1=0;(iter1<size && !mala_anotacion);iter1++){
                if (values[i][j].contains(indMarcaUnica)){
                    if (! values[i][j].contains(solution.getValue(i,j)))
                        mala_anotacion=true;
                }
                j++;
                j=j%size;
            }
            i++;
            i=i%size;
        }

        return mala_anotacion;
    }
    /**
     * One token per cell over a 9x9 grid, as restore_from_representation reads it: the digit (the
     * stored value plus one) for a single value, the digits in parentheses for several, and
     * char_sin_valor for empty. The marker never appears because only 0..8 are written.
     */
    public String stringRepresentation (){
        String memento = "";
        int i,j;
        for (i = 0; i < 9; i++) {
            for (j = 0; j < 9; j++) {
                // A lone annotation is stored as {value, marker}, size two, so it is written as
                // one digit in parentheses: {3, 11} becomes "(4)", which the reader turns back
                // into an annotation.
                if (values[i][j].size() == 1) {
                    memento += (values[i][j].nextValue(0) + 1) + "";
                } else if (values[i][j].size()>1){
                    memento += "(";
                    for (int k = 0; k < 9; k++) {
                        if (values[i][j].contains(k)) {
                            memento += k + 1;
                        }
                    }
                    memento += ")";
                }else { //values[i][j].size()==0
                    memento += char_sin_valor;
                }
            }
        }
        return memento;
    }

    public void restore_from_representation(String memento) {
        // Reads tokens row by row into the existing grid, at most 81 cells. A digit d sets the
        // value d - 1, char_sin_valor leaves the cell empty, and digits in parentheses become
        // annotations. Example: "(4)" gives {3, 11} and "(47)" gives {3, 6}.
        int row = 0, col = 0;
        for (int idx = 0; idx < memento.length(); idx++) {
            final Position p = new Position(row, col);
            values[row][col].clear();
            int i=0;
            if (memento.charAt(idx) ==  '('  ) {
                idx++;
                do {

                    values[row][col].add(Character.getNumericValue(memento.charAt(idx)) - 1);
                    idx++;
                    i++;
                } while (memento.charAt(idx) != ')' );
                if (i==1){
                    values[row][col].add(indMarcaUnica); //Si hay unicamente un valor, debe ser una marca
                }
            } else if (memento.charAt(idx) != char_sin_valor) {
                values[row][col].add(Character.getNumericValue(memento.charAt(idx)) - 1);
            }
            col++;
            if (col >= 9) {
                row++;
                if (row == 9) {
                    break;
                }
                col = 0;
            }
        }
        // Cells are written directly, so only the caches are reset; the error sets stay as they
        // were.
        invalidateSolved();
    }

    /**
     * Read-only holder for mementos in Java serialization form; restoreFromSerializable copies its
     * three fields into the puzzle.
     */
    private static final class PuzzleMemento implements Externalizable {
        private static final long serialVersionUID = -7495554868028722997L;

        /** Current grid values to be restored. */
        public ValueSet[][] values;

        /** Restored region error links. */
        public HashSet<RegionError> regionErrors;

        /** Restored cell errors. */
        public HashSet<Position> cellErrors;

        public PuzzleMemento() {
            // used for deserialization
        }



        /**
         * Version 3 has one leading int that is read and dropped. The rest matches version 4 and
         * the byte-array layout, since ObjectInput is a DataInput.
         */
        private void readVersion3(ObjectInput in) throws IOException {
            in.readInt(); // ignored
            values = readValues(in);
            regionErrors = readRegionErrors(in);
            cellErrors = readCellErrors(in);
        }

        private void readVersion4(ObjectInput in) throws IOException {
            values = readValues(in);
            regionErrors = readRegionErrors(in);
            cellErrors = readCellErrors(in);
        }
        @Override
        public void readExternal(ObjectInput in) throws IOException {
            // A single version byte comes first. Any other version fails the read, and deserialize
            // turns that failure into null.
            int version = in.readByte();

            switch (version) {
                case 3:
                    readVersion3(in);
                    break;

                case 4:
                    readVersion4(in);
                    break;

                default:
                    throw new IOException("invalid version: " + version);
            }
        }

        @Override
        public void writeExternal(ObjectOutput out) {
            // Writing this form is not supported; saveToMemento always produces the byte-array
            // format.
            throw new UnsupportedOperationException();
        }

    }



}

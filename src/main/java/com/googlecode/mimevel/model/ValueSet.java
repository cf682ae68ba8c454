package com.googlecode.mimevel.model;

/**
 * The values of one cell: 0-based digits, plus the lone-annotation marker 11 that MimevelPuzzle
 * adds. Kept as one bit per value, so toInt fits the 16 bits that a memento writes per cell.
 */
public class ValueSet {
	private int bits;

	public ValueSet() {
	}

	public ValueSet(ValueSet other) {
		bits = other.bits;
	}

	/** Decodes the bits that toInt gives. */
	public ValueSet(int bits) {
		this.bits = bits;
	}

	/** The digits 0..size-1. */
	public static ValueSet all(int size) {
		return new ValueSet((1 << size) - 1);
	}

	public void add(int value) {
		bits |= 1 << value;
	}

	public void remove(int value) {
		bits &= ~(1 << value);
	}

	public boolean contains(int value) {
		return (bits & (1 << value)) != 0;
	}

	public boolean isEmpty() {
		return bits == 0;
	}

	public int size() {
		return Integer.bitCount(bits);
	}

	public void clear() {
		bits = 0;
	}

	/** The smallest value that is at least from, or -1 when there is none. */
	public int nextValue(int from) {
		int rest = bits & (-1 << from);
		return rest == 0 ? -1 : Integer.numberOfTrailingZeros(rest);
	}

	public int toInt() {
		return bits;
	}

	public void setFromInt(int bits) {
		this.bits = bits;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ValueSet && ((ValueSet) o).bits == bits;
	}

	@Override
	public int hashCode() {
		return bits;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder("{");
		for (int v = nextValue(0); v != -1; v = nextValue(v + 1))
			text.append(text.length() > 1 ? "," : "").append(v);
		return text.append('}').toString();
	}
}

package com.googlecode.mimevel.exactcover;

/**
 * A constraint that exactly one chosen row must meet. The header of its column of nodes.
 */
public class ExactCoverColumn extends ExactCoverNode {
    private final String name;
    private final Object data;
    int size;
    boolean covered;

    public ExactCoverColumn(String name) {
        this(name, null);
    }

    public ExactCoverColumn(String name, Object data) {
        this.name = name;
        this.data = data;
        column = this;
    }

    /** The number of rows still active in this column. */
    public int size() {
        return size;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return name;
    }

    /** Takes this column out of the header list and every row that meets it out of the others. */
    void cover() {
        covered = true;
        right.left = left;
        left.right = right;
        for (ExactCoverNode i = down; i != this; i = i.down) {
            for (ExactCoverNode j = i.right; j != i; j = j.right) {
                j.down.up = j.up;
                j.up.down = j.down;
                j.column.size--;
            }
        }
    }

    /** Undoes cover, in the reverse order. */
    void uncover() {
        for (ExactCoverNode i = up; i != this; i = i.up) {
            for (ExactCoverNode j = i.left; j != i; j = j.left) {
                j.column.size++;
                j.down.up = j;
                j.up.down = j;
            }
        }
        right.left = this;
        left.right = this;
        covered = false;
    }
}

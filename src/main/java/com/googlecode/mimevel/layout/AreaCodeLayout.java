package com.googlecode.mimevel.layout;

/**
 * The default areas of a grid: boxes of h rows by size / h columns, h being the largest divisor
 * of size that is at most its square root. For 9 these are the 3x3 boxes, numbered by rows.
 */
public final class AreaCodeLayout {
    private AreaCodeLayout() {
    }

    public static int[][] create(int size) {
        int height = (int) Math.sqrt(size);
        while (size % height != 0) {
            height--;
        }
        int width = size / height;

        int[][] codes = new int[size][size];
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                codes[row][col] = (row / height) * height + col / width;
            }
        }
        return codes;
    }
}

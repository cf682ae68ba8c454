package com.googlecode.mimevel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The stroke paths that the handwriting screens copy and extend: points in slots 1 to count. */
public class PointPathTest {

    @Test
    public void aCopyKeepsTheLastPointAndALongPathStopsAtItsLastSlot() {
        PointPath copy = new PointPath(new PointPath(new float[] { 10, 20, 30, 40 }));
        assertEquals(2, copy.count);
        assertEquals(30, copy.points[2].column);
        assertEquals(40, copy.points[2].row);

        PointPath path = new PointPath(new float[2000]);
        for (int i = 1; i <= 30; i++)
            path.add(i, i);
        assertEquals(1022, path.count);
        assertEquals(22, path.points[1022].row);
    }
}

/*
 * Holds an ordered path of integer points in 1024 Coordinate slots. Points occupy slots 1 to
 * count, slot 0 stays (-1,-1), and all three constructors leave the last slot null. add stops at
 * capacity and skips a point equal to the last stored one; the copy and float-array constructors
 * fill the same layout directly.
 */
package com.googlecode.mimevel;

public class PointPath {

    Coordinate[] points; //positions of the coordinates
    int count; //coordinate number on the path
    int capacity; //maximum number of capacity

    public PointPath() {
        points = new Coordinate[1024];
        for(int i = 0; i < (points.length - 1); i++){
            points[i] = new Coordinate();
        }
        count = 0;
        capacity=1000;
    }

    public PointPath(PointPath existingPath) {
        points = new Coordinate[1024];
        for(int i = 0; i < (points.length - 1); i++){
            points[i] = new Coordinate();
            // Points fill slots 1 to count; slot 0 keeps its (-1,-1).
            if (i > 0 && i <= existingPath.count) {
                points[i].column = existingPath.points[i].column;
                points[i].row = existingPath.points[i].row;
                count++;
            }
        }
        capacity = existingPath.capacity;
    }

    public PointPath(float[] pathVal) {
        points = new Coordinate[1024];
        count = 0;
        for (int i= 0,counter=0; i < (points.length - 1); i++) {
            points[i] = new Coordinate();
            if (i>0 && counter < pathVal.length) {
                // The (int) cast truncates toward zero: {10.5f, 20f, 30f, 40f} gives (10,20) and
                // (30,40) in slots 1 and 2, with count 2.
                points[i].column = (int)pathVal[counter];
                points[i].row = (int)pathVal[counter+1];
                counter=counter+2;
                count++;
            }
        }
        if (pathVal.length < 1000) {
            capacity=1000;
        } else {
            // add writes slot count + 1, so capacity stays below the null last slot.
            capacity=Math.min(pathVal.length, points.length - 2);
        }

    }


    /**
     * With count 0 the comparison is against slot 0, so the first point is stored unless it is
     * (-1,-1). Calling add(5,5) twice leaves count 1, and calls past capacity are dropped without
     * notice.
     */
    public void add(int c, int r) {
        if (count < capacity) {
            if (!(points[count].column == c && points[count].row == r)) {
                count++;
                points[count].column=c;
                points[count].row=r;
            }

        }
    }

}

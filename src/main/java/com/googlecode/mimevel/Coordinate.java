/*
 * Integer point, column (x) and row (y), both -1 until set; toLabel joins them with a comma.
 */
package com.googlecode.mimevel;

import com.pelsavia.tutorial.GameConfig;

public class Coordinate {
    int column =-1; //x
    int row =-1;    //y

    public Coordinate(){}

    public String toLabel(){
        return GameConfig.toText(column)+","+ GameConfig.toText(row);
    }
}

/*
 * Holds one gesture's name, id, running success ratio and the count of ratio updates that
 * RatioGesture_Lib applies to it.
 */
package com.googlecode.mimevel.model;

public class RatioGesture { // esta es una estructura del array

    public int id;
    public int num_veces;
    public float ratio;
    public String name;

    public RatioGesture( int id, int num_veces, float ratio, String name ) {
        this.id = id;
        this.num_veces = num_veces;
        this.ratio = ratio;
        this.name = name;
    }
}

/*
 * Looks up gestures by name in the first nine lists of an array of RatioGesture lists and keeps
 * each gesture's ratio as a running mean of the acierto values passed in. Both methods scan lists
 * 0 to 8 in order and stop at the first name match, so a gesture with the same name later in the
 * array is never reached.
 */
package com.googlecode.mimevel.model;

import java.util.ArrayList;

public class RatioGesture_Lib {

    public ArrayList<RatioGesture>[] ratio_gestures;

    public RatioGesture_Lib(  ArrayList<RatioGesture>[] ratio_gestures ) {
        this.ratio_gestures = ratio_gestures;
    }

    public RatioGesture get_ratio_gesture( String name ) {
        int pos = 0;
        int encontrado = 0;
        RatioGesture aux = null;

        // Only indexes 0 to 8 are searched, so the array must hold at least nine non-null lists.
        while ( ( pos < 9 ) && ( encontrado == 0 ) ) {
            for ( int i = 0; i < ratio_gestures[pos].size() && encontrado == 0; i++ ) {
                if ( ratio_gestures[pos].get( i ).name.equals( name ) ) {
                    encontrado = 1;
                    aux = ratio_gestures[pos].get( i );
                }
            }
            pos++;
        }

        // Null when no list holds the name.
        return aux;
    }

    public float update_ratio( String name, int acierto ) {
        float ratio_total = 1 ; // en caso de no encontrarse la palabra el ratio es 1 siempre
        int pos = 0;
        int encontrado = 0;

        while ( ( pos < 9 ) && ( encontrado == 0 ) ) {
            for ( int i = 0; i < ratio_gestures[pos].size() && encontrado == 0; i++ ) {
                if ( ratio_gestures[pos].get( i ).name.equals( name ) ) {
                    encontrado = 1;
                    ratio_gestures[pos].get( i ).num_veces++;
                    // Running mean, e.g. ratio 0.5 after 2 updates and acierto 1: num_veces
                    // becomes 3 and ratio becomes (0.5*2+1)/3 = 0.667.
                    ratio_gestures[pos]
                        .get( i ).ratio = ( ratio_gestures[pos].get( i
                        ).ratio * ( ratio_gestures[pos].get( i ).num_veces - 1 ) + acierto ) / ratio_gestures[pos].get(
                        i ).num_veces;
                    ratio_total = ratio_gestures[pos].get( i ).ratio;
                    String aux = "auxiliar su ratio es " + ratio_gestures[pos].get( i ).ratio;

                }
            }
            pos++;
        }

        return ratio_total;
    }

}

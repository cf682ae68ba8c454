/*
 * Three candidate display choices; nothing in the enum acts on them.
 */
package com.googlecode.mimevel;

public enum CandidateMode {

    NEVER, ONLY_SINGLE_VALUES, ALL_VALUES;


}

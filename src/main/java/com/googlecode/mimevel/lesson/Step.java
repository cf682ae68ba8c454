package com.googlecode.mimevel.lesson;

/**
 * A page of a tutorial lesson. GameConfig.lessonSteps holds them; nothing reads them yet.
 */
public class Step {
}

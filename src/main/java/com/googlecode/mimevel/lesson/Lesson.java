package com.googlecode.mimevel.lesson;

/**
 * A tutorial lesson. GameConfig.currentLesson holds one; nothing reads it yet.
 */
public class Lesson {
}

package com.googlecode.mimevel.lesson;

/**
 * The strategy tutorial being read: GameConfig.currentLesson holds it, and its page indexes
 * GameConfig.lessonSteps.
 */
public class Lesson {
	/** The page shown, 0 to 24. */
	public int page;

	public Lesson(int page) {
		this.page = page;
	}
}

package com.googlecode.mimevel;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * A digit key. It shows whether its digit is in the marked cell (or in the keypad selection), and
 * greys its digit once the digit stands in every region.
 */
public class KeypadToggleButton extends KeypadButton {
	private static final int OFF_COLOR = 0xFFE0E0E0;
	private static final int ON_COLOR = 0xFFFFB74D;

	public KeypadToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(OFF_COLOR);
	}

	/**
	 * 0 is off, any other state on.
	 */
	public void setChecked(int state) {
		setSelected(state != 0);
		setBackgroundColor(state != 0 ? ON_COLOR : OFF_COLOR);
	}

	public void setHighlighted(boolean highlighted) {
		setTextColor(highlighted ? Color.GRAY : Color.BLACK);
	}
}

package com.googlecode.mimevel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A key of the game keypad.
 */
public class KeypadButton extends Button {

	public KeypadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

package com.googlecode.mimevel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;

/**
 * A transparent overlay over the whole screen that marks the cell under the finger: a green ring
 * on a cell that can be changed, a grey one on a clue.
 */
public class FingertipView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private PointF centre;
	private boolean modifiable;

	public FingertipView(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
	}

	public void show(PointF centre, boolean modifiable) {
		this.centre = centre;
		this.modifiable = modifiable;
		invalidate();
	}

	public void hide() {
		centre = null;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (centre == null)
			return;
		paint.setColor(modifiable ? 0xC043A047 : Color.GRAY);
		canvas.drawCircle(centre.x, centre.y, 24 * getResources().getDisplayMetrics().density, paint);
	}
}

// Stand-in for the gauge library's SpeedView: a plain arc gauge for the speed last given to speedTo(float).
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SpeedView extends View {

    private static final float MAX_SPEED = 100f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float speed;

    public SpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(24f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(48f);
    }

    /** Moves the gauge to the given speed. */
    public void speedTo(float speed) {
        // Sets the speed at once and redraws, whereas the library's speedTo animates the needle to
        // the new speed.
        this.speed = speed;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight()) - 24f;
        RectF arc = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(arc, 135f, 270f, false, paint);
        paint.setColor(Color.rgb(0xFF, 0x9F, 0x00));
        canvas.drawArc(arc, 135f, 270f * Math.min(speed, MAX_SPEED) / MAX_SPEED, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        canvas.drawText(String.format("%.2f", speed), getWidth() / 2f, getHeight() / 2f, paint);
    }
}

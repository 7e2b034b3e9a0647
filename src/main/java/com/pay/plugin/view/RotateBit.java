/*
 * Draws the wait_mid bitmap as a spinning loading indicator: each draw rotates it a little further
 * and invalidates the view, so it keeps redrawing while shown.
 */
package com.pay.plugin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.pay.plugin.utils.Utils;

public class RotateBit extends View {
	private Bitmap bit;
	private int angle=0;
	private static final long SLEEP_MILLIS=5;
	private Matrix matr;
	private Context con;
	
	public RotateBit(Context context, AttributeSet attrs) {
		super(context, attrs);
		con=context;
		bit=BitmapFactory.decodeResource(getResources(),Utils.getDrawable(con, "wait_mid"));
		
		matr=new Matrix();
	}

	@Override
	public void draw(Canvas canvas){
		super.draw(canvas);
		
		int x=0;
		// x is an int, so half the width is truncated: a 48 px wide bitmap gives x=24, and it is
		// drawn 24 px right and 10 px down.
		x+=bit.getWidth()/2.0f;
		matr.setTranslate(x, 10);
		// Turns 2 degrees per frame about the bitmap's centre; angle%360 keeps the angle in 0..359.
		matr.preRotate(angle%360,bit.getWidth()/2.0f, bit.getHeight()/2.0f);
		canvas.drawBitmap(bit,matr,null);
		angle+=2;
		try {
			Thread.sleep(SLEEP_MILLIS);
		} catch (InterruptedException e) {
			Log.e("RotateBit",e.getMessage());
		}
		// Invalidating after the short sleep schedules the next frame, which is what drives the
		// animation.
		invalidate();
		
	}
}

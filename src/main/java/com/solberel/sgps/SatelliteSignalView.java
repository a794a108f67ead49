/*
 * Custom view that draws one signal bar per satellite. Each onDraw passes its arrays to the
 * attached source's calculate and takes the returned count as the number of entries. It then draws
 * a background, a baseline with four guide lines, and a bar with value and PRN labels for each
 * positive PRN. Without a source, the last fetched data is drawn again.
 */
package com.solberel.sgps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SatelliteSignalView extends View
{

	private Paint gridPaint;
	private Paint thinGridPaint;
	private Paint fillPaint;
	private Paint highlightPaint;
	private Paint strokePaint;
	private Paint borderPaint;
	private Paint textPaint;
	private Paint backgroundPaint;
	private ScanCalculator satelliteSource;
	private int satelliteCount;
	/**
	 * Buffers sized for 352 entries; usedMask holds 11 × 32 = 352 bits, one for each PRN from 1 to
	 * 352.
	 */
	private int prns[];
	private float snrs[];
	private int usedMask[];

	public SatelliteSignalView(Context context)
	{
		this(context, null);
	}

	public SatelliteSignalView(Context context, AttributeSet attributeset)
	{
		this(context, attributeset, 0);
	}

	public SatelliteSignalView(Context context, AttributeSet attributeset, int i)
	{
		super(context, attributeset, i);
		gridPaint = null;
		thinGridPaint = null;
		fillPaint = null;
		highlightPaint = null;
		strokePaint = null;
		borderPaint = null;
		textPaint = null;
		backgroundPaint = null;
		satelliteSource = null;
		satelliteCount = 0;
		prns = new int[352];
		snrs = new float[352];
		usedMask = new int[11];
		// Paints are built only when resources are available; the stroke, highlight and thin-grid
		// paints copy a base paint and then change one property.
		Resources resources = getResources();
		if(resources != null)
		{
			gridPaint = new Paint();
			gridPaint.setColor(resources.getColor(0x7f060002));
			gridPaint.setAntiAlias(true);
			gridPaint.setStyle(android.graphics.Paint.Style.STROKE);
			gridPaint.setStrokeWidth(1.0F);
			thinGridPaint = new Paint(gridPaint);
			thinGridPaint.setStrokeWidth(0.5F);
			fillPaint = new Paint();
			fillPaint.setColor(resources.getColor(0x7f060003));
			fillPaint.setAntiAlias(true);
			fillPaint.setStyle(android.graphics.Paint.Style.FILL);
			fillPaint.setStrokeWidth(1.0F);
			highlightPaint = new Paint(fillPaint);
			highlightPaint.setColor(resources.getColor(0x7f060004));
			strokePaint = new Paint(fillPaint);
			strokePaint.setStyle(android.graphics.Paint.Style.STROKE);
			borderPaint = new Paint();
			borderPaint.setColor(resources.getColor(0x7f060005));
			borderPaint.setAntiAlias(true);
			borderPaint.setStyle(android.graphics.Paint.Style.STROKE);
			borderPaint.setStrokeWidth(1.0F);
			textPaint = new Paint();
			textPaint.setColor(resources.getColor(0x7f060009));
			textPaint.setTextSize(10F);
			textPaint.setTextAlign(android.graphics.Paint.Align.CENTER);
			backgroundPaint = new Paint();
			backgroundPaint.setColor(resources.getColor(0x7f060006));
		}
	}

	public void setSatelliteSource(ScanCalculator satellitesource)
	{
		satelliteSource = satellitesource;
	}

	// A non-positive PRN asks whether any satellite is marked as used at all
	private boolean isPrnUsed(int i)
	{
		if(i <= 0)
		{
			for(int mask : usedMask)
				if(mask != 0)
					return true;
			return false;
		}
		// PRN n maps to bit (n - 1) % 32 of word (n - 1) / 32, so PRN 1 is bit 0 of word 0 and PRN
		// 33 is bit 0 of word 1.
		return (usedMask[(i - 1) / 32] & 1 << (i - 1) % 32) != 0;
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int i = getWidth();
		int j = getHeight();
		// The bottom fifth of the height is kept for labels. The baseline sits 5 px below that
		// fifth, and 100 SNR units span four fifths. Example: a height of 200 gives a baseline at
		// 165 and 1.6 px per unit, so the 100 line is at y 5.
		float f = (float)Math.floor(j / 5.0);
		float f1 = ((float)j - f) + 5F;
		float f2 = (4F * f) / 100F;
		
		if(satelliteSource != null)
		{
			satelliteCount = satelliteSource.calculate(prns, snrs, null, null, 0, 0, usedMask);
			// Negative SNRs are clamped to 0, so no bar extends below the baseline.
			for(int l = 0; l < satelliteCount; l++)
				if(snrs[l] < 0.0F)
					snrs[l] = 0.0F;

		}
		int i1;
		// Rounds the slot count up to 15, 20, 25, 30 or 32 so bar width changes in steps; above
		// 32, each satellite gets its own slot. Example: 18 satellites use 20 slots.
		if(satelliteCount > 32)
			i1 = satelliteCount;
		else if(satelliteCount > 30)
			i1 = 32;
		else if(satelliteCount > 25)
			i1 = 30;
		else if(satelliteCount > 20)
			i1 = 25;
		else if(satelliteCount > 15)
			i1 = 20;
		else
			i1 = 15;
		// Each slot is the width divided by the slot count, rounded down. A bar takes 75% of its
		// slot, and f6 centres the row of slots. Example: a width of 320 with 20 slots gives 16 px
		// slots, 12 px bars and a 4 px gap.
		float f3 = (float)Math.floor(i / i1);
		float f4 = (f3 / 100F) * 75F;
		float f5 = f3 - f4;
		float f6 = (i - i1 * f3) / 2.0F;
		canvas.drawPaint(backgroundPaint);
		canvas.drawLine(0.0F, f1, i, f1, gridPaint);
		float f7 = f1 - 100F * f2;
		canvas.drawLine(0.0F, f7, getWidth(), f7, thinGridPaint);
		float f8 = f1 - 50F * f2;
		canvas.drawLine(0.0F, f8, getWidth(), f8, thinGridPaint);
		float f9 = f1 - 25F * f2;
		canvas.drawLine(0.0F, f9, getWidth(), f9, thinGridPaint);
		float f10 = f1 - 75F * f2;
		canvas.drawLine(0.0F, f10, getWidth(), f10, thinGridPaint);
		int k1 = 0;
		// Only positive PRNs are drawn, and k1 counts the bars drawn, so skipped entries leave no
		// empty slot.
		for(int k = 0; k < satelliteCount; k++)
		{
			if(prns[k] <= 0)
				continue;
			float f11 = (k1 * f3 + f6) + f5 / 2.0F;
			float f12 = f1 - snrs[k] * f2;
			float f13 = f11 + f4;
			float f14 = f11 + f4 / 2.0F;
			// When no bit is set in the mask, every bar is drawn as an outline. Otherwise, bars
			// for PRNs marked used are filled, and the rest use the highlight colour.
			if(!isPrnUsed(0))
				canvas.drawRect(f11, f12, f13, f1, strokePaint);
			else
			if(isPrnUsed(prns[k]))
				canvas.drawRect(f11, f12, f13, f1, fillPaint);
			else
			{
				canvas.drawRect(f11, f12, f13, f1, highlightPaint);
			}
			// The border is drawn over every bar whatever its style; the SNR is printed above the
			// bar and the PRN below the baseline.
			canvas.drawRect(f11, f12, f13, f1, borderPaint);
			canvas.drawText(String.format("%2.0f", new Object[] {
				Float.valueOf(snrs[k])
			}), f14, f12 - f5, textPaint);
			canvas.drawText(Integer.toString(prns[k]), f14, 8F + f1 + f5, textPaint);
			k1++;
		}

	}

}

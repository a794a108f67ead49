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

	public SatelliteSignalView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public SatelliteSignalView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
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
	private boolean isPrnUsed(int prn)
	{
		if(prn <= 0)
		{
			for(int mask : usedMask)
				if(mask != 0)
					return true;
			return false;
		}
		// PRN n maps to bit (n - 1) % 32 of word (n - 1) / 32, so PRN 1 is bit 0 of word 0 and PRN
		// 33 is bit 0 of word 1.
		return (usedMask[(prn - 1) / 32] & 1 << (prn - 1) % 32) != 0;
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// The bottom fifth of the height is kept for labels. The baseline sits 5 px below that
		// fifth, and 100 SNR units span four fifths. Example: a height of 200 gives a baseline at
		// 165 and 1.6 px per unit, so the 100 line is at y 5.
		float labelHeight = (float)Math.floor(height / 5.0);
		float baseline = (height - labelHeight) + 5F;
		float unitHeight = (4F * labelHeight) / 100F;
		
		if(satelliteSource != null)
		{
			satelliteCount = satelliteSource.calculate(prns, snrs, null, null, 0, 0, usedMask);
			// Negative SNRs are clamped to 0, so no bar extends below the baseline.
			for(int l = 0; l < satelliteCount; l++)
				if(snrs[l] < 0.0F)
					snrs[l] = 0.0F;

		}
		int slots;
		// Rounds the slot count up to 15, 20, 25, 30 or 32 so bar width changes in steps; above
		// 32, each satellite gets its own slot. Example: 18 satellites use 20 slots.
		if(satelliteCount > 32)
			slots = satelliteCount;
		else if(satelliteCount > 30)
			slots = 32;
		else if(satelliteCount > 25)
			slots = 30;
		else if(satelliteCount > 20)
			slots = 25;
		else if(satelliteCount > 15)
			slots = 20;
		else
			slots = 15;
		// Each slot is the width divided by the slot count, rounded down. A bar takes 75% of its
		// slot, and offset centres the row of slots. Example: a width of 320 with 20 slots gives 16
		// px slots, 12 px bars and a 4 px gap.
		float slotWidth = (float)Math.floor(width / slots);
		float barWidth = (slotWidth / 100F) * 75F;
		float gap = slotWidth - barWidth;
		float offset = (width - slots * slotWidth) / 2.0F;
		canvas.drawPaint(backgroundPaint);
		canvas.drawLine(0.0F, baseline, width, baseline, gridPaint);
		float y100 = baseline - 100F * unitHeight;
		canvas.drawLine(0.0F, y100, getWidth(), y100, thinGridPaint);
		float y50 = baseline - 50F * unitHeight;
		canvas.drawLine(0.0F, y50, getWidth(), y50, thinGridPaint);
		float y25 = baseline - 25F * unitHeight;
		canvas.drawLine(0.0F, y25, getWidth(), y25, thinGridPaint);
		float y75 = baseline - 75F * unitHeight;
		canvas.drawLine(0.0F, y75, getWidth(), y75, thinGridPaint);
		int drawn = 0;
		// Only positive PRNs are drawn, and drawn counts the bars so far, so skipped entries leave
		// no empty slot.
		for(int k = 0; k < satelliteCount; k++)
		{
			if(prns[k] <= 0)
				continue;
			float left = (drawn * slotWidth + offset) + gap / 2.0F;
			float top = baseline - snrs[k] * unitHeight;
			float right = left + barWidth;
			float centerX = left + barWidth / 2.0F;
			// When no bit is set in the mask, every bar is drawn as an outline. Otherwise, bars
			// for PRNs marked used are filled, and the rest use the highlight colour.
			if(!isPrnUsed(0))
				canvas.drawRect(left, top, right, baseline, strokePaint);
			else
			if(isPrnUsed(prns[k]))
				canvas.drawRect(left, top, right, baseline, fillPaint);
			else
			{
				canvas.drawRect(left, top, right, baseline, highlightPaint);
			}
			// The border is drawn over every bar whatever its style; the SNR is printed above the
			// bar and the PRN below the baseline.
			canvas.drawRect(left, top, right, baseline, borderPaint);
			canvas.drawText(String.format("%2.0f", snrs[k]), centerX, top - gap, textPaint);
			canvas.drawText(Integer.toString(prns[k]), centerX, 8F + baseline + gap, textPaint);
			drawn++;
		}

	}

}

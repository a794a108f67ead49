/*
 * Custom view that plots a series of doubles as points joined by curves or straight segments over
 * a grid. setData supplies the values, x labels, a maximum and a step, and onSizeChanged fixes the
 * layout once. onDraw draws the horizontal grid, then the vertical grid, which also fills the x
 * positions that computePoints reads. The value axis starts at a fixed 50, so 50 sits on the
 * bottom line and maxValue on the top line.
 */
package com.solberel.sgps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;

class LineGraphicView extends View
{

	enum Linestyle
	{

		Line, Curve
	}

	private Context context;
	private Resources resources;
	private DisplayMetrics metrics;
	private Paint paint;
	private int viewHeight;
	/**
	 * Plot height in pixels between the top margin and the bottom grid line; 0 means it has not
	 * been computed yet.
	 */
	private int graphHeight;
	private boolean firstLayout;
	private int viewWidth;
	private int leftMargin;
	private int rightMargin;
	private int topMargin;
	private int bottomMargin;
	private Linestyle lineStyle;
	private int maxValue;
	private int divisions;
	/**
	 * Pixel x of each of the 61 vertical slots, rebuilt on every draw; value index i is placed at
	 * slot i.
	 */
	private ArrayList<Integer> xPositions;
	private Point points[];
	private ArrayList<Double> values;
	private ArrayList<String> labels;
	private int scale;

	public LineGraphicView(Context context)
	{
		this(context, null);
	}

	public LineGraphicView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		lineStyle = Linestyle.Curve;
		graphHeight = 0;
		firstLayout = true;
		topMargin = 40;
		bottomMargin = 20;
		xPositions = new ArrayList<>();
		this.context = context;
		init();
	}

	private void init()
	{
		resources = context.getResources();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		metrics = new DisplayMetrics();
		((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// Sizes are captured only on the first size change, so later resizes keep the first width,
		// height and margins. Example: a height of 400 gives graphHeight 400 - 20 - 100 = 280.
		if(firstLayout)
		{
			viewHeight = getHeight();
			viewWidth = getWidth();
			if(graphHeight == 0)
				graphHeight = (viewHeight - bottomMargin) - 100;
			leftMargin = dpToPx(30F);
			rightMargin = dpToPx(10F);
			firstLayout = false;
		}
	}

	protected void onDraw(Canvas canvas)
	{
		// The vertical grid must be drawn before computePoints, because it refills xPositions,
		// which supplies each point's x.
		drawHorizontalGrid(canvas);
		drawVerticalGrid(canvas);
		points = computePoints();
		if(lineStyle == Linestyle.Curve)
			drawCurve(canvas);
		else
			drawStraightLines(canvas);
		paint.setStyle(android.graphics.Paint.Style.FILL);
		for(int i = 0; i < points.length; i++)
			canvas.drawCircle(points[i].x, points[i].y, 3F, paint);

	}

	private void drawHorizontalGrid(Canvas canvas)
	{
		for(int i = 0; i < divisions + 1; i++)
		{
			// Each line sits at the height of its labelled value, scale apart, working up from the
			// bottom, and the width is rounded down to 60 equal steps so that lines end on the last
			// vertical line. Example: maxValue 100 and scale 10 give 5 divisions labelled 50 to 100,
			// spaced 56 px apart when graphHeight is 280.
			canvas.drawLine(leftMargin, graphHeight - graphHeight * scale * i / (maxValue - 50) + topMargin, leftMargin + ((viewWidth - leftMargin - rightMargin) / 60) * 60, graphHeight - graphHeight * scale * i / (maxValue - 50) + topMargin, paint);
			drawLabel(String.valueOf(scale * i + 50), leftMargin / 2 - 15, graphHeight - graphHeight * scale * i / (maxValue - 50) + topMargin, canvas);
		}

	}

	private void drawVerticalGrid(Canvas canvas)
	{
		xPositions.clear();
		// 61 slots split the plot width into 60 integer steps. Every tenth slot gets a line and a
		// label, so labels needs entries 0 to 6.
		for(int i = 0; i < 61; i++)
		{
			xPositions.add(leftMargin + ((viewWidth - leftMargin - rightMargin) / 60) * i);
			if(i % 10 == 0)
			{
				canvas.drawLine(leftMargin + ((viewWidth - leftMargin - rightMargin) / 60) * i, topMargin, leftMargin + ((viewWidth - leftMargin - rightMargin) / 60) * i, graphHeight + topMargin, paint);
				drawLabel(labels.get(i / 10), (leftMargin + ((viewWidth - leftMargin - rightMargin)/60) * i) - 5, graphHeight + topMargin + 22, canvas);
			}
		}
	}

	private void drawCurve(Canvas canvas)
	{
		for(int i = 0; i < -1 + points.length; i++)
		{
			Point start = points[i];
			Point end = points[i + 1];
			// Both control points share the segment's middle x and take the y of the nearer
			// endpoint, so each segment leaves and enters its points horizontally and forms an
			// S-shaped join.
			int midX = (start.x + end.x) / 2;
			Point control1 = new Point();
			control1.y = start.y;
			control1.x = midX;
			Point control2 = new Point();
			control2.y = end.y;
			control2.x = midX;
			android.graphics.Path path = new android.graphics.Path();
			path.moveTo(start.x, start.y);
			path.cubicTo(control1.x, control1.y, control2.x, control2.y, end.x, end.y);
			canvas.drawPath(path, paint);
		}
	}

	private void drawStraightLines(Canvas canvas)
	{
		for(int i = 0; i < -1 + points.length; i++)
		{
			Point start = points[i];
			Point end = points[i + 1];
			canvas.drawLine(start.x, start.y, end.x, end.y, paint);
		}

	}

	/**
	 * Returns the same 50 that the grid labels and the value mapping use as the bottom of the
	 * axis.
	 */
	public int getBaseValue()
	{
		return 50;
	}

	private void drawLabel(String text, int x, int y, Canvas canvas)
	{
		Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setTextSize(dpToPx(12F));
		labelPaint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(text, x, y, labelPaint);
	}

	private Point[] computePoints()
	{
		Point result[] = new Point[values.size()];
		for(int i = 0; i < values.size(); i++)
		{
			// Maps a value linearly from [50, maxValue] onto [graphHeight, 0], then shifts it down
			// by topMargin. Example: graphHeight 280 and maxValue 100 turn 75 into 140, drawn at y
			// 180.
			int y = graphHeight - (int)(graphHeight * ((values.get(i) - 50.0) / (maxValue - 50)));
			result[i] = new Point(xPositions.get(i), y + topMargin);
		}

		return result;
	}

	public void setData(ArrayList<Double> yValues, ArrayList<String> xLabels, int max, int step)
	{
		maxValue = max;
		scale = step;
		points = new Point[yValues.size()];
		labels = xLabels;
		values = yValues;
		// Counts grid steps of size scale between 50 and the maximum; integer division drops any
		// remainder, so (95 - 50) / 10 gives 4.
		divisions = (max - 50) / step;
	}

	private int dpToPx(float dp)
	{
		// Converts dp to pixels, rounded to the nearest pixel; at density 2.0, 30 dp gives 60 px.
		return (int)((dp * metrics.density) + 0.5F);
	}
}

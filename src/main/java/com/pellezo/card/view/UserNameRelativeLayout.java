/*
 * RelativeLayout that lays its children out itself when their measured widths do not fit. It packs
 * each child after the first against the right edge, right to left, and gives the first child
 * whatever width remains, so the first child is the one cut short. Every child is centred
 * vertically in that case.
 */
package com.pellezo.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.pellezo.card.tool.Tool;

public class UserNameRelativeLayout extends RelativeLayout
{

	public UserNameRelativeLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public UserNameRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public UserNameRelativeLayout(Context context)
	{
		super(context);
	}

	/**
	 * Left to the default RelativeLayout layout when the children's measured widths add up to less
	 * than the layout's own width (r - l).
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		final int childCount = this.getChildCount();
		int totalwidth = 0;
		for (int i = 0; i < childCount; i++)
		{
			View childView = this.getChildAt(i);
			totalwidth = totalwidth + childView.getMeasuredWidth();
		}
		if (totalwidth < r - l)
		{
			super.onLayout(changed, l, t, r, b);
		}
		else
		{
			// From here b is the layout's height, and coordinates are relative to this view.
			b = b - t;
			int currentwidth = r - l;
			int space = Tool.dip2px(getContext(), 5);
			// Lay out from the right; the first child takes whatever width is left
			for (int i = childCount - 1; i >= 0; i--)
			{
				View childView = this.getChildAt(i);
				int measureHeight = childView.getMeasuredHeight();
				// Vertical centring: with height 40 and a child 20 tall, the offset is 10 and the
				// child spans 10 to 30.
				int heigtsapce = 0;
				if (b > measureHeight)
					heigtsapce = (b - measureHeight) / 2;
				int measuredWidth = childView.getMeasuredWidth();
				if (i == 0)
				{
					// With 120 px left and a measured width of 200, the first child is laid out
					// from 0 to 120.
					if (currentwidth > measuredWidth)
						childView.layout(0, heigtsapce, measuredWidth, b - heigtsapce);
					else
						childView.layout(0, heigtsapce, currentwidth, b - heigtsapce);
				}
				else
				{
					// The 5dp space is added to the child's own bounds, so each child's box grows
					// by it toward the left.
					measuredWidth = measuredWidth + space;
					if (currentwidth - measuredWidth > 0)
						childView.layout(currentwidth - measuredWidth, heigtsapce, currentwidth, b - heigtsapce);
					else
						childView.layout(0, heigtsapce, currentwidth, b - heigtsapce);
					// This can go to zero or below, after which the remaining children are laid
					// out from 0 to that value.
					currentwidth = currentwidth - measuredWidth;
				}
			}
		}

	}
}

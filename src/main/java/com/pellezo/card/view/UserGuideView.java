/*
 * Inflates a guide layout into itself, and show(step) then sets which of five guide panels, and
 * the line above each, are visible for steps 0 to 5. Each step hides the panels before it and
 * shows the line over the current panel. The panels after it stay visible with their lines hidden.
 * The pattern depends on the stored "loginMode" preference: when it is "5", the fifth panel is
 * never shown, otherwise it appears from step 1 on. Every constructor calls onCreate, so the views
 * exist before show can be called.
 */
package com.pellezo.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pellezo.card.R;
import com.pellezo.card.app.PreferenceWrapper;

public class UserGuideView extends FrameLayout
{
	/**
	 * The five guide panels, in step order.
	 */
	private View guide_main1, guide_main2, guide_main3, guide_main4, guide_main5;
	/**
	 * One line view per panel; show sets a line only while its panel is visible, and never sets
	 * the first one.
	 */
	private View guide_line1_shang, guide_line2_shang, guide_line3_shang, guide_line4_shang, guide_line5_shang;

	public UserGuideView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		onCreate();
	}

	public UserGuideView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		onCreate();
	}

	public UserGuideView(Context context)
	{
		super(context);
		onCreate();
	}

	private void onCreate()
	{
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as root attaches the inflated layout directly as a child, so the
		// findViewById calls below search it.
		inflater.inflate(R.layout.guide_itme, this);
		guide_main1 = findViewById(R.id.guide_main1);
		guide_main2 = findViewById(R.id.guide_main2);
		guide_main3 = findViewById(R.id.guide_main3);
		guide_main4 = findViewById(R.id.guide_main4);
		guide_main5 = findViewById(R.id.guide_main5);
		guide_line1_shang = findViewById(R.id.guide_line1_shang);
		guide_line2_shang = findViewById(R.id.guide_line2_shang);
		guide_line3_shang = findViewById(R.id.guide_line3_shang);
		guide_line4_shang = findViewById(R.id.guide_line4_shang);
		guide_line5_shang = findViewById(R.id.guide_line5_shang);
	}

	/**
	 * Values outside 0 to 5 match no case and leave visibility unchanged.
	 */
	public void show(int number)
	{
		switch (number)
		{
			case 0:
				// The preference is read on every case with default "0", so a missing value takes
				// the else branch.
				if (PreferenceWrapper.get("loginMode", "0").equals("5"))
				{
					// Mode "5", step 0: panels 1 to 4 are shown together, with only the first
					// panel's line left as the layout set it.
					guide_main1.setVisibility(View.VISIBLE);
					guide_main2.setVisibility(View.VISIBLE);
					guide_line2_shang.setVisibility(View.GONE);
					guide_main3.setVisibility(View.VISIBLE);
					guide_line3_shang.setVisibility(View.GONE);
					guide_main4.setVisibility(View.VISIBLE);
					guide_line4_shang.setVisibility(View.GONE);
					guide_main5.setVisibility(View.GONE);
				}
				else
				{
					// Otherwise step 0 shows only the first panel.
					guide_main1.setVisibility(View.VISIBLE);
					guide_main2.setVisibility(View.GONE);
					guide_main3.setVisibility(View.GONE);
					guide_main4.setVisibility(View.GONE);
					guide_main5.setVisibility(View.GONE);
				}
				break;
			case 1:
				// Step 1: both modes show panels 2 to 4 with the line over panel 2; the only
				// difference is that panel 5 is shown, line hidden, outside mode "5".
				if (PreferenceWrapper.get("loginMode", "0").equals("5"))
				{
					guide_main1.setVisibility(View.GONE);
					guide_main2.setVisibility(View.VISIBLE);
					guide_line2_shang.setVisibility(View.VISIBLE);
					guide_main3.setVisibility(View.VISIBLE);
					guide_line3_shang.setVisibility(View.GONE);
					guide_main4.setVisibility(View.VISIBLE);
					guide_line4_shang.setVisibility(View.GONE);
					guide_main5.setVisibility(View.GONE);
				}
				else
				{
					guide_main1.setVisibility(View.GONE);
					guide_main2.setVisibility(View.VISIBLE);
					guide_line2_shang.setVisibility(View.VISIBLE);
					guide_main3.setVisibility(View.VISIBLE);
					guide_line3_shang.setVisibility(View.GONE);
					guide_main4.setVisibility(View.VISIBLE);
					guide_line4_shang.setVisibility(View.GONE);
					guide_main5.setVisibility(View.VISIBLE);
					guide_line5_shang.setVisibility(View.GONE);
				}
				break;
			case 2:
				if (PreferenceWrapper.get("loginMode", "0").equals("5"))
				{
					guide_main1.setVisibility(View.GONE);
					guide_main2.setVisibility(View.GONE);
					guide_main3.setVisibility(View.VISIBLE);
					guide_line3_shang.setVisibility(View.VISIBLE);
					guide_main4.setVisibility(View.VISIBLE);
					guide_line4_shang.setVisibility(View.GONE);
					guide_main5.setVisibility(View.GONE);
				}
				else
				{
					guide_main1.setVisibility(View.GONE);
					guide_main2.setVisibility(View.GONE);
					guide_main3.setVisibility(View.VISIBLE);
					guide_line3_shang.setVisibility(View.VISIBLE);
					guide_main4.setVisibility(View.VISIBLE);
					guide_line4_shang.setVisibility(View.GONE);
					guide_main5.setVisibility(View.VISIBLE);
					guide_line5_shang.setVisibility(View.GONE);
				}
				break;
			case 3:
				if (PreferenceWrapper.get("loginMode", "0").equals("5"))
				{
					guide_main1.setVisibility(View.GONE);
					guide_main2.setVisibility(View.GONE);
					guide_main3.setVisibility(View.GONE);
					guide_main4.setVisibility(View.VISIBLE);
					guide_line4_shang.setVisibility(View.VISIBLE);
					guide_main5.setVisibility(View.GONE);
				}
				else
				{
					guide_main1.setVisibility(View.GONE);
					guide_main2.setVisibility(View.GONE);
					guide_main3.setVisibility(View.GONE);
					guide_main4.setVisibility(View.VISIBLE);
					guide_line4_shang.setVisibility(View.VISIBLE);
					guide_main5.setVisibility(View.VISIBLE);
					guide_line5_shang.setVisibility(View.GONE);
				}
				break;
			case 4:
				// In mode "5", step 4 hides every panel, just as step 5 does, because panel 5 is
				// not used in that mode.
				if (PreferenceWrapper.get("loginMode", "0").equals("5"))
				{
					guide_main1.setVisibility(View.GONE);
					guide_main2.setVisibility(View.GONE);
					guide_main3.setVisibility(View.GONE);
					guide_main4.setVisibility(View.GONE);
					guide_main5.setVisibility(View.GONE);
				}
				else
				{
					guide_main1.setVisibility(View.GONE);
					guide_main2.setVisibility(View.GONE);
					guide_main3.setVisibility(View.GONE);
					guide_main4.setVisibility(View.GONE);
					guide_main5.setVisibility(View.VISIBLE);
					guide_line5_shang.setVisibility(View.VISIBLE);
				}
				break;
			// Step 5 hides all five panels without reading the preference.
			case 5:
				guide_main1.setVisibility(View.GONE);
				guide_main2.setVisibility(View.GONE);
				guide_main3.setVisibility(View.GONE);
				guide_main4.setVisibility(View.GONE);
				guide_main5.setVisibility(View.GONE);
				break;
		}
	}
}

/*
 * setState must be called to give the button its title and icons; the constructor only sets a
 * blank button drawable.
 */
package com.l99.wwere.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.widget.RadioButton;

/**
 * One button of a bottom tab bar (a RadioGroup, which manages only RadioButtons): its title under
 * an icon, the on icon while checked and the off icon otherwise, with no radio circle.
 */
public class TabBarButton extends RadioButton {

	/**
	 * Icon edge in dip, shrunk to fit buttons smaller than that.
	 */
	private static final int ICON_DIP = 32;

	public TabBarButton(Context context) {
		super(context);
		setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * width and height are the button's size in pixels, density the screen's.
	 */
	public void setState(String title, int onIcon, int offIcon, int width, int height, float density) {
		setText(title);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

		// Four dip, rounded to pixels: at density 1.5 this gives 6.
		int padding = (int) (4 * density + 0.5f);
		// Example: at density 1.5, an 80×100-pixel button compares 48 from ICON_DIP with min(80,
		// 50) − 6 = 44, so the icon is 44.
		int size = Math.min((int) (ICON_DIP * density + 0.5f), Math.min(width, height / 2) - padding);
		// A button too small for any icon still gets a 1-pixel one.
		if (size < 1) {
			size = 1;
		}

		StateListDrawable icon = new StateListDrawable();
		icon.addState(new int[] { android.R.attr.state_checked }, sized(onIcon, size));
		// A state with no conditions matches everything, so it must come after the checked state.
		icon.addState(new int[] {}, sized(offIcon, size));
		icon.setBounds(0, 0, size, size);

		setPadding(0, padding, 0, padding);
		setCompoundDrawablePadding(padding / 2);
		// setCompoundDrawables uses the bounds set above rather than the drawable's intrinsic
		// size.
		setCompoundDrawables(null, icon, null, null);
	}

	private Drawable sized(int resid, int size) {
		Drawable drawable = getResources().getDrawable(resid);
		drawable.setBounds(0, 0, size, size);
		return drawable;
	}
}

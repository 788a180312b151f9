/*
 * Links a row of bottom buttons to the pages of a ViewFlipper so that at most one button is
 * highlighted and its page is shown. selectButton is the entry point. It picks a slide direction
 * by comparing the new index with the old one, shows the button's page and highlights that button
 * alone. A repeat tap, an index outside the array or a button with a negative page instead closes
 * everything through resetButtons. Closing posts hideTask on the flipper and opening removes it,
 * so a reopen within 500 ms keeps the flipper visible. selectedIndex is -1 while nothing is open.
 */
package com.evlalix.fotocollage.activities;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.asterplay.photocollage.R;

import util.LogUtil;

public class BottomButtonController {

	private static final String TAG = "z";
	private final FotoBottomButton[] buttons;

	private final ViewFlipper flipper;
	/**
	 * Index into buttons of the open button, or -1 while the panel is closed.
	 */
	private int selectedIndex;
	private final Animation slideInLeft;
	private final Animation slideOutLeft;
	private final Animation slideInRight;
	private final Animation slideOutRight;
	/**
	 * A single Runnable instance, so removeCallbacks in selectButton cancels exactly the task that
	 * resetButtons posted.
	 */
	private final Runnable hideTask = this::hideFlipper;


	/**
	 * Back to child 0 with every button unhighlighted. The flipper is hidden 500 ms later, after
	 * the out animation has time to play, unless a page opens before then.
	 */
	private void resetButtons() {
		flipper.setInAnimation(slideInRight);
		flipper.setOutAnimation(slideOutLeft);
		flipper.setDisplayedChild(0);
		for (FotoBottomButton bottomButton : buttons) {
			bottomButton.reset();
		}
		flipper.postDelayed(hideTask, 500);
		selectedIndex = -1;
	}

	public BottomButtonController(Context context, FotoBottomButton[] buttons, ViewFlipper flipper) {
		// Animations are loaded with the application context rather than the caller's context.
		Context appContext = context.getApplicationContext();
		this.buttons = buttons;
		this.flipper = flipper;
		this.selectedIndex = -1;

		slideInLeft = AnimationUtils.loadAnimation(appContext, R.anim.slide_in_left);
		slideOutLeft = AnimationUtils.loadAnimation(appContext, R.anim.slide_out_left);
		slideInRight = AnimationUtils.loadAnimation(appContext, R.anim.slide_in_right);
		slideOutRight = AnimationUtils.loadAnimation(appContext, R.anim.slide_out_right);

		this.flipper.setDisplayedChild(0);

	}

	private void hideFlipper() {
		flipper.setVisibility(View.INVISIBLE);
	}

	public FotoBottomButton getButton(int index) {
		if(index >= buttons.length)
			return null;
		return buttons[index];
	}

	/**
	 * Returns -1 for an index outside the buttons array, otherwise that button's own flipper page.
	 */
	public int getFlipperIndex(int index){
		if (index<0 || index >= buttons.length)
			return -1;
		return buttons[index].getFlipperIndex();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * A tap on the selected button closes the panel, a tap on any other opens its page. An
	 * out-of-range index, such as 10, closes the panel and returns -1.
	 */
	public int selectButton(int index) {
		if(index<0 || index>=buttons.length) {
			resetButtons();
			return selectedIndex;
		}

		int flipperIndex = buttons[index].getFlipperIndex();
		int oldDisplayIndex = flipper.getDisplayedChild();
		LogUtil.v(0, TAG,  "setClick index "+ index+" old display index "+oldDisplayIndex+" flipperindex "+ flipperIndex);
		// first show what user selected
		if(flipperIndex>=0 && index!=selectedIndex) {
			flipper.removeCallbacks(hideTask);
			flipper.setVisibility(ViewFlipper.VISIBLE);
			// A higher index slides the new page in from the right. For example, going from -1
			// (closed) to 2 slides right, while going from 3 to 1 slides left.
			if(index>selectedIndex)
			{
				flipper.setInAnimation(slideInRight);
				flipper.setOutAnimation(slideOutLeft);
			}
			else
			{
				flipper.setInAnimation(slideInLeft);
				flipper.setOutAnimation(slideOutRight);
			}
			flipper.setDisplayedChild(flipperIndex);

			// After this loop, exactly one button is highlighted.
			for (int i = 0; i < buttons.length; ++i) {
				if (i == index)
					buttons[i].highlight();
				else
					buttons[i].reset();
			}
			selectedIndex = index;
		}
		else {
			resetButtons();
		}
		return selectedIndex;
	}
}

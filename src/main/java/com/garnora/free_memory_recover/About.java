/*
 * Shows the about screen. onCreate binds the views and lays out image and text side by side in
 * landscape or stacked in portrait. onResume applies the skin colours chosen in preferences and
 * gives the flipper its slide-and-fade animations. Back finishes with RESULT_OK.
 */
package com.garnora.free_memory_recover;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnora.common.ViewFlipperFix;

public class About extends Activity {
	private ViewFlipperFix flipper;
	private LinearLayout aboutLayout, imgTextLayout;
	private TextView appTitle, companyName, nameView, description1, description2;
	private ImageView aboutImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		setContentView(R.layout.about);
		aboutLayout = (LinearLayout) findViewById(R.id.AboutLayout);
		imgTextLayout = (LinearLayout) findViewById(R.id.ImgTextLayout);
		flipper = (ViewFlipperFix) findViewById(R.id.flipper);
		aboutImage    = (ImageView) findViewById(R.id.AboutImageView);
		appTitle    = (TextView) findViewById(R.id.AppTitleTextView);
		companyName = (TextView) findViewById(R.id.CompanyNameTextView);
		nameView    = (TextView) findViewById(R.id.NameTextView);
		description1    = (TextView) findViewById(R.id.Description1);
		description2    = (TextView) findViewById(R.id.Description2);

		 // convert scaled units to pixels
	    int padding1 = (int) (32 * metrics.scaledDensity + 0.5);
	    // With scaledDensity 1.5, padding1 is (int) 48.5 = 48, padding2 is 24 and padding3 is 12;
	    // adding 0.5 before the cast rounds to the nearest pixel.
	    int padding2 = (int) (16 * metrics.scaledDensity + 0.5);
	    int padding3 = (int) (8 * metrics.scaledDensity + 0.5);
		
		// Landscape puts the image left of the text, so the image gets left padding and the
		// descriptions get right padding; portrait pads both descriptions by padding1 on each
		// side.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			imgTextLayout.setOrientation(LinearLayout.HORIZONTAL);
			aboutImage.setPadding(padding1, padding2, 0, 0);
			description1.setPadding(padding2, padding2, padding1, 0);
			description2.setPadding(padding2, padding3, padding1, 0);
		} else {
			imgTextLayout.setOrientation(LinearLayout.VERTICAL);
			aboutImage.setPadding(0, padding2, 0, 0);
			description1.setPadding(padding1, padding2, padding1, 0);
			description2.setPadding(padding1, padding3, padding1, 0);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The result is set before finish, and the key still reaches super.onKeyDown
			// afterwards.
			setResult(RESULT_OK, new Intent());
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String skin_key = prefs.getString(getResources().getString(R.string.pref_key_skin), "0");
		// Only the first character of the stored value counts: "2" gives 2, and "12" would give 1;
		// a value outside the range falls back to skin 0.
		int skin_type = skin_key.getBytes()[0] - '0';
		if (skin_type < 0 || skin_type > FreeMemoryRecover.getSkinCount())
			skin_type = 0;
		int[] res = FreeMemoryRecover.getSkinColors(skin_type);
		// res: window background, window foreground, header background, header foreground
		aboutLayout.setBackgroundColor(res[0]);
		companyName.setTextColor(res[1]);
		nameView.setTextColor(res[1]);
		description1.setTextColor(res[1]);
		description2.setTextColor(res[1]);
		appTitle.setBackgroundColor(res[2]);
		appTitle.setTextColor(res[3]);
		
		AlphaAnimation inAlphaAnim = new AlphaAnimation(0.0f, 1.0f);
		inAlphaAnim.setDuration(300);
		AlphaAnimation outAlphaAnim = new AlphaAnimation(1.0f, 0.0f);
		outAlphaAnim.setDuration(300);

		// Coordinates are absolute pixels: x stays at 1, the incoming view rises from 100 px below
		// to its place, and the outgoing one moves from its place to 100 px above.
		TranslateAnimation raiseInAnim = new TranslateAnimation(
				Animation.ABSOLUTE, 1.0f, Animation.ABSOLUTE, 1.0f,
				Animation.ABSOLUTE, 100f, Animation.ABSOLUTE, 0f);
		raiseInAnim.setDuration(300);
		TranslateAnimation raiseOutAnim = new TranslateAnimation(
				Animation.ABSOLUTE, 1.0f, Animation.ABSOLUTE, 1.0f,
				Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -100f);
		raiseOutAnim.setDuration(300);

		// Passing true makes each set share its linear interpolator across its translate and fade,
		// both 300 ms long, so the two run together.
		AnimationSet inAnimSet = new AnimationSet(true);
		inAnimSet.addAnimation(raiseInAnim);
		inAnimSet.addAnimation(inAlphaAnim);
		inAnimSet.setInterpolator(new LinearInterpolator());
		AnimationSet outAnimSet = new AnimationSet(true);
		outAnimSet.addAnimation(raiseOutAnim);
		outAnimSet.addAnimation(outAlphaAnim);
		outAnimSet.setInterpolator(new LinearInterpolator());

		flipper.setInAnimation(inAnimSet);
		flipper.setOutAnimation(outAnimSet);
		
		flipper.startFlipping();
		flipper.stopFlipping();	
	}
}

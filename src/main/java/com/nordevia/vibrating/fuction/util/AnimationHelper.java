package com.nordevia.vibrating.fuction.util;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import com.wuai.adultentertainment.R;

/** The main screen's animations: the settings panel folding open and shut, rotations. */
public class AnimationHelper {

	/** The settings panel starts shut. */
	public static void init(Activity activity) {
		activity.findViewById(R.id.settings_panel).setVisibility(View.GONE);
	}

	public static Animation createRotation(float from, float to, int duration) {
		Animation a = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		a.setDuration(duration);
		a.setFillAfter(true);
		return a;
	}

	public void expand(View view, int duration) {
		view.setVisibility(View.VISIBLE);
		fold(view, 0, 1, duration);
	}

	/** Folds view shut; then, when handler is given, sends it id. */
	public void collapse(final View view, int duration, final Handler handler, final int id) {
		fold(view, 1, 0, duration);
		view.postDelayed(new Runnable() {
			public void run() {
				view.setVisibility(View.GONE);
				if (handler != null)
					handler.sendEmptyMessage(id);
			}
		}, duration);
	}

	private static void fold(View view, float from, float to, int duration) {
		Animation a = new ScaleAnimation(1, 1, from, to);
		a.setDuration(duration);
		view.startAnimation(a);
	}
}

/*
 * Resets a view's alpha, scale, translation and rotation to their defaults, centers its pivot
 * using its measured size, and clears the interpolator on the view's compat animator.
 */
package com.tormerex.mp3musicplayer.utils;

import android.view.View;

import androidx.core.view.ViewCompat;

public final class ViewHelper {
	public static void clear(View view) {
		ViewCompat.setAlpha(view, 1);
		ViewCompat.setScaleY(view, 1);
		ViewCompat.setScaleX(view, 1);
		ViewCompat.setTranslationY(view, 0);
		ViewCompat.setTranslationX(view, 0);
		ViewCompat.setRotation(view, 0);
		ViewCompat.setRotationY(view, 0);
		ViewCompat.setRotationX(view, 0);
		view.setPivotY(view.getMeasuredHeight() / 2);
		ViewCompat.setPivotX(view, view.getMeasuredWidth() / 2);
		ViewCompat.animate(view).setInterpolator(null);
	}
}

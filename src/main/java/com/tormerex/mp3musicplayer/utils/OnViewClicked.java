/*
 * Callback that receives a clicked view together with its item position.
 */
package com.tormerex.mp3musicplayer.utils;

import android.view.View;

public interface OnViewClicked {

    void onViewClicked(View view, int itemPosition);

}

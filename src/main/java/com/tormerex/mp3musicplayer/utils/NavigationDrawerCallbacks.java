/*
 * Callbacks that receive a drawer item position on selection and when its ripple completes.
 */
package com.tormerex.mp3musicplayer.utils;

public interface NavigationDrawerCallbacks {
    void onNavigationDrawerItemSelected(int position);

    void rippleComplete(int position);
}

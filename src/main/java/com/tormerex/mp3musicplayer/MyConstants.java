/*
 * Holds app-wide static settings: switches for banner and interstitial ads, an exit key value and
 * ad unit ID strings.
 */
package com.tormerex.mp3musicplayer;

public class MyConstants {


    public static Boolean SHOW_BANNER =false; //show banner

    public static Boolean SHOW_INTERSTITIAL =true; // show interstitial



    public static final int KEY_EXIT = 2;

    //Admob
    public static final String INTERSTITIAL_ID = "ca-app-pub-0000000000000000/0000000000";
    public static final String BANNER_ID = "ca-app-pub-0000000000000000/1111111111";

}

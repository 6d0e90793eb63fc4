package com.meldenex.helper;

/**
 * Keeping all the constants that use in the app
 *
 */
public class Constants {

    /**
     * Splash timeout, kept here so every screen reading it agrees.
     */
    public static final int SPLASH_TIME_OUT = 3000;

}

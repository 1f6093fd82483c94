/*
 * Holds no state and does nothing. Its constructor ignores the activity it is given.
 */
package com.utils;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Made by the main screen when it is created; the main screen calls nothing on it.
 */
public class MainActivityHelper {

    public MainActivityHelper(AppCompatActivity activity) {
    }
}

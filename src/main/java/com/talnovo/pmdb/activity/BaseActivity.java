/*
 * Every activity that extends this class gets its base context wrapped by
 * CalligraphyContextWrapper before attachment, so inflated views pick up the font settings.
 */
package com.talnovo.pmdb.activity;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base of the app's activities; wraps the base context so Calligraphy applies the fonts.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}

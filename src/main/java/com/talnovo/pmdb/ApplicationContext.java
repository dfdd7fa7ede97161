/*
 * Application subclass whose onCreate runs once at process start. It loads three typefaces from
 * assets into static fields, sets the Calligraphy default font path and attribute, and calls
 * PhotoLoader.useServerForImages. It then forces an English default locale onto the base context's
 * resources.
 */
package com.talnovo.pmdb;

import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Typeface;

import com.talnovo.pmdb.network.PhotoLoader;

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Shared process-wide state kept in static fields, which adapters read directly. Before anything
 * assigns them, appVersion is "-1" and searchKeyboardOpen is false.
 */
public class ApplicationContext extends Application {
    public static Typeface iranSansFont;
    public static Typeface iranSansMobileFont;
    public static Typeface iranSansMobileBoldFont;
    public static int screenHeight;
    public static int screenWidth;
    public static int gallerySegmentBarHeight;
    public static String username;
    public static String appVersion = "-1";
    public static boolean searchKeyboardOpen = false;
    public static boolean restartedAfterLogout = false;
    /**
     * Adapters read this when picking colors: 0 selects the white variants, and any other value
     * selects the dark ones.
     */
    public static int themeMode = 0;


    @Override
    public void onCreate() {
        super.onCreate();
        iranSansFont = Typeface.createFromAsset(getAssets(),"fonts/IRAN Sans.ttf");
        iranSansMobileFont = Typeface.createFromAsset(getAssets(),"fonts/IRANSansMobile.ttf");
        iranSansMobileBoldFont = Typeface.createFromAsset(getAssets(),"fonts/IRANSansMobile_Bold.ttf");
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/IRAN Sans.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        PhotoLoader.useServerForImages(this);
        try
        {
            // Any exception from the locale change is only printed, so startup goes on with the
            // configuration already in place.
            Locale locale = new Locale("en");
            // Setting the default locale also makes String.format use English digits and a "."
            // decimal point, which the rating texts in the adapters rely on.
            Locale.setDefault(locale);
            Configuration c = new Configuration();
            c.locale = locale;
            getBaseContext().getResources().updateConfiguration(c,
                    getBaseContext().getResources().getDisplayMetrics());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}

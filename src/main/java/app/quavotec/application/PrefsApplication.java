package app.quavotec.application;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pixplicity.easyprefs.library.Prefs;

/**
 * Sets up preferences and the image loader once, and gives static access to the application.
 */
public class PrefsApplication extends Application {

    private static PrefsApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        new Prefs.Builder().setContext(this).setPrefsName(getPackageName()).build();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static PrefsApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    /**
     * Google Analytics cannot be reached here, so this stand-in only logs the screen name.
     */
    public void trackScreenView(String screenName) {
        Log.i("ScreenView", screenName);
    }
}

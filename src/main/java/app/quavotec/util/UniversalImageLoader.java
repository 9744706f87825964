package app.quavotec.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class UniversalImageLoader {

    /**
     * Needs the loader set up first, which PrefsApplication.onCreate does.
     */
    public static void displayImage(String url, ImageView view) {
        ImageLoader.getInstance().displayImage(url, view);
    }
}

/*
 * Reads the lat and lng doubles from the launching intent, each 0.0 when the extra is absent,
 * builds a static map image URL at zoom 15 and 400 by 450 pixels from them, and loads that image
 * into the map view.
 */
package app.quavotec.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import app.quavotec.R;
import app.quavotec.util.UniversalImageLoader;

/**
 * Shows a static map centred on the "lat" and "lng" extras.
 */
public class MapActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        double lat = getIntent().getDoubleExtra("lat", 0.0);
        double lng = getIntent().getDoubleExtra("lng", 0.0);
        String url = "https://maps.google.com/maps/api/staticmap?center=" + lat + "," + lng + "&zoom=15&size=400x450&sensor=false";
        UniversalImageLoader.displayImage(url, (ImageView) findViewById(R.id.imgMap));
    }
}

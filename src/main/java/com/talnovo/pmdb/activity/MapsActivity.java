/*
 * Plain stand-in for the app's map screen: a map SDK can't be had here, so no map is drawn; the
 * screen shows the cinema's name and coordinate as text.
 */
package com.talnovo.pmdb.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.talnovo.pmdb.R;

/**
 * Shows where a cinema is: its name (CINEMA_NAME) and its coordinate (CINEMA_COORDINATE, given as
 * "lat,lng"), written as latitude and longitude.
 */
public class MapsActivity extends BaseActivity {

    /**
     * The coordinate is parsed into doubles and printed back, so "35,51" is shown as "35.0, 51.0",
     * not as given.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        TextView titleView = (TextView) findViewById(R.id.title);
        TextView subtitleView = (TextView) findViewById(R.id.subtitle);

        String name = getIntent().getStringExtra("CINEMA_NAME");
        String coordinate = getIntent().getStringExtra("CINEMA_COORDINATE");

        titleView.setText(name);
        // Example: "35.7,51.4" is shown as "35.7, 51.4". The callers pass only values with two
        // comma-separated parts; parts that are not numbers are shown as they came.
        try {
            // Each part is trimmed before parsing, so " 35.7 , 51.4" also becomes "35.7, 51.4".
            String[] parts = coordinate.split(",");
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            subtitleView.setText(lat + ", " + lng);
        } catch (NumberFormatException e) {
            // The raw extra is shown unchanged when either part fails to parse.
            subtitleView.setText(coordinate);
        }
    }
}

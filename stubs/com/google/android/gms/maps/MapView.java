/*
 * Stand-in for com.google.android.gms.maps.MapView (Google Play services maps): a view that hands
 * out a GoogleMap keeping what the app gives it. Nothing is drawn, as these machines have no map
 * renderer.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The map is made with the view, so there is no saved camera or marker to restore.
     */
    public final void onCreate(Bundle savedInstanceState) {
    }

    /**
     * Nothing is drawn, so there is no rendering to resume.
     */
    public final void onResume() {
    }

    /**
     * Nothing is drawn, so there is no rendering to pause.
     */
    public final void onPause() {
    }

    /**
     * The map holds no renderer, so there is nothing to release.
     */
    public final void onDestroy() {
    }

    /**
     * The map is ready as soon as the view exists, so the callback gets it at once.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }
}

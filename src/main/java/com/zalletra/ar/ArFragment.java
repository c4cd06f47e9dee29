/*
 * Shows places as a vertical list of white text labels on a dark grey background. Each label
 * carries the place's distance in metres and bearing in degrees from the last known device
 * location. Places come from the delegate when the view is created, or from setPoints and
 * setArLocations; both replace the list and redraw it. Labels are rebuilt only when places change
 * or the view is created, not when the device moves. While no view exists, places are kept and
 * drawing is skipped.
 */
package com.zalletra.ar;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalletra.app.AppObservables;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pt.beware.RouteCore.Point;

/**
 * The AR view: a label for each point and place, with its distance and compass bearing from the
 * device. The camera preview and the orientation sensors are a plain stand-in (a dark background).
 * Once its view exists it asks the delegate to set it up.
 */
public class ArFragment extends Fragment {

    /**
     * Supplies the points to show and gets a callback to configure the fragment once its view
     * exists.
     */
    public interface ARDataSourceDelegate {
        List<Point> getPoints();

        ARMode getArMode();

        void setupAr(ArFragment f);
    }

    public enum ARMode {MANUAL}

    private ARDataSourceDelegate delegate;
    private final List<ArPlace> places = new ArrayList<>();
    private LinearLayout labels;

    public void setDelegate(ARDataSourceDelegate delegate) {
        this.delegate = delegate;
    }

    public void setPoints(List<Point> points) {
        List<ArPlace> list = new ArrayList<>();
        for (Point point : points) {
            ArPlace place = new ArPlace();
            place.setName(point.getName());
            // Only latitude and longitude are set; they are what distanceTo and bearingTo read,
            // and the provider name is just a label.
            Location location = new Location("point");
            location.setLatitude(point.getLatitude());
            location.setLongitude(point.getLongitude());
            place.setLocation(location);
            list.add(place);
        }
        setArLocations(list);
    }

    public void setArLocations(List<ArPlace> locations) {
        // Copies the elements into the fragment's own list, so later changes to the caller's list
        // don't show.
        places.clear();
        places.addAll(locations);
        showLabels();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        labels = new LinearLayout(inflater.getContext());
        labels.setOrientation(LinearLayout.VERTICAL);
        labels.setGravity(Gravity.CENTER);
        labels.setBackgroundColor(Color.DKGRAY);
        return labels;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setPoints runs before setupAr, so the delegate's setup can replace those places with its
        // own setArLocations call.
        if (delegate != null) {
            List<Point> points = delegate.getPoints();
            if (points != null) setPoints(points);
            delegate.setupAr(this);
        }
        // Draws again in case there is no delegate or it supplied nothing; a repeated draw just
        // rebuilds the same labels.
        showLabels();
    }

    @Override
    public void onDestroyView() {
        // Cleared so showLabels skips drawing while the fragment has no view; places stay for the
        // next view.
        labels = null;
        super.onDestroyView();
    }

    private void showLabels() {
        if (labels == null) return;
        labels.removeAllViews();
        // May be null, in which case the labels show names only.
        Location here = AppObservables.INSTANCE.getSystem().getLastLocation();
        for (ArPlace place : places) {
            TextView label = new TextView(labels.getContext());
            label.setTextColor(Color.WHITE);
            label.setGravity(Gravity.CENTER);
            String text = place.getName();
            if (here != null && place.getLocation() != null) {
                // bearingTo returns -180 to 180, and adding 360 then taking the remainder maps it
                // to 0 to 360, so -90 becomes 270. Locale.US keeps the digits Western whatever the
                // device locale.
                text += String.format(Locale.US, "\n%.0f m, %.0f°", here.distanceTo(place.getLocation()),
                        (here.bearingTo(place.getLocation()) + 360) % 360);
            }
            label.setText(text);
            labels.addView(label);
        }
    }
}

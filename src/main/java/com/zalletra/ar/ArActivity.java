/*
 * Shows an AR view, under a translucent navigation bar with a close button, for either one place
 * passed in the launching intent or the current entity. onCreate installs an ArFragment and makes
 * this activity its data source. The "entity" boolean extra, which getIntentForEntity sets, picks
 * the mode. In point mode the point is decoded in the background and setupAr runs once it arrives.
 * In entity mode onCreate returns early and setupAr builds the location from EntityRepository.
 */
package com.zalletra.ar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import bolts.Task;

import com.renleren.common.CFActivity;
import com.renleren.common.extensions.ImageViewExtensionsKt;
import com.renleren.common.utils.CFListUtils;
import com.renleren.common.utils.TaskUtils;
import com.zalletra.app.BaseApp;
import com.zalletra.app.NavBar;
import com.zalletra.common.ImageCache;
import com.zalletra.content.Content;
import com.zalletra.content.PlaceIntentBuilder;
import com.zalletra.services.Entity;
import com.zalletra.services.EntityRepository;

import java.util.List;

import pt.beware.RouteCore.Point;

public class ArActivity extends CFActivity implements ArFragment.ARDataSourceDelegate {
    /**
     * Holds the place shown in point mode; stays null until the background fetch succeeds and is
     * never set in entity mode.
     */
    private Point point;
    private NavBar navBar;
    private boolean displayEntity;

    /**
     * Decodes the intent on a background thread; content other than a point content fails the task
     * with an exception rather than returning null, so callers must handle the faulted task.
     */
    public static Task<Point> fetchPointFromIntent(Intent intent) {
        return Task.callInBackground(() -> {
            Content contentFromIntent = PlaceIntentBuilder.getContentFromIntent(intent);
            if (!(contentFromIntent instanceof Content.PointContent)) throw new RuntimeException("Invalid content!");
            return ((Content.PointContent) contentFromIntent).getOriginal();
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(com.zalletra.R.layout.navbar_fragment);

        navBar = findViewById(com.zalletra.R.id.navbar);
        navBar.noButtons();

        // Alpha 150 of 255 gives black at roughly 59 percent opacity, so the AR view stays visible
        // behind the bar.
        navBar.setBackgroundColor(Color.argb(150, 0, 0, 0));
        navBar.setSpaceOnRight();
        navBar.setBackButton();
        navBar.setBackButtonDrawable(ImageCache.getInstance().getIcon(ImageCache.Icon.CLOSE));
        ImageViewExtensionsKt.tint(navBar.getBackButton(), BaseApp.theme().colorOverImage());

        ArFragment arFragment = new ArFragment();

        getSupportFragmentManager().beginTransaction()
                .add(com.zalletra.R.id.container, arFragment)
                .commit();
        // The fragment transaction is committed asynchronously, so the delegate is in place before
        // the fragment runs its own lifecycle.
        arFragment.setDelegate(this);

        displayEntity = getIntent().getBooleanExtra("entity", false);
        // Entity mode skips the point fetch entirely, so point stays null.
        if (displayEntity) return;

        // Point mode loads the point off the main thread; the title and AR setup run on the main
        // thread, only if the activity is still alive once it arrives.
        fetchPointFromIntent(getIntent())
                .onSuccess(task -> {
                    point = task.getResult();
                    if (!isFinishing()) {
                        setTitle(point.getName());
                        setupAr(arFragment);
                    }
                    return null;
                }, Task.UI_THREAD_EXECUTOR)
                .continueWith(TaskUtils.LogErrorContinuation);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Overridden so title changes made through setTitle, including the one in setupAr, also
        // reach the custom navigation bar.
        navBar.setTitle(title);
    }

    @Override public List<Point> getPoints() {
        // Returns null; the point is handed to the fragment through setPoints in setupAr.
        return null;
    }

    @Override public ArFragment.ARMode getArMode() {
        return ArFragment.ARMode.MANUAL;
    }

    @Override
    public void setupAr(ArFragment arFragment) {
        // Guarded because there is no point in entity mode or before the fetch completes.
        if (point != null) arFragment.setPoints(CFListUtils.list(point));
        if (displayEntity) {
            ArPlace arLocation = new ArPlace();
            Entity entity = EntityRepository.getEntity();
            String name = entity.getName();
            arLocation.setName(name);
            setTitle(name);
            arLocation.setLocation(entity.getLocation());
            arFragment.setArLocations(CFListUtils.list(arLocation));
        }
    }

    public static Intent getIntentForEntity(Context context) {
        Intent intent = new Intent(context, ArActivity.class);
        intent.putExtra("entity", true);
        return intent;
    }
}

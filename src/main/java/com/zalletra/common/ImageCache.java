/*
 * Keeps one loaded drawable per icon and hands out separate copies of it. init replaces the single
 * instance, which drops every icon loaded so far, and getInstance returns null until init has run
 * once.
 */
package com.zalletra.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.util.EnumMap;
import java.util.Map;

/** The app's icons, loaded once per hotel; {@link #init(Context)} starts anew on a change of hotel. */
public class ImageCache {
    public enum Icon {
        CLOSE(R.drawable.ic_close);

        final int res;

        Icon(int res) { this.res = res; }
    }

    private static ImageCache instance;

    private final Context context;
    /**
     * Filled lazily by getIcon; nothing in this class removes entries, so an icon is loaded at
     * most once per instance.
     */
    private final Map<Icon, Drawable> icons = new EnumMap<>(Icon.class);

    private ImageCache(Context context) { this.context = context.getApplicationContext(); }

    public static void init(Context context) { instance = new ImageCache(context); }

    public static ImageCache getInstance() { return instance; }

    public Drawable getIcon(Icon icon) {
        Drawable drawable = icons.get(icon);
        if (drawable == null) {
            drawable = ContextCompat.getDrawable(context, icon.res);
            icons.put(icon, drawable);
        }
        // Each call builds a new drawable from the stored one's constant state and mutates it, so
        // tinting one returned copy leaves the stored icon and other copies unchanged.
        return drawable.getConstantState().newDrawable().mutate();
    }
}

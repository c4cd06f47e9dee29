/*
 * Describes a drawable resource with a tint and size limits, and turns it into a sized Drawable
 * for a TextView's compound slot. The settings live on the instance and are read on every
 * getDrawable call, so later changes affect the next drawable. Without crop the drawable only
 * shrinks to fit the limits. With crop and both limits set, it is drawn into a bitmap of exactly
 * that size.
 */
package com.renleren.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

/**
 * A drawable resource with a tint and a maximum size (0 = no limit). Scaled to fit inside the
 * maximum size; with crop on and both limits set, it fills that size, centred, clipped by the
 * optional path.
 */
public class Image {
    @DrawableRes private final int res;
    private Integer tintColor;
    private boolean crop;
    private int maxWidth;
    private int maxHeight;
    private Path clipPathForCrop;

    private Image(@DrawableRes int res) {
        this.res = res;
    }

    /**
     * Same as res; both only store the resource id.
     */
    public static Image icon(@DrawableRes int res) {
        return new Image(res);
    }

    public static Image res(@DrawableRes int res) {
        return new Image(res);
    }

    public Image tint(int color) {
        tintColor = color;
        return this;
    }

    public void setCrop(boolean crop) { this.crop = crop; }

    public int getMaxWidth() { return maxWidth; }

    public void setMaxWidth(int maxWidth) { this.maxWidth = maxWidth; }

    public int getMaxHeight() { return maxHeight; }

    public void setMaxHeight(int maxHeight) { this.maxHeight = maxHeight; }

    public void setClipPathForCrop(Path clipPathForCrop) { this.clipPathForCrop = clipPathForCrop; }

    public Drawable getDrawable(TextView view) {
        // mutate gives this drawable its own state, so the tint does not reach other drawables
        // loaded from the same resource.
        Drawable d = ContextCompat.getDrawable(view.getContext(), res).mutate();
        if (tintColor != null) d.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        // Clamped to 1 because drawables without an intrinsic size report -1, which would give
        // negative or infinite scales.
        int w = Math.max(d.getIntrinsicWidth(), 1), h = Math.max(d.getIntrinsicHeight(), 1);
        if (crop && maxWidth > 0 && maxHeight > 0) {
            // The cover scale takes the larger ratio so both sides reach the box. For example,
            // 100x50 into 80x80 gives max(0.8, 1.6) = 1.6, so the image is drawn at 160x80 from
            // left -40 and the bitmap edges cut the overflow.
            float scale = Math.max(maxWidth / (float) w, maxHeight / (float) h);
            int sw = Math.round(w * scale), sh = Math.round(h * scale);
            Bitmap bitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The clip is set before drawing, so only the area inside the path is painted and the
            // rest of the new bitmap stays transparent.
            if (clipPathForCrop != null) canvas.clipPath(clipPathForCrop);
            d.setBounds((maxWidth - sw) / 2, (maxHeight - sh) / 2, (maxWidth + sw) / 2, (maxHeight + sh) / 2);
            d.draw(canvas);
            d = new BitmapDrawable(view.getResources(), bitmap);
            d.setBounds(0, 0, maxWidth, maxHeight);
            return d;
        }
        float scale = 1f;
        // The scale starts at 1, so the drawable is only ever shrunk. For example, 200x100 with
        // maxWidth 50 gives 0.25 and bounds of 50x25; a 20x10 image stays 20x10.
        if (maxWidth > 0) scale = Math.min(scale, maxWidth / (float) w);
        if (maxHeight > 0) scale = Math.min(scale, maxHeight / (float) h);
        d.setBounds(0, 0, Math.round(w * scale), Math.round(h * scale));
        return d;
    }

    public void placeOn(TextView textView, CompoundPlacement placement) {
        // The relative array is ordered start, top, end, bottom, and the enum ordinal indexes it,
        // so LEFT and RIGHT mean start and end, and the enum order must stay matched to it.
        Drawable[] ds = textView.getCompoundDrawablesRelative();
        ds[placement.ordinal()] = getDrawable(textView);
        textView.setCompoundDrawablesRelative(ds[0], ds[1], ds[2], ds[3]);
    }
}

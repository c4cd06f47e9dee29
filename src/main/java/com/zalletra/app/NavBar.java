/*
 * Builds a horizontal bar in code: an optional left button, a title area that takes the remaining
 * width, and an optional right button. Both buttons are ImageViews tinted with one shared
 * foreground colour, and the later button setters apply that colour again so new icons match. The
 * title area is a FrameLayout that holds a TextView, and it can be swapped for any view. Both
 * buttons start hidden; callers show them through setBackButton, setLeftButton or setRightButton.
 */
package com.zalletra.app;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renleren.common.utils.ImageUtils;

/** The app's top bar: a left (back) button, a centred title or a view in its place, and a right button. */
public class NavBar extends LinearLayout {

    /** A button for the bar's left side: its icon and what a tap does. */
    public static class Button {
        /**
         * Drawable resource id that setLeftButton passes to setImageResource.
         */
        final int iconRes;
        final View.OnClickListener onClick;

        public Button(int iconRes, View.OnClickListener onClick) {
            this.iconRes = iconRes;
            this.onClick = onClick;
        }
    }

    private final ImageView backButton;
    private final FrameLayout titleContainer;
    private final TextView titleView;
    private final ImageView rightButton;
    private int foregroundColor = Color.BLACK;

    public NavBar(Context context) {
        this(context, null);
    }

    public NavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // One square size, 48 times ImageUtils.getDensity(), is used as the bar's minimum height
        // and as the width and height of both buttons.
        int size = Math.round(48 * ImageUtils.getDensity());
        setMinimumHeight(size);
        backButton = button(size);
        backButton.setImageResource(com.zalletra.R.drawable.ic_back);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setMaxLines(1);
        titleContainer = new FrameLayout(context);
        titleContainer.addView(titleView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        rightButton = button(size);
        addView(backButton, new LayoutParams(size, size));
        // Zero width with weight 1 lets the title area take all the width the two buttons leave,
        // so the title centres between them.
        addView(titleContainer, new LayoutParams(0, size, 1f));
        addView(rightButton, new LayoutParams(size, size));
        // Both buttons start gone; the back icon set above is ready for when setBackButton shows
        // the button.
        noButtons();
        // Applies the default black to the title and both buttons before any caller sets a colour.
        setForegroundColor(foregroundColor);
    }

    private ImageView button(int size) {
        ImageView button = new ImageView(getContext());
        // A quarter of the size on each side leaves the icon half the button: with a size of 48
        // pixels the padding is 12, which leaves 24 for the icon.
        int padding = size / 4;
        button.setPadding(padding, padding, padding, padding);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return button;
    }

    /**
     * Unwraps ContextWrapper layers until it reaches an Activity, because the view's context may
     * be a wrapper around one; returns null if there is none.
     */
    private Activity activity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    public void noButtons() {
        backButton.setVisibility(GONE);
        rightButton.setVisibility(GONE);
    }

    /** Keeps the right button's room, so the title stays centred. */
    public void setSpaceOnRight() {
        rightButton.setVisibility(INVISIBLE);
    }

    /** Shows the back button, which closes the screen. */
    public void setBackButton() {
        backButton.setVisibility(VISIBLE);
        // Looks up the activity at tap time and does nothing if the bar isn't hosted in one.
        backButton.setOnClickListener(v -> {
            Activity activity = activity();
            if (activity != null) activity.onBackPressed();
        });
    }

    public void setBackButtonDrawable(Drawable drawable) {
        backButton.setImageDrawable(drawable);
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public void setLeftButton(Button button) {
        backButton.setVisibility(VISIBLE);
        backButton.setImageResource(button.iconRes);
        // Tints the new icon with the current foreground colour; the listener set next replaces
        // any back behaviour set by setBackButton.
        backButton.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
        backButton.setOnClickListener(button.onClick);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public TextView getTitleView() {
        return titleView;
    }

    /** Shows a view (a logo, say) where the title was. */
    public void replaceTitle(View view) {
        // titleView is removed as well and no call puts it back; setTitle still changes its text,
        // but the text stays off screen.
        titleContainer.removeAllViews();
        titleContainer.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setForegroundColor(int color) {
        // Stored so that setLeftButton and setRightButton can tint icons set later with the same
        // colour.
        foregroundColor = color;
        titleView.setTextColor(color);
        backButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        rightButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public void setBgColor(int color) {
        setBackgroundColor(color);
    }

    public View getRightButton() {
        return rightButton;
    }

    public void setRightButton(Drawable drawable, Runnable onClick) {
        rightButton.setImageDrawable(drawable);
        rightButton.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
        // Wraps the Runnable, so the tapped view is not passed on.
        rightButton.setOnClickListener(v -> onClick.run());
        showRightButton();
    }

    public void noRightButton() {
        // GONE lets the title area widen into the freed space, while setSpaceOnRight keeps that
        // space.
        rightButton.setVisibility(GONE);
    }

    public void showRightButton() {
        rightButton.setVisibility(VISIBLE);
    }
}

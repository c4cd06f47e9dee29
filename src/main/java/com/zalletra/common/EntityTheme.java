package com.zalletra.common;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** The hotel's colours and how texts and buttons are painted with them. */
public class EntityTheme {
    private final int mainColor;
    private final int bgColor;
    private final int mainTextColor;

    public EntityTheme(int mainColor, int bgColor, int mainTextColor) {
        this.mainColor = mainColor;
        this.bgColor = bgColor;
        this.mainTextColor = mainTextColor;
    }

    public int getMainColor() { return mainColor; }

    public int getBgColor() { return bgColor; }

    public int getMainTextColor() { return mainTextColor; }

    public int getNavBarBackgroundColor() { return bgColor; }

    /** The main colour, or the text colour when the main one is too light to read on white. */
    public int colorOverWhite() {
        return ColorUtils.calculateContrast(mainColor | 0xFF000000, Color.WHITE) >= 1.5 ? mainColor : mainTextColor;
    }

    public int getColorOverWhite() { return colorOverWhite(); }

    /** Text over pictures is white. */
    public int colorOverImage() { return Color.WHITE; }

    /** Black or white, whichever reads better on {@link #colorOverWhite()}. */
    public int colorOverColorOverWhite() {
        return ColorUtils.calculateLuminance(colorOverWhite() | 0xFF000000) > 0.5 ? Color.BLACK : Color.WHITE;
    }

    public void setColorsOnButtonOverWhite(TextView button) {
        button.setBackgroundColor(colorOverWhite());
        button.setTextColor(colorOverColorOverWhite());
    }

    public void setupTitle(TextView tv) {
        tv.setTextColor(colorOverWhite());
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
    }

    /** Shows the text with its web addresses, e-mails and phone numbers as links; a listener gets the clicked ones. */
    public void setupBodyWithLinks(TextView tv, String text, Function1<String, Unit> onLink) {
        SpannableString spannable = new SpannableString(text);
        Linkify.addLinks(spannable, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        if (onLink != null) {
            for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
                int start = spannable.getSpanStart(span), end = spannable.getSpanEnd(span);
                String url = span.getURL();
                spannable.removeSpan(span);
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) { onLink.invoke(url); }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        tv.setTextColor(mainTextColor);
        tv.setLinkTextColor(colorOverWhite());
        tv.setText(spannable);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }
}

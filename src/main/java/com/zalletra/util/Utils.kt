package com.zalletra.util

import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat
import com.renleren.common.utils.CompoundPlacement
import com.renleren.common.utils.Image
import com.renleren.common.utils.Log
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URL

object Utils {
    /** Text in [color] and [font], with the image at [iconUrl] (if any) tinted to the text's height on its left. */
    fun setIconText(view: TextView, text: String, iconUrl: String?, color: Int, @FontRes font: Int) {
        view.text = text
        view.setTextColor(color)
        view.typeface = ResourcesCompat.getFont(view.context, font)
        if (iconUrl == null) return
        Single.fromCallable { URL(iconUrl).openStream().use(BitmapFactory::decodeStream) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bitmap ->
                val size = view.lineHeight
                val icon = BitmapDrawable(view.resources, bitmap).apply {
                    setBounds(0, 0, size, size)
                    setColorFilter(color, PorterDuff.Mode.SRC_IN)
                }
                view.setCompoundDrawablesRelative(icon, null, null, null)
            }, { Log.w("Utils", "setIconText $iconUrl", it) })
    }

    /** Puts [icon], tinted with [color] and fitted in [w]x[h] px, left of the view's text. */
    fun displayLeftCompoundDrawable(@DrawableRes icon: Int, w: Int, h: Int, view: TextView, color: Int) {
        Image.icon(icon).tint(color).apply {
            maxWidth = w
            maxHeight = h
        }.placeOn(view, CompoundPlacement.LEFT)
    }
}

/*
 * Provides an autocomplete country input for a form, styled and sized in code for a horizontal
 * LinearLayout row. A CountryAdapterHelper supplies suggestions, and picking one stores it in
 * chosenCountry. Any later text change resets chosenCountry to Country.NONE. Validity depends only
 * on that choice, not on the typed text, and the merged observable refreshes the error icon after
 * every pick or edit.
 */
package com.zalletra.forms

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import com.renleren.common.utils.ImageUtils
import com.zalletra.Country
import com.zalletra.common.R
import com.zalletra.ui.CountryAdapterHelper
import com.jakewharton.rxbinding3.view.focusChanges
import com.jakewharton.rxbinding3.widget.textChanges
import io.reactivex.Observable
import kotlin.math.roundToInt

/**
 * There is no (Context, AttributeSet) constructor, so this view cannot be inflated from XML; the
 * lint warning about that is suppressed.
 */
@SuppressLint("ViewConstructor")
class CountryField constructor(context: Context, override val formField: FormField, inputType: Int = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS, initialValue: String? = formField.initialValue, hint: String? = formField.hint) : AutoCompleteTextView(context), FormFieldInterface<String> {

    val helper = CountryAdapterHelper()
    var chosenCountry: Country = Country.NONE
    override var errorIsVisible: Boolean = false
        set(v) {
            field = v
            // True shows the error drawable at the right end of the text; false removes every
            // compound drawable.
            setCompoundDrawablesWithIntrinsicBounds(0, 0, if (v) R.drawable.error_icon else 0, 0)
        }
    var skipFirstOnTextChanged = false

    init {
        setInputType(inputType)
        setHint(hint)
        setText(initialValue)
        setTextColor(Color.BLACK)
        setBackgroundColor(0xFFE7E9ED.toInt())
        setTypeface(ResourcesCompat.getFont(context, R.font.opensansregular))
        gravity = Gravity.CENTER_VERTICAL
        // Sizes are dp values scaled by density; at density 2.0 the padding is 10px vertically and
        // 20px horizontally.
        val px5 = (5 * ImageUtils.getDensity()).roundToInt()
        val px10 = (10 * ImageUtils.getDensity()).roundToInt()
        setPadding(px10, px5, px10, px5)
        textSize = 14f
        filters = arrayOf(InputFilter.LengthFilter(256))
        val fieldHeight = (35 * ImageUtils.getDensity()).roundToInt()
        // A zero width with weight 1 makes the field fill the row's leftover space at a fixed 35dp
        // height.
        val params = LinearLayout.LayoutParams(0, fieldHeight, 1f)
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            params.marginStart = (10 * ImageUtils.getDensity()).roundToInt()
        } else {
            params.leftMargin = (10 * ImageUtils.getDensity()).roundToInt()
        }
        layoutParams = params

        helper.setupCountryAdapter(this)
    }


    /** Validation function */
    override fun isValid(): Boolean = !formField.required || chosenCountry != Country.NONE

    /** AutoCompleteTextView should return an empty string when empty */
    override val result: String get() = text.toString().trim()

    val countryResult: Country? get() = chosenCountry

    /**
     * Only the selection branch emits, and it passes this field downstream. The text branch just
     * resets chosenCountry and refreshes the error icon without emitting anything.
     */
    override val observable = Observable.mergeArray(
        helper.selectedCountry.doOnNext { chosenCountry = it; errorIsVisible = !isValid() }.map { this },
        textChanges()
                .skipInitialValue()
                .skip((if (initialValue != null) 1 else 0).toLong()) // with an initial value, the first change after it is ignored too
                .doOnNext { chosenCountry = Country.NONE; errorIsVisible = !isValid() }
                .ignoreElements()
                .toObservable<CountryField>())

    /**
     * This only sets the text; while the observable is subscribed, the change clears chosenCountry
     * just as typing does.
     */
    override fun setValue(value: Any) {
        setText(value.toString())
    }

    /**
     * Created on first access and shared, so all subscribers reuse one focus listener.
     */
    val focusChanges by lazy { this.focusChanges().share()!! }
}

/*
 * Builds a styled EditText for a form field and sizes it to share a LinearLayout row. It validates
 * the trimmed text against a minimum length, and a length filter caps input at maxChars.
 * Validation runs through Rx: observable waits for the first sign that the user has engaged with
 * the field. That sign is either leaving the field or returning to it while an error shows. After
 * that, it emits on every text change and refreshes the error icon each time.
 */
package com.zalletra.forms

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import com.renleren.common.utils.ImageUtils
import com.zalletra.common.R
import com.jakewharton.rxbinding3.view.focusChanges
import com.jakewharton.rxbinding3.widget.textChanges
import io.reactivex.Observable
import kotlin.math.roundToInt

@SuppressLint("ViewConstructor")
open class TextField(context: Context, override val formField: FormField, inputType: Int = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, private val minChars: Int = if (formField.required) 1 else 0, private val maxChars: Int = 256, initialValue: String? = formField.initialValue, hint: String? = formField.hint) : EditText(context), FormFieldInterface<String> {

    /**
     * Shared so both merged branches below use one focus listener; RxBinding emits the current
     * focus state on subscribe, which is the event skip(1) drops.
     */
    val focusChanges: Observable<Boolean> by lazy { focusChanges().share()!! }

    val observableWithoutValidation = Observable.merge(
            // Show validation errors when user returns
            focusChanges.filter { it && errorIsVisible },
            // Skip 1st, to drop the event received when the form inits.
            focusChanges.skip(1).filter { !it })
            .firstOrError()
            .flatMapObservable { textChanges() }.map { this }

    override val observable = observableWithoutValidation.doOnNext {
        // Shared so this check runs once per change, however many subscribers there are.
        errorIsVisible = !isValid()
    }.share()!!

    init {
        setInputType(inputType)
        setHint(hint)
        setText(initialValue)
        setTextColor(Color.BLACK)
        setBackgroundColor(0xFFE7E9ED.toInt())
        typeface = ResourcesCompat.getFont(context, R.font.opensansregular)
        gravity = Gravity.CENTER_VERTICAL
        // These are 5dp and 10dp in pixels, e.g. 15px and 30px at density 3.0.
        val verticalPadding = (5 * ImageUtils.getDensity()).roundToInt()
        val horizontalPadding = (10 * ImageUtils.getDensity()).roundToInt()
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        textSize = 14f
        filters = arrayOf(InputFilter.LengthFilter(maxChars))
        // Zero width with weight 1 lets the field fill the leftover row space; the height is 35dp.
        val params = LinearLayout.LayoutParams(0, (35 * ImageUtils.getDensity()).roundToInt(), 1f)
        // marginStart exists only from API 17, so older devices fall back to leftMargin.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) params.marginStart = (10 * ImageUtils.getDensity()).roundToInt()
        else params.leftMargin = (10 * ImageUtils.getDensity()).roundToInt()

        layoutParams = params
    }

    /**
     * Trimming makes whitespace-only input fail the default minChars of 1; optional fields are
     * valid at any length.
     */
    override fun isValid() = if (formField.required) text.toString().trim().length >= minChars else true

    override val result: String get() = text.toString().trim()

    override var errorIsVisible: Boolean = false
        set(value) {
            field = value
            setCompoundDrawablesWithIntrinsicBounds(0, 0, if (value) R.drawable.error_icon else 0, 0)
        }

    override fun setValue(value: Any) {
        setText(value.toString())
    }
}

/*
 * Shows a form field's SELECT options in a Spinner and reports the chosen item as the result.
 * create builds the view and then calls setup, which stores the form field and attaches the
 * adapter; the adapter reads its options through formField, so it must not be touched before
 * setup. The observable can reload the options from the type's loader before emitting the field,
 * and setValue matches against whatever list the adapter currently holds.
 */
package com.zalletra.forms

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Spinner
import com.renleren.common.utils.CFArrayAdapter
import com.renleren.common.utils.ImageUtils
import com.zalletra.common.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.math.roundToInt

class SelectField @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), FormFieldInterface<Any> {

    override lateinit var formField: FormField

    companion object {
        /**
         * Chaining setup here makes sure formField is set before the lazy adapter is first read.
         */
        fun create(context: Context, formField: FormField) = SelectField(context).setup(formField)
    }

    /**
     * Built on first read, which happens in setup; toMutableList gives the adapter its own copy of
     * the options.
     */
    private val theAdapter by lazy {
        CFArrayAdapter(context, R.layout.support_simple_spinner_dropdown_item, optionList.toMutableList()).apply {
            setDropDownViewResource(R.layout.cf_spinner_item)
        }
    }

    /**
     * Throws ClassCastException if the field's type is not SELECT.
     */
    private val type get() = formField.type as FormFieldType.SELECT

    private val optionList: List<Any> get() = type.options

    val spinner: Spinner = LayoutInflater.from(context).inflate(R.layout.spinner, this, false) as Spinner

    override var errorIsVisible: Boolean = false
        set(value) {
            field = value
            if (value)
                spinner.setBackgroundColor(Color.RED)
            else
                spinner.setBackgroundColor(0xFFE7E9ED.toInt())
        }

    init {
        // Full width; height is 29dp converted to pixels, e.g. 58px at density 2.0.
        addView(spinner, ViewGroup.LayoutParams.MATCH_PARENT, (29 * ImageUtils.getDensity()).roundToInt())

        spinner.onItemSelectedListener = null

        // Assigning here runs the setter, which gives the spinner its normal background; the
        // property initializer alone does not.
        errorIsVisible = false
    }

    fun setup(formField: FormField): SelectField {
        this.formField = formField
        spinner.adapter = theAdapter
        return this
    }

    override fun isValid(): Boolean {
        // A required field fails only when nothing is selected, for example when the option list
        // is empty.
        return !formField.required || spinner.selectedItem != null
    }

    override val result: Any get() = spinner.selectedItem

    // Reloads the options from the loader, if there is one, before emitting this field
    override val observable: Observable<out FormFieldInterface<Any>>
        get() = type.loader?.observeOn(AndroidSchedulers.mainThread())?.doOnSuccess {
            // observeOn puts this on the main thread, since changing the adapter updates the
            // spinner.
            theAdapter.replaceAll(it)
        }?.map {
            this
        }?.toObservable() ?: Observable.just(this)

    override fun setValue(value: Any) {
        // Looks up the adapter's list, which the loader may have replaced.
        val index = theAdapter.getPosition(value)
        // getPosition returns -1 for a value not in the list, so such a value leaves the current
        // selection unchanged.
        if (index >= 0) spinner.setSelection(index)
    }

}

/*
 * Fills an AutoCompleteTextView with Country.all and relays each dropdown pick through
 * selectedCountry.
 */
package com.zalletra.ui

import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import com.zalletra.Country
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** Offers every country to an AutoCompleteTextView and emits the one picked. */
class CountryAdapterHelper {
    /**
     * PublishSubject: subscribers get only the picks made after they subscribe.
     */
    private val picked = PublishSubject.create<Country>()

    val selectedCountry: Observable<Country> = picked

    fun setupCountryAdapter(view: AutoCompleteTextView) {
        val adapter = ArrayAdapter(view.context, android.R.layout.simple_dropdown_item_1line, Country.all)
        view.setAdapter(adapter)
        // Suggestions appear from the first typed character.
        view.threshold = 1
        // Reads the item through the parent, whose list may be filtered, rather than indexing
        // Country.all.
        view.setOnItemClickListener { parent, _, position, _ -> picked.onNext(parent.getItemAtPosition(position) as Country) }
    }
}

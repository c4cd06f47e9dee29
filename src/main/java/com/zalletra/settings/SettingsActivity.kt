package com.zalletra.settings

import android.os.Bundle
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.zalletra.app.t
import com.zalletra.common.keys.AppTranslationKeys

/** The settings screen: the rows of [SettingsAdapter.defaultOptions]. */
class SettingsActivity : AppCompatActivity() {
    private lateinit var list: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = t(AppTranslationKeys.SETTINGS)
        list = ListView(this)
        setContentView(list)
        reload()
    }

    /** Builds the rows again (after a language or check-in change); callable from any thread. */
    fun reload() {
        runOnUiThread { list.adapter = SettingsAdapter(this, SettingsAdapter.defaultOptions) }
    }
}

/*
 * Hosts the dialog through the shared hostDialogFragment.
 */
package com.zalletra.checkinpestana

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.zalletra.checkinnonius.CheckinDialogConfig
import com.zalletra.checkinnonius.hostDialogFragment

/** Dialog-style screen hosting [CheckinPestanaDialogFragment]; extra "config" = [CheckinDialogConfig]. */
class CheckinPestanaDialogActivity : AppCompatActivity() {

    companion object {
        /**
         * Puts the config under "config", the key the hosted fragment reads from its arguments.
         */
        fun intent(context: Context, config: CheckinDialogConfig): Intent =
            Intent(context, CheckinPestanaDialogActivity::class.java).putExtra("config", config)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Like the other check-in screens, the fragment is added only on first creation and is
        // restored after that.
        hostDialogFragment(savedInstanceState) { CheckinPestanaDialogFragment() }
    }
}

/** The fragment's view, which must exist (androidx.fragment 1.0 has no requireView). */
internal fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

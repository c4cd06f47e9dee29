/*
 * Shows a dialog activity that waits for the check-in repository's requirements to be met and
 * tells the guest what to do in the meantime. On creation it subscribes to waitForRequirements:
 * completion sets RESULT_OK and finishes, while an error replaces the message text and is then
 * logged and swallowed. The companion's obs() starts the dialog with its icon and title packed
 * into an intent extra and returns a Maybe that emits only OK results. Cancelling, touching
 * outside or pressing back all end with a cancelled result, so the Maybe completes empty.
 */
package com.zalletra.checkinnonius

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.renleren.common.extensions.ParcelableExtra
import com.renleren.common.extensions.gone
import com.renleren.common.extensions.onErrorLogAndComplete
import com.renleren.common.extensions.subscribeErrors
import com.zalletra.app.AppObservables
import com.zalletra.app.t
import com.zalletra.common.toSimpleAlertStr
import com.zalletra.ui.ZalleTraDialogActivity
import com.petarmarijanovic.rxactivityresult.ActivityResult
import com.petarmarijanovic.rxactivityresult.RxActivityResult
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import org.koin.android.ext.android.inject

class CheckNoniusRequirementsDialog: ZalleTraDialogActivity() {

    /**
     * Read lazily from the intent, so checkNotNull throws IllegalStateException if the activity
     * was started without the extra that obs() sets.
     */
    private val config by lazy {
        checkNotNull(intent.configExtra)
    }

    private val checkinNoniusRepo by inject<CheckinNoniusRepositoryInterface>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        disposables += checkinNoniusRepo.waitForRequirements
                .doOnComplete { setResult(Activity.RESULT_OK); finish() }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { message = ( if(AppObservables.build.isDebug|| AppObservables.isDemo) "${it.toSimpleAlertStr()}\n\n[$it]" else it.toSimpleAlertStr()) }
                .onErrorLogAndComplete(TAG, "checkinNoniusRepo.waitForRequirements")
                .subscribeErrors(TAG, "waitForRequirements")

        config.iconRes?.let { iconRes = it }
        config.iconUrl?.let { iconUrl = it }
        title = config.title
        val str = SpannableStringBuilder()
        // isGP builds show one generic line. Other builds show Wi-Fi instructions followed by the
        // first required network name, bold and at 1.1 times the size. Both spans cover exactly
        // that name.
        if(AppObservables.build.isGP) str.append(t("feature_works_at_accommodation"))
        else {
            str.append(t("connect_to_accommodation_wifi"))
            str.append("\n\n")
            val larger = RelativeSizeSpan(1.1f)
            val start = str.length
            val bold = StyleSpan(Typeface.BOLD)
            str.append(checkinNoniusRepo.config.requiresWiFi?.firstOrNull().orEmpty())
            str.setSpan(bold, start, str.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            str.setSpan(larger, start, str.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        message = SpannedString(str)

        // Closing by an outside touch leaves the default cancelled result, which the filter in
        // obs() drops.
        setFinishOnTouchOutside(true)

        findViewById<Button>(R.id.cancel_btn).run {
            isEnabled = true
            visibility = View.VISIBLE
            setOnClickListener(CancelClickListener(this@CheckNoniusRequirementsDialog))
        }
        // Hidden, because the only outcomes are the requirements completing or the guest
        // cancelling.
        findViewById<Button>(R.id.positive_btn).run {
            gone = true
        }

    }

    companion object {

        private val TAG = CheckNoniusRequirementsDialog::class.java.simpleName

        private var Intent.configExtra: CheckNoniusRequirementsConfig? by ParcelableExtra()

        fun obs(context: FragmentActivity, icon: Int? = null, iconUrl: String? = null, title: CharSequence): Maybe<ActivityResult> {
            return RxActivityResult(context)
                    .start(Intent(context, CheckNoniusRequirementsDialog::class.java).apply {
                        configExtra = CheckNoniusRequirementsConfig(icon, iconUrl, title)
                    })
                    .filter { it.isOk }
        }
    }

}

/**
 * Setting RESULT_CANCELED before finish() makes the Maybe from obs() complete without a value.
 */
private class CancelClickListener(val activity: Activity?) : View.OnClickListener {

    override fun onClick(view: View) {
        activity?.setResult(Activity.RESULT_CANCELED)
        activity?.finish()
    }
}

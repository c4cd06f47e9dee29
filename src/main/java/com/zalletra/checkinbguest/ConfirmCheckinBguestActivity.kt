package com.zalletra.checkinbguest

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zalletra.checkinbguest.Fragments.ConfirmCheckinBguestFragment
import com.zalletra.checkinnonius.hostDialogFragment

/** Hosts [ConfirmCheckinBguestFragment], which reads this intent's extras TENANT_ID, RESERVATION_NUMBER, LAST_NAME and SALT. */
class ConfirmCheckinBguestActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hostDialogFragment(savedInstanceState) { ConfirmCheckinBguestFragment() }
    }
}

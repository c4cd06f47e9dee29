package com.zalletra.checkinbguest

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.zalletra.checkinbguest.Fragments.ConfirmCheckinBguestFragment

/** Hosts [ConfirmCheckinBguestFragment], which reads this intent's extras TENANT_ID, RESERVATION_NUMBER, LAST_NAME and SALT. */
class ConfirmCheckinBguestActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).apply { id = R.id.custom_content }
        setContentView(container)
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().add(container.id, ConfirmCheckinBguestFragment()).commitNow()
    }
}

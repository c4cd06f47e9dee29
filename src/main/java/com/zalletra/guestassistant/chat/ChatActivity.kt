/*
 * Hosts ChatFragment over the whole content area and, on a fresh start only, checks the current
 * user once. A guest whose status is NoData gets ChatRegistrationPopup on the main thread.
 */
package com.zalletra.guestassistant.chat

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.renleren.common.extensions.subscribeErrors
import com.zalletra.app.UserStatus
import com.zalletra.guestassistant.user.UserRepositoryInterface
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.koin.android.ext.android.inject

/** Shows the concierge chat (the route GuestAssistant); a guest with no data registers first. */
class ChatActivity : AppCompatActivity() {
    private val userRepo by inject<UserRepositoryInterface>()
    private var registration: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a restore the fragment manager recreates ChatFragment itself, so adding it again
        // would stack a second copy. The registration check is skipped in that case too.
        if (savedInstanceState != null) return
        supportFragmentManager.beginTransaction().add(android.R.id.content, ChatFragment()).commit()
        // firstElement looks only at the current user, so the popup opens at most once per
        // creation and not on later changes.
        registration = userRepo.userObservable.firstElement()
                .filter { it.status == UserStatus.NoData }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { ChatRegistrationPopup(this, userRepo).show() }
                .subscribeErrors(TAG, "registration")
    }

    override fun onDestroy() {
        // Disposing here keeps a pending check from showing the popup over a destroyed activity.
        registration?.dispose()
        super.onDestroy()
    }

    companion object {
        private val TAG = ChatActivity::class.java.simpleName
    }
}

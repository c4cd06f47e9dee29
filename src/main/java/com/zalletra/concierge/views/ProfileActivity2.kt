/*
 * Fills four text fields from the first value of the guest user. On save, it builds an updated
 * user from the field texts, the current entity and that user. The result is marked as modified
 * locally and registered through the user repository, and the screen closes once registering
 * completes. The load and every save share one CompositeDisposable, which is disposed in
 * onDestroy.
 */
package com.zalletra.concierge.views

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.renleren.common.extensions.subscribeErrors
import com.zalletra.R
import com.zalletra.app.t
import com.zalletra.common.keys.AppTranslationKeys
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.services.EntityRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import org.koin.android.ext.android.inject

/** The guest's profile: name, phone, email and room; saving stores them on the guest user, which then syncs. */
class ProfileActivity2 : AppCompatActivity() {
    private val userRepo: UserRepositoryInterface by inject()
    private val disposables = CompositeDisposable()

    /**
     * These fields are looked up lazily, so they must not be touched before setContentView in
     * onCreate.
     */
    private val name by lazy { findViewById<EditText>(R.id.profile_name) }
    private val phone by lazy { findViewById<EditText>(R.id.profile_phone) }
    private val email by lazy { findViewById<EditText>(R.id.profile_email) }
    private val room by lazy { findViewById<EditText>(R.id.profile_room) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.profile_activity)
        title = t(AppTranslationKeys.USER_PROFILE)
        name.hint = t("Label_wdaa_form_name")
        phone.hint = t("Label_wdaa_form_phone_number")
        email.hint = t("Label_wdaa_form_email")
        room.hint = t("Label_wdaa_form_room_number")
        val save = findViewById<Button>(R.id.profile_save)
        save.text = t(AppTranslationKeys.SAVE)

        // Only the first user value is used, so later user updates do not overwrite what the guest
        // is typing.
        disposables += userRepo.userObservable.firstElement().observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { user ->
                    name.setText(user.name)
                    phone.setText(user.phone)
                    email.setText(user.email)
                    room.setText(user.room)
                }.subscribeErrors(TAG, "load user")

        save.setOnClickListener { _ ->
            val mapper = PerformRequestMapper(name.text.toString(), phone.text.toString(), email.text.toString(), room.text.toString())
            disposables += userRepo.userObservable.firstOrError()
                    .map { user -> mapper.apply(Pair(EntityRepository.getEntity()!!, user)).copy(modifiedLocally = true) }
                    .flatMapCompletable { userRepo.register(it) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete { finish() }
                    .subscribeErrors(TAG, "save profile")
        }
    }

    override fun onDestroy() {
        // Disposing stops a pending load or save from calling back into the destroyed activity.
        disposables.dispose()
        super.onDestroy()
    }

    companion object {
        private val TAG = ProfileActivity2::class.java.simpleName
    }
}

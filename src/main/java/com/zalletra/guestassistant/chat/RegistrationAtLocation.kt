/*
 * Acts as the Location-to-Completable step of registration: it reads the popup's form, builds a
 * user carrying that location and registers it through popup.userRepo.
 */
package com.zalletra.guestassistant.chat

import android.location.Location
import android.widget.Toast
import com.zalletra.app.t
import com.zalletra.guestassistant.user.createUser
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

/**
 * Continues registration of the user with the current result of the popup's [RegistrationForm]
 * at the given location.
 */
internal class RegistrationAtLocation(
  private val popup: ChatRegistrationPopup
) : Function<Location, CompletableSource> {
  override fun apply(location: Location): Completable {
    val result = popup.form.result()
    // Errors show a toast and are then turned into completion, so downstream never sees a failure
    // and loading is cleared after both success and error.
    return popup.userRepo
      .register(createUser(result.name, result.email, result.phone, location = location))
      .doOnError {
        Toast.makeText(popup.context, "Label_wdaa_error_occurred_try_later".t(), Toast.LENGTH_SHORT).show()
      }
      .onErrorComplete()
      .doOnComplete { popup.loading = false }
  }
}

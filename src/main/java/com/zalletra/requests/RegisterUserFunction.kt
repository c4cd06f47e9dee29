package com.zalletra.requests

import com.zalletra.app.UserStatus
import com.zalletra.guestassistant.user.User
import com.zalletra.guestassistant.user.createUser
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

/**
 * Builds the completable for a flatMapCompletable step, reading the form from the fragment at the
 * moment it runs.
 */
class RegisterUserFunction(private val fragment: RequestsFormFragment) : Function<User, CompletableSource> {
    override fun apply(currentUser: User): CompletableSource {
        val formToViews = fragment.formToViews

        // A user with no stored data gets a fresh record built from the raw form values, with no
        // trimming or fallback.
        val updatedUser = if (currentUser.status == UserStatus.NoData) {
            createUser(
                name = formToViews.name.orEmpty(),
                email = formToViews.email,
                phone = formToViews.phone,
                room = formToViews.roomNumber
            )
        } else {
            // Trimmed form values replace the stored ones only when they are not empty
            currentUser.copy(
                name = formToViews.name?.trim()?.takeIf { it.isNotEmpty() } ?: currentUser.name,
                phone = formToViews.phone?.trim()?.takeIf { it.isNotEmpty() } ?: currentUser.phone,
                email = formToViews.email?.trim()?.takeIf { it.isNotEmpty() } ?: currentUser.email,
                room = formToViews.roomNumber?.trim()?.takeIf { it.isNotEmpty() } ?: currentUser.room
                )
        }
        // Registers only when a field actually changed or the user is still flagged as needing
        // registration, marked as changed on the device so the user sync sends it; an unchanged,
        // registered user completes at once without a repository call.
        return if (updatedUser != currentUser || updatedUser.status == UserStatus.NeedsRegistration) {
            fragment.userRepo.register(updatedUser.copy(modifiedLocally = true))
        } else {
            Completable.complete()
        }
    }

}

package com.zalletra.concierge

import com.zalletra.guestassistant.user.User
import com.zalletra.guestassistant.user.UserRepositoryInterface
import io.reactivex.Completable
import org.koin.standalone.StandAloneContext

/** Registers the migrated concierge user as the app's guest. */
fun RegisterConcierge(user: User): Completable =
    Completable.defer { StandAloneContext.getKoin().koinContext.get<UserRepositoryInterface>().register(user) }

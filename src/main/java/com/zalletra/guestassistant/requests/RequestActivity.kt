/*
 * Loads one request by its server id. It first tries a refresh, then takes the first stored match
 * and adds a RequestChatFragment for that request's local id. The pending load is kept so that
 * onDestroy can dispose it.
 */
package com.zalletra.guestassistant.requests

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.renleren.common.extensions.subscribeErrors
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.koin.android.ext.android.inject

/** Shows the chat of the request with a server id (a route's, a notification's). */
class RequestActivity : AppCompatActivity() {
    private val requestsRepository by inject<RequestsRepository>()
    private var loading: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the fragment added earlier, so loading again
        // would add a second one. loading then stays null, which onDestroy allows for.
        if (savedInstanceState != null) return
        val serverId = intent.getLongExtra(SERVER_ID, -1)
        // A failed refresh is ignored, so stored data can still show. If the observed stream ends
        // without an item, no fragment is added.
        loading = requestsRepository.refreshRequestByServerId(serverId).onErrorComplete()
                .andThen(requestsRepository.observeRequestByServerId(serverId).firstElement())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { supportFragmentManager.beginTransaction().add(android.R.id.content, RequestChatFragment.newInstance(it.id)).commit() }
                .subscribeErrors(TAG, "load request $serverId")
    }

    override fun onDestroy() {
        loading?.dispose()
        super.onDestroy()
    }

    companion object {
        private val TAG = RequestActivity::class.java.simpleName
        private const val SERVER_ID = "server_id"

        fun intent(context: Context, serverId: Long): Intent = Intent(context, RequestActivity::class.java).putExtra(SERVER_ID, serverId)
    }
}

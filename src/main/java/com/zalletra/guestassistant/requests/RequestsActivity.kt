/*
 * Lists the guest's requests: fetches the latest from the server once, then follows the stored
 * requests and rebuilds the list on every change.
 */
package com.zalletra.guestassistant.requests

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.renleren.common.extensions.subscribeErrors
import com.zalletra.app.T
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.koin.android.ext.android.inject

/** The guest's requests (the route GuestAssistantRequests), newest first; a tap opens a request's chat. */
class RequestsActivity : AppCompatActivity() {
    private val requestsRepository by inject<RequestsRepository>()
    private var loading: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = T("Label_wdaa_requests_title")
        val list = ListView(this).also { setContentView(it) }
        // A failed fetch is swallowed by onErrorComplete, so stored requests still show offline.
        // Requests without a serverId are dropped because the click handler needs one. The
        // subscription is kept so onDestroy can dispose it.
        loading = requestsRepository.fetchLatest().onErrorComplete()
                .andThen(requestsRepository.observeRequests())
                .map { requests -> requests.filter { it.serverId != null }.sortedByDescending { it.createdOn } }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { requests ->
                    list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, requests.map { "${it.typeName.orEmpty()} (${it.state})" })
                    // The listener captures this emission's list, so positions match the adapter
                    // just set; the !! holds because of the serverId filter above.
                    list.setOnItemClickListener { _, _, position, _ -> startActivity(RequestActivity.intent(this, requests[position].serverId!!)) }
                }
                .subscribeErrors(TAG, "requests")
    }

    override fun onDestroy() {
        loading?.dispose()
        super.onDestroy()
    }

    companion object {
        private val TAG = RequestsActivity::class.java.simpleName
    }
}

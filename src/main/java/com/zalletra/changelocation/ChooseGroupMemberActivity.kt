/*
 * Shows a two-column grid of the group's members, with the group logo, and tapping one hands its
 * member to BaseApp.setNewMemberAndSync. The adapter starts empty and is filled on the main thread
 * when the single members request succeeds. That request is disposed when the activity is
 * destroyed.
 */
package com.zalletra.changelocation

import android.os.Bundle
import android.widget.GridView
import androidx.appcompat.app.AppCompatActivity
import com.renleren.common.extensions.subscribeErrors
import com.zalletra.app.BaseApp
import com.zalletra.common.Registry
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import pt.beware.RouteCore.Sync.MySightApi

/** The group's member hotels, nearest first; picking one switches the app to it and syncs. Extra "NO_BACK": back does not leave. */
class ChooseGroupMemberActivity : AppCompatActivity() {
    private var loading: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val grid = GridView(this).apply { numColumns = 2 }
        setContentView(grid)
        val adapter = EntitiesListAdapter(this, Registry.groupLogo, ArrayList())
        adapter.setListener { BaseApp.setNewMemberAndSync(it.originalMember, this) }
        grid.adapter = adapter
        // Errors go to subscribeErrors with this tag, and the grid then stays empty.
        loading = MySightApi.Get().getMembers().observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { adapter.setEntities(EntitiesListAdapter.EntityItem.convertMembers(it)) }
                .subscribeErrors(TAG, "load members")
    }

    override fun onBackPressed() {
        // moveTaskToBack sends the whole task behind others instead of finishing this activity, so
        // this screen is still on top when the app returns.
        if (intent.getBooleanExtra("NO_BACK", false)) moveTaskToBack(true) else super.onBackPressed()
    }

    override fun onDestroy() {
        loading?.dispose()
        super.onDestroy()
    }

    companion object {
        private val TAG = ChooseGroupMemberActivity::class.java.simpleName
    }
}

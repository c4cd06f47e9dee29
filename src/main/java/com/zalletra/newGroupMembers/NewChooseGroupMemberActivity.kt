package com.zalletra.newGroupMembers

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.common.ShortcutAdapter
import com.zalletra.common.ShortcutItem
import com.zalletra.guest.GuestHelper
import pt.beware.RouteCore.Sync.MySightApi

/**
 * The new-layout member chooser: a tile per member hotel plus the flavour's extra tiles; picking a
 * member switches the app to it and syncs. Extra "NO_BACK": back does not leave.
 */
class NewChooseGroupMemberActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = RecyclerView(this)
        list.layoutManager = GridLayoutManager(this, 2)
        setContentView(list)
        list.adapter = ShortcutAdapter(this, MySightApi.Get().getMembers().map { members ->
            val shortcuts = members.map { member ->
                ShortcutItem(member.entityName, R.drawable.map_pin, { BaseApp.setNewMemberAndSync(member, this) })
            }.toMutableList()
            GuestHelper.get().getAdditionalHomeShortcutsGroupMembersActivity(this, shortcuts)
            shortcuts as List<ShortcutItem>
        }.toObservable())
    }

    override fun onBackPressed() {
        if (intent.getBooleanExtra("NO_BACK", false)) moveTaskToBack(true) else super.onBackPressed()
    }
}

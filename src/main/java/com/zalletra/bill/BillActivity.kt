/*
 * Shows a guest's bill as a list with a header, one row per bill item and a footer. `BillActivity`
 * builds a lazy `Observable` of row view models and gives it to `BillAdapter`. That `Observable`
 * first waits for the entity configuration and the current user, then fetches the bill on the IO
 * scheduler and turns it into rows. While the rows load, the screen shows a loading view, then
 * switches to the list or an empty-state text. `onCreate` must put the loading state in place
 * before `setAdapter` reads the adapter.
 */
package com.zalletra.bill

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.renleren.common.extensions.CFDuration
import com.renleren.common.extensions.FormatterCache
import com.renleren.common.extensions.isVisible
import com.renleren.common.extensions.mapNotNull
import com.renleren.common.extensions.setGone
import com.zalletra.StandardButtons
import com.zalletra.setElevation
import com.zalletra.app.EntityConfig
import com.zalletra.app.NavBar
import com.zalletra.app.t
import com.zalletra.bill.Apis.ApiBill
import com.zalletra.common.PreCachingLinearLayoutManager
import com.zalletra.guestassistant.user.UserRepositoryInterface
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeoutException
import org.koin.android.ext.android.inject

class BillActivity : AppCompatActivity() {
    private val nav_bar get() = findViewById<NavBar>(R.id.nav_bar)
    private val bill_list get() = findViewById<RecyclerView>(R.id.bill_list)
    private val ll_loading get() = findViewById<View>(R.id.ll_loading)
    private val tv_empty_state get() = findViewById<TextView>(R.id.tv_empty_state)
    var disposables = CompositeDisposable()
    val userRepo: UserRepositoryInterface by inject()
    /**
     * Creating the adapter reads `billObservable`; the waits inside it run only when the adapter
     * subscribes, on the IO scheduler.
     */
    private val billAdapter by lazy { BillAdapter(this, billObservable) }

    /**
     * On subscription, waits for the configuration and the user on the IO scheduler, then builds
     * the stream; the bill request itself runs on the IO scheduler too.
     */
    private val billObservable: Observable<List<BillRowVM>> by lazy {
        val duration = CFDuration(1, Calendar.SECOND)
        // Rewrites a `TimeoutException` message so it names `EntityConfig.TAG` and `blockingGet`;
        // any other error passes through unchanged.
        val mapper = { t: Throwable ->
            if (t is TimeoutException) TimeoutException(t.message!!.replaceFirst("The source", "${EntityConfig.TAG}.blockingGet")) else t
        }
        // Blocks until the entity configuration is loaded; null on error or timeout
        Observable.defer { EntityConfig.status.mapNotNull { it as? EntityConfig.Status.Loaded }.firstOrError()
            .timeout(duration.value, duration.asTimeUnit)
            .onErrorResumeNext { Single.error<EntityConfig.Status.Loaded>(mapper(it)) }
            .toMaybe()
            .onErrorComplete()
            .blockingGet()
            .let { status ->
                val entityId = status?.config?.entityId?.toLong()

                // `currency` and `entityId` are null when the configuration did not load, because
                // the error was turned into an empty result.
                val currency = status?.settings?.appConfig?.currency

                // Blocks until the user repository emits its first user.
                val user = userRepo.userObservable.blockingFirst()

                // A missing room or account id is sent to the API as an empty string.
                val room = user.room ?: ""
                val serverId = user.serverId
                val accountId = user.accountId ?: ""

                // The result always has one header, the detail rows and one footer; a bill with
                // two items gives four rows.
                ApiBill().getBill(null, entityId, serverId, accountId, null, room).toObservable()
                    .subscribeOn(Schedulers.io())
                    .map { bill ->
                        val header = listOf(
                            BillRowVM.HeaderRow(
                                id = bill.id,
                                guestAccountId = bill.guestAccountId,
                                room = bill.room,
                                balanceDue = bill.balance,
                                lastUpdatedDate = bill.lastUpdatedOn,
                                checkinDate = user.checkInDate,
                                checkoutDate = user.checkOutDate,
                                numberOfGuests = user.numberOfGuests
                                            )
                                        )

                                        // Each detail row's id is its position in `bill.items`,
                                        // and its date is shown in medium style for the default
                                        // locale. When `bill.items` is null the list has no detail
                                        // rows.
                                        val detailRows = bill.items?.mapIndexed { i, item ->
                                            BillRowVM.DetailsRow(
                                                id = i,
                                                description = item.description,
                                                amount = item.amount ?: "",
                                                purchaseDate = item.date.format(FormatterCache.get(Locale.getDefault(), FormatterCache.Style.MediumDate))!!,
                                                currency = currency
                                                                )
                                                            } ?: emptyList()

                                                            // The footer repeats `bill.balance` with the
                                                            // currency from the configuration.
                                                            val footer = BillRowVM.FooterRow(bill.balance, currency)

                                                            header + detailRows + footer
                                                        }
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .doOnNext { checkIfEmptyStateIsNeeded(it.size) }
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .doOnError { checkIfEmptyStateIsNeeded(0) }
                                                        .retry(3)
                                                } }.subscribeOn(Schedulers.io())
    }

    /**
     * The layout must be inflated before the setup steps run, because each one reads views from
     * `bill_activity`.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bill_activity)
        setupTopBar()
        setupLayoutManager()
        activateUiLoading()
        setAdapter()
    }

    /**
     * Clears every subscription held in `disposables` when the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }

    private fun setupTopBar() {
        nav_bar.setLeftButton(StandardButtons().backButton)
        // Reserves space on the right when there is no visible right button.
        if (nav_bar.rightButton.isVisible().not())
            nav_bar.setSpaceOnRight()
        nav_bar.setTitle("Bill_title".t())
        nav_bar.setForegroundColor(Color.BLACK)
        nav_bar.setBgColor(Color.WHITE)
        nav_bar.setElevation(true)
    }

    private fun setupLayoutManager() {
        bill_list.layoutManager = PreCachingLinearLayoutManager(this)
    }

    private fun setAdapter() {
        bill_list.adapter = billAdapter
    }

    /**
     * Always hides the loading view. Only a count of exactly zero shows the empty text; a null or
     * positive count shows the list.
     */
    fun checkIfEmptyStateIsNeeded(items: Int?) {
        ll_loading.setGone(true)
        if (items != null && items == 0) {
            bill_list.setGone(true)
            tv_empty_state.visibility = View.VISIBLE
        } else {
            tv_empty_state.setGone(true)
            bill_list.visibility = View.VISIBLE
        }
    }

    /**
     * Starting state: only the loading view is visible, and the empty-state text is set ready for
     * later use.
     */
    private fun activateUiLoading() {
        tv_empty_state.text = "Nothing_to_show".t()
        tv_empty_state.setGone(true)
        bill_list.setGone(true)
        ll_loading.visibility = View.VISIBLE
    }
}

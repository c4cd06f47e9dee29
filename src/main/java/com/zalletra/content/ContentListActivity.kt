/*
 * The base for list screens: a subclass supplies the title and the rows. onCreate sets up the nav
 * bar, loads the rows on an io thread, and then sets an adapter over them on the main thread, or
 * closes the screen if loading fails. Each row shows its title, an optional subtitle, an image
 * and, when bookable, a book icon; a tap opens its detail page. setupSubScreen styles a NavBar
 * with the theme in use at that moment.
 */
package com.zalletra.content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renleren.common.utils.UIL
import com.zalletra.R
import com.zalletra.app.AppObservables
import com.zalletra.app.NavBar
import com.zalletra.app.NavBarActivity
import com.zalletra.places.BookIcon
import com.zalletra.requests.BookingUiHelper
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import pt.beware.RouteCore.Requestable

/** A list screen of synced content under a nav bar; a tap on a row opens its detail page. */
abstract class ContentListActivity : AppCompatActivity(), NavBarActivity {

    /** One row: its title, a subtitle, an image, what can be booked, and the detail page it opens. */
    class Row(val title: String?, val subtitle: String?, val imageUrl: String?, val bookable: Requestable?, val open: PlaceIntentBuilder)

    /** The screen's title. */
    abstract fun title(): String

    /** The rows, read from the local store (off the main thread). */
    abstract fun rows(): List<Row>

    /**
     * Disposed in onDestroy, so a late result never sets an adapter on a destroyed activity.
     */
    private var loading: Disposable? = null
    /**
     * Looked up again on every access.
     */
    val list: RecyclerView get() = findViewById(R.id.list)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_list_activity)
        // title() is called during onCreate, before any rows load, so a subclass must be able to
        // give it then.
        getNavBar().setupSubScreen(title())
        list.layoutManager = LinearLayoutManager(this)
        // rows() runs on an io thread; if it throws, the activity finishes.
        loading = Single.fromCallable { rows() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list.adapter = Adapter(it) }, { finish() })
    }

    override fun onDestroy() {
        loading?.dispose()
        super.onDestroy()
    }

    override fun getNavBar(): NavBar = findViewById(R.id.navbar)

    private class Adapter(val rows: List<Row>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.content_row, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = rows[position]
            val view = holder.itemView
            view.findViewById<TextView>(R.id.title).text = row.title
            view.findViewById<TextView>(R.id.subtitle).apply {
                text = row.subtitle
                // A null or empty subtitle is hidden so it takes no space.
                visibility = if (row.subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
            UIL.displayImage(row.imageUrl, view.findViewById<ImageView>(R.id.image))
            val bookIcon = view.findViewById<BookIcon>(R.id.bookable)
            // Hidden when the row has nothing to book; otherwise the booking helper sets the icon
            // up for the row's item.
            if (row.bookable != null) BookingUiHelper.initBookingButton(bookIcon, row.bookable) else bookIcon.visibility = View.GONE
            // A tap starts the detail screen described by the row's builder.
            view.setOnClickListener { row.open.start() }
        }
    }
}

/** A sub-screen's bar: back button, [title], the theme's colours. */
fun NavBar.setupSubScreen(title: CharSequence) {
    setBackButton()
    setSpaceOnRight()
    // The colours are read once from the current theme; a later theme change does not restyle this
    // bar.
    setBgColor(AppObservables.currentTheme.navBarBackgroundColor)
    setForegroundColor(AppObservables.currentTheme.mainTextColor)
    setTitle(title)
}

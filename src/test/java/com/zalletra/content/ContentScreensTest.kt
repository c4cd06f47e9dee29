/*
 * Opens the hotel, collection, configured, places, agenda and place-detail screens with the app
 * module started, and checks the texts they draw. shown polls until a wanted text appears and lays
 * the window out at a fixed size on each pass, so lists bind their rows. texts walks only visible
 * views, and button finds a visible Button by its exact label. Each tap is checked through the
 * next activity the shadowed activity recorded.
 */
package com.zalletra.content

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.zalletra.R
import com.zalletra.app.appModule
import com.zalletra.events.AgendaActivity
import com.zalletra.places.PlacesActivity
import com.zalletra.requests.RequestFormActivity
import com.zalletra.screens.GenericActivity
import com.zalletra.screens.model.AppScreen
import com.zalletra.screens.model.ScreenType
import com.zalletra.screens.model.ViewType
import com.zalletra.services.ConfigurationManager
import com.zalletra.startApp
import com.zalletra.stopApp
import com.zalletra.util.AppViewHelpers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** C1-C4 and R3: the content screens show the hotel's content synced from the local server. */
@RunWith(RobolectricTestRunner::class)
class ContentScreensTest {
    /**
     * A getter, so each use reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() = startApp(listOf(appModule))

    @After
    fun stop() = stopApp()

    /**
     * setup drives the activity through create, start and resume; the default intent carries no
     * extras.
     */
    private fun <A : Activity> open(type: Class<A>, intent: Intent = Intent(app, type)) = Robolectric.buildActivity(type, intent).setup().get()

    /** The texts shown in the activity once [wanted] appears (background loads done). */
    private fun shown(activity: Activity, wanted: String): List<String> {
        // At most 200 passes with 20 ms sleeps, so a missing text fails after about four seconds
        // of sleeping plus the idling time.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            val root = activity.window.decorView
            // Exact specs of 480 by 4000 give lists room to create their rows; without a layout
            // pass they have no children to read.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 480, 4000)
            val texts = texts(root)
            if (wanted in texts) return texts
            Thread.sleep(20)
        }
        throw AssertionError("'$wanted' not shown")
    }

    /**
     * A hidden view drops its whole subtree, and because a Button is a TextView its label is
     * collected as well.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun button(activity: Activity, text: String): Button = activity.window.decorView.let { root ->
        fun find(v: View): Button? = if (v is Button && v.text == text && v.visibility == View.VISIBLE) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Throws if no visible Button carries the label.
        find(root)!!
    }

    @Test
    fun c1HotelDetailShowsRequestsAndTabs() {
        val activity = open(EntityDetailActivity::class.java)
        val texts = shown(activity, "Contacts")
        assert(texts.containsAll(listOf("Your special requests", "Room upgrade", "Airport transfer", "Spa booking", "Facilities", "Reception")))
        button(activity, "See all").performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(GenericActivity::class.java.name, next.component!!.className)
        assertEquals(ViewType.REQUESTS, (next.getSerializableExtra(AppViewHelpers.SCREEN) as AppScreen).views.single().type)
        // With activity checking on, starting an intent that no activity can take throws, so the
        // run below passes only if the directions listener copes with that.
        shadowOf(app).checkActivities(true) // a device with no navigation app
        EntityDetailActivity.getHotelMapOptions(null)!!.directionsListener!!.run()
    }

    @Test
    fun c2CollectionDetailShowsItsPlacesInOrder() {
        val activity = open(ContentDetailActivity::class.java, PlaceIntentBuilder(app, ContentDetailActivity::class.java).collection(12).build())
        val texts = shown(activity, "Downtown walk")
        assert(texts.containsAll(listOf("3 places", "From the market to the viewpoint.")))
        // Filtering to the order numbers and place names keeps their sequence, so each number must
        // come directly before its place.
        assertEquals(listOf("1", "Time Out Market", "2", "Rua Augusta", "3", "Miradouro de Santa Luzia"),
                texts.filter { it in setOf("Time Out Market", "Rua Augusta", "Miradouro de Santa Luzia", "1", "2", "3") })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rating_bar).visibility) // the guest setting shows no ratings
    }

    @Test
    fun c3ConfiguredScreenShowsItsContents() {
        // Either lookup fails the test at once if the configuration has no facilities view for
        // entity screens.
        val view = ConfigurationManager.getConfiguration()!!.getViewOfScreen(ViewType.FACILITIES, ScreenType.ENTITY)!!
        val intent = AppViewHelpers.setAppScreenCustom(Intent(app, GenericActivity::class.java), AppScreen.makeScreen(view))
        val texts = shown(open(GenericActivity::class.java, intent), "Rooftop bar")
        assert(texts.containsAll(listOf("Facilities", "Spa", "Indoor pool, sauna and treatments.")))
    }

    @Test
    fun c4PlacesOfACategoryAndTheAgenda() {
        val places = open(PlacesActivity::class.java, Intent(app, PlacesActivity::class.java).putExtra("selected_category", "museums"))
        val texts = shown(places, "Belém Tower")
        // Empty texts are dropped, and the expected list fixes where the category label sits
        // around each place.
        assertEquals(listOf("Museums", "Belém Tower", "Museums", "Jerónimos Monastery", "Museums"), texts.filter { it.isNotEmpty() })
        val agenda = shown(open(AgendaActivity::class.java), "Fado night")
        assertEquals(listOf("Santo António festival", "Fado night", "Market tasting"), agenda.filter { it in setOf("Santo António festival", "Fado night", "Market tasting") })
    }

    @Test
    fun r3BookButtonOpensThePlacesRequest() {
        // Builds a detail screen for a point id; 104 offers a booking and 101 does not.
        val detail = { id: Int -> open(ContentDetailActivity::class.java, PlaceIntentBuilder(app, ContentDetailActivity::class.java).pointId(id).build()) }
        val market = detail(104)
        shown(market, "Time Out Market")
        button(market, "Book").performClick()
        assertEquals(RequestFormActivity::class.java.name, shadowOf(market).nextStartedActivity.component!!.className)
        val tower = detail(101)
        // shown also collects button labels, so the absence of "Book" means no visible Book
        // button.
        assert("Book" !in shown(tower, "Belém Tower"))
    }
}

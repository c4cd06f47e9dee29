package com.zalletra.app

/** A screen with a [NavBar]. */
interface NavBarActivity {
    fun getNavBar(): NavBar
}

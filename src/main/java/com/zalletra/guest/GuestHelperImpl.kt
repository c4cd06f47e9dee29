package com.zalletra.guest

/** This build's flavour of the app's hooks: GuestHelper's defaults. */
class GuestHelperImpl : GuestHelper()

interface GuestAnalytics

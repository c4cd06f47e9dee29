package com.zalletra.plugins

/** The Salesforce marketing plug-in of the builds that have one (BuildConfig.SFDC). */
interface SalesforceInterface

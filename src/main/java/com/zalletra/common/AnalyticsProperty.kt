package com.zalletra.common

/**
 * The dimensionIndex is the custom dimension index; property is the user property name.
 */
enum class AnalyticsProperty(val dimensionIndex: Int, val property: String) {
    IMEI(1, "IMEI"),
    APPID(2, "EntityID"),
    ENTITY(3, "EntityName"),
    DEVICE(4, "DeviceID"),
    VERSION(5, "AppVersion"),
    COUNTRY(6, "UserCountry"),
    ADS(7, "ADS"),
    DAYS(8, "Days"),
    LOCATION(9, "Location")
}

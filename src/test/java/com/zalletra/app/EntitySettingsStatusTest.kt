/*
 * Checks how EntitySettings turns the additionalConfigs text into module flags and settings, and
 * what it gives when that text is null.
 */
package com.zalletra.app

import com.zalletra.api.AppConfigurationDTO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** S7: additionalConfigs become the entity's module flags. */
class EntitySettingsStatusTest {
    /**
     * Only additionalConfigs and hasTv vary. The TV host is given with surrounding spaces, and the
     * TV config is expected to hold it trimmed.
     */
    private fun settings(additional: String?, hasTv: Boolean? = null) = EntitySettingsStatus.EntitySettings(
        AppConfigurationDTO(7, "Sections", null, additional, null, null, " nonius.local ", hasTv, "t1", null, null, null, null)
    )

    @Test
    fun additionalConfigsBecomeModuleFlags() {
        // Entries are split on semicolons and newlines. A "#" entry does not set its flag. Values
        // follow "=" or ":", and list values split on commas with their spaces trimmed.
        val s = settings("bill;radios\n#no_vod\nsip: 200@pbx ; sip_allowed_prefixes=9,00\nbackend_nonius_requires_wifi= Hotel,Lobby \nPESID_2_APPID_12=abc\nuniworld_url=http://u.example\nbguest_tenant=bg1", hasTv = true)
        assertTrue(s.billShortcut && s.radiosShortcut && s.homeScreenWithSections)
        assertFalse(s.noVod)
        assertEquals(EntitySIPSettings.Enabled("200@pbx", listOf("9", "00"), listOf("Hotel", "Lobby"), false), s.sipSettings)
        assertEquals(mapOf("12" to "abc"), s.yourStaysPesId2GroupMembers)
        assertEquals("http://u.example/", s.uniworldUrl)
        assertEquals(TvConfig.Enabled("nonius.local", "t1"), s.tvConfig)
        assertEquals("bg1", s.checkinBGuestConfig?.tenantId)
        // A key present with no value gives an empty list, while an absent key gives null.
        assertEquals(emptyList<String>(), settings("weather_cities").valueListOrNull("weather_cities"))

        val none = settings(null)
        assertEquals(EntitySIPSettings.Disabled, none.sipSettings)
        assertFalse(none.tvConfig.canAccessTvControl)
        assertNull(none.checkinBGuestConfig)
        assertNull(none.valueListOrNull("weather_cities"))
    }
}

package app.dbupdate

import devicedb.ProfileMatchType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// Clean Your TV's matcher: the paired TV's manufacturer, model, product and board against the profile database.
@RunWith(RobolectricTestRunner::class)
class DeviceProfileResolverTest {
    private val store = ProfileDatabaseStore.getInstance(RuntimeEnvironment.getApplication())
    private val original = store.database

    /** The store is the app's one instance: later tests get its database back. */
    @After fun restore() {
        store.database = original
    }

    private fun resolverWith(json: String?): DeviceProfileResolver {
        store.database = if (json == null) ProfileDatabase("test", 0, "", "", emptyList<TvProfile>()) else store.parseDatabase(json)
        return DeviceProfileResolver(store)
    }

    private val db = """
        {"version": "test", "profiles": [
          {"id": "acme_x", "brand": "Acme", "display_name": "Acme X", "models": ["AX-5500"], "boards": ["cvte_9632"],
           "categories": {"ads_and_recommendations": ["com.acme.ads"], "telemetry_and_analytics": ["com.acme.stats"],
                          "voice_assistant": ["com.acme.voice"], "chromecast_and_cast": ["com.acme.cast"]}},
          {"id": "generic_android_tv", "brand": "Generic", "categories": {"ads_and_recommendations": ["com.generic.ads"]}}
        ]}
    """

    @Test
    fun anExactModelWinsAndTwoCategoriesCollectTheirPackages() {
        val m = resolverWith(db).resolveDeviceProfile("Acme", "AX-5500", "", "")
        assertEquals(ProfileMatchType.EXACT_MODEL, m.matchType)
        val pick = DebloatSelection().apply { disableAds = true; disableTelemetry = true; keepVoiceAssistant = true; keepChromecast = true }
        assertEquals(listOf("com.acme.ads", "com.acme.stats"), m.collectPackages(pick))
    }

    @Test
    fun aLongerModelNameIsTheSameSeriesAndABoardMatchAddsTheCvteNote() {
        val r = resolverWith(db)
        assertEquals(ProfileMatchType.SERIES_MATCH, r.resolveDeviceProfile("", "AX-5500-EU", "", "").matchType)
        val byBoard = r.resolveDeviceProfile("Other", "Z1", "", "cvte_9632_v2")
        assertEquals(ProfileMatchType.SERIES_MATCH, byBoard.matchType)
        assertTrue(byBoard.safetyNotes.any { it.toString().startsWith("CVTE board detected") })
    }

    @Test
    fun anUnknownTvGetsTheBrandThenTheGenericProfile() {
        val r = resolverWith(db)
        assertEquals(ProfileMatchType.BRAND_FALLBACK, r.resolveDeviceProfile("Acme", "Q9", "", "").matchType)
        val unknown = r.resolveDeviceProfile("Nobody", "Q9", "", "")
        assertEquals(ProfileMatchType.GENERIC_FALLBACK, unknown.matchType)
        assertEquals("generic_android_tv", unknown.profile.id)
    }

    @Test
    fun anEmptyDatabaseFallsBackToTheBuiltInProfile() {
        val m = resolverWith(null).resolveDeviceProfile("Nobody", "Q9", "p", "b")
        assertEquals("generic_fallback", m.profile.id)
        assertEquals(listOf("com.google.android.katniss", "com.google.android.apps.mediashell"), m.collectPackages(DebloatSelection()))
    }
}

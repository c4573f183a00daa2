package app.theme

import com.selmelin.remote.R
import com.selmelin.remote.RemoteApp
import com.selmelin.remote.model.TvAppItem
import app.sort.BaseComparator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ColorResolverTest {
    private val app = RuntimeEnvironment.getApplication() as RemoteApp

    @Test
    fun theSavedThemePicksItsStyleAndAccent() {
        assertEquals(R.style.Theme_SelmeLinRemote, ColorResolver.themeRes("cyber_cyan"))
        assertEquals(R.style.Theme_SelmeLinRemote, ColorResolver.themeRes("no such theme"))
        val defaultAccent = ColorResolver.accentColor(app)
        app.authStore.setSelectedTheme("amethyst")
        assertEquals("amethyst", ColorResolver.refreshColors(app).id)
        assertTrue(ColorResolver.refreshColors(app).isPremium)
        assertEquals(R.style.Theme_SelmeLinRemote_Amethyst, ColorResolver.themeRes(app.authStore.selectedTheme))
        assertNotEquals(defaultAccent, ColorResolver.accentColor(app))
        assertEquals(app.getColor(R.color.theme_amethyst_accent), ColorResolver.accentColor(app))
        // Every theme style resolves on this context.
        for (option in ColorResolver.entries) app.setTheme(option.styleRes)
    }

    @Test
    fun appsSortByLabelCaseAside() {
        val apps = listOf(TvAppItem("b.pkg", "beta"), TvAppItem("a.pkg", "Alpha"), TvAppItem("c.pkg", "Gamma"))
        assertEquals(listOf("Alpha", "beta", "Gamma"), apps.sortedWith(BaseComparator(7)).map { it.label })
    }
}

package app.catalog

import android.view.LayoutInflater
import com.selmelin.remote.databinding.DialogMovieDetailsBinding
import com.selmelin.remote.databinding.ItemCatalogEpisodeBinding
import com.selmelin.remote.databinding.ItemCatalogMovieBinding
import com.selmelin.remote.databinding.ItemResumeMovieBinding
import com.selmelin.remote.databinding.ItemStreamOptionBinding
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// Each catalog binding class finds every view it checks (by pinned number or by name) in its layout.
@RunWith(RobolectricTestRunner::class)
class CatalogLayoutsTest {
    private val inflater = LayoutInflater.from(RuntimeEnvironment.getApplication())

    @Test
    fun theCatalogBindingsFindTheirViews() {
        assertNotNull(DialogMovieDetailsBinding.inflate(inflater))
        assertNotNull(ItemCatalogMovieBinding.inflate(inflater))
        assertNotNull(ItemCatalogEpisodeBinding.inflate(inflater))
        assertNotNull(ItemResumeMovieBinding.inflate(inflater))
        assertNotNull(ItemStreamOptionBinding.inflate(inflater))
    }
}

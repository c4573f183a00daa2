/*
 * Loads the inputs on the caller's dispatcher, then passes them on the main thread to
 * TvInputListRenderer along with the progress bar, layout, repository and dialog.
 */
package app.tvinput

import android.app.Dialog
import android.widget.LinearLayout
import android.widget.ProgressBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadInputsCoroutine(
    private val repository: InputRepository,
    private val progressBar: ProgressBar,
    private val layout: LinearLayout,
    private val dialog: Dialog
) {
    suspend fun execute() {
        val inputs = repository.loadInputs()
        withContext(Dispatchers.Main) {
            TvInputListRenderer(progressBar, layout, repository, inputs, dialog, null).invoke(this, null)
        }
    }
}

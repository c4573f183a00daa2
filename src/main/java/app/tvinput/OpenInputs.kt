/*
 * Asks the TV client to send the OPEN_INPUTS remote action with no parameters.
 */
package app.tvinput

class OpenInputs(private val repository: InputRepository) {
    suspend fun execute() {
        repository.source.sendRemoteAction("OPEN_INPUTS", null)
    }
}

package app.tvinput

class SwitchTvInput(
    private val input: RemoteTvInput,
    private val repository: InputRepository
) {
    suspend fun execute() {
        // The selected input's id is sent as the only parameter of the switch action.
        repository.source.sendRemoteAction(
            "SWITCH_TV_INPUT",
            mapOf("inputId" to input.id)
        )
    }
}

/** The name ClickActionListener's input rows call: switches the TV to [input]. */
suspend fun switchTvInput(input: RemoteTvInput, repository: InputRepository) = SwitchTvInput(input, repository).execute()

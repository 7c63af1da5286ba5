package pl.weldevo.pianos.repository

/**
 * Progress of a load: loading, or succeeded with [data].
 */
class State<T> private constructor(val data: T?, val isSuccessful: Boolean) {
    /**
     * The constructor is private, so a State is only ever loading (null data) or success.
     */
    companion object {
        fun <T> loading(): State<T> = State(null, false)

        fun <T> success(data: T): State<T> = State(data, true)
    }
}

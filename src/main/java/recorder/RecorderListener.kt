/*
 * Recorder callbacks: elapsed milliseconds, and a string resource for errors.
 */
package recorder

interface RecorderListener {
    fun onTimeChanged(timeMillis: Long)
    fun onError(stringId: Int)
}

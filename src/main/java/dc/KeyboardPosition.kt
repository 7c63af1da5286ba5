package dc

/**
 * Keyboard scroll position, in white keys from the lowest key.
 */
data class KeyboardPosition(val value: Float = 0f) {
    /**
     * Same number as value, under the name the keyboard code reads.
     */
    val xInWhiteKeys: Float get() = value
}

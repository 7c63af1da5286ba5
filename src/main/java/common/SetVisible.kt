package common

import android.view.View

/**
 * Marks a tab title as the current one (full opacity) or the other one (dimmed); both stay shown and
 * clickable, since a click on the other title is the way to switch.
 */
fun setVisible(view: View, visible: Boolean) {
    // Half opacity, not GONE, so the other title can still be clicked.
    view.alpha = if (visible) 1f else 0.5f
}

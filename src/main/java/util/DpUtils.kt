/*
 * Converts dp to whole pixels by the system display density, truncating.
 */
package util

import android.content.res.Resources

fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

/*
 * The Navigator of PianoActivity; it holds the activity and adds no navigation of its own.
 */
package pl.weldevo.pianos

import navigator.Navigator

class PianoNavigator(private val activity: PianoActivity) : Navigator

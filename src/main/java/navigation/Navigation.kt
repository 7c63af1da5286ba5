/*
 * Lets a fragment follow a navigation action, given by id, through its own NavController.
 */
package navigation

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

fun Fragment.navigate(actionId: Int) {
    findNavController().navigate(actionId)
}

/*
 * Small helpers: launching coroutines in a ViewModel's viewModelScope, so they are cancelled when
 * the ViewModel is cleared, optionally with added context; a short toast; and opening the app's
 * store page.
 */
package utils

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun ViewModel.launchInScope(block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch(block = block)

/**
 * The given context is added to the scope's own.
 */
fun ViewModel.launchWithContext(
    context: CoroutineContext = EmptyCoroutineContext,
    block: suspend CoroutineScope.() -> Unit
): Job = viewModelScope.launch(context, block = block)

fun Context.showToast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

fun Activity.openAppInStore(packageName: String) {
    LinkUtils.openStorePage(this, packageName)
}

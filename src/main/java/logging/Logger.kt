package logging

import android.util.Log
import io.reactivex.functions.Consumer

/**
 * The same tag for every line, so a single log filter shows them all.
 */
private const val TAG = "Piano"

/**
 * Debug log of the app; messages are String.format patterns, each prefixed with the calling class
 * and method, so a bare "()" names the method that ran.
 */
object Logger {

    /**
     * With no args, fmt is logged as it is.
     */
    fun log(fmt: String, vararg args: Any?) {
        Log.d(TAG, caller() + format(fmt, args))
    }

    fun log(t: Throwable, fmt: String, vararg args: Any?) {
        // Logged at error level with the throwable's stack trace.
        Log.e(TAG, caller() + format(fmt, args), t)
    }

    fun logError(t: Throwable) {
        // There is no message, so the line names only the caller.
        Log.e(TAG, caller(), t)
    }

    // A message without arguments is taken as it is, so a '%' in interpolated text stays.
    private fun format(fmt: String, args: Array<out Any?>) = if (args.isEmpty()) fmt else String.format(fmt, *args)

    // The first stack frame outside this file names the calling class and method.
    private fun caller(): String = Throwable().stackTrace
        .first { !it.className.startsWith("logging.") }
        .let { "${it.className.substringAfterLast('.')}.${it.methodName}" }
}

/**
 * msg is passed as an argument, so a '%' in it is never read as a format.
 */
fun logD(msg: String) = Logger.log("%s", msg)

/** Rx error handler that logs the error after the given prefix. */
fun errorLogger(prefix: String): Consumer<Throwable> = Consumer { Logger.log(it, "%s", prefix) }

/*
 * Open Application subclass with no members, adding nothing beyond Application itself.
 */
package base

import android.app.Application

open class BaseApplication : Application()

/*
 * Process-wide holder for an Android Context that must be assigned before first read.
 */
package app.util

import android.content.Context

object AppContext {
    lateinit var context: Context
}

/*
 * Function object that returns a new empty Path on each call, shared through instance.
 */
package app.widget

import android.graphics.Path

class PathSupplier : () -> Path {
    companion object {
        @JvmField
        val instance = PathSupplier()
    }

    override fun invoke(): Path {
        return Path()
    }
}

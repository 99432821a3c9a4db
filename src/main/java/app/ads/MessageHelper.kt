/*
 * Shows every message through one Toast.makeText call with Toast.LENGTH_SHORT, whether it is
 * reached from the nested object or the outer one.
 */
package app.ads

import android.content.Context
import android.widget.Toast

/**
 * Shows a short message to the user as a toast; every name shows the same toast.
 */
object MessageHelper {

    object MessageDisplayer {
        /**
         * Toast.makeText needs a thread with a Looper, so callers normally call this from the main
         * thread.
         */
        fun show(context: Context, message: String) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }

        fun showMessage(context: Context, message: String) = show(context, message)

        fun showError(context: Context, message: String) = show(context, message)

        fun showToast(context: Context, message: String) = show(context, message)
    }

    /**
     * The nested object itself.
     */
    val displayer = MessageDisplayer

    fun show(context: Context, message: String) = MessageDisplayer.show(context, message)

    fun showMessage(context: Context, message: String) = MessageDisplayer.show(context, message)

    fun showShortToast(context: Context, message: String) = MessageDisplayer.show(context, message)
}

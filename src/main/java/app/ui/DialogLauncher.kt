/*
 * Shows a titled message in a dialog fragment that is built from its arguments. The companion's
 * show uses a shared instance only to call launch, which creates a new DialogLauncher, puts the
 * title, message and request code in its arguments and shows it under the class's simple name.
 * onCreateDialog reads the arguments back when the framework builds the dialog, so recreation
 * keeps them.
 */
package app.ui

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A message dialog with a title. A request code other than -1 expects an answer: OK then reaches
 * the activity's onDialogConfirmed when it is a DialogCallback.
 */
class DialogLauncher : DialogFragment() {

    interface DialogCallback {
        fun onDialogConfirmed(requestCode: Int)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // getInt returns 0 for a missing key, so a dialog without arguments from launch acts as
        // one expecting an answer, with code 0.
        val requestCode = args.getInt("requestCode")
        val builder = AlertDialog.Builder(requireContext())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    if (requestCode != -1) (activity as? DialogCallback)?.onDialogConfirmed(requestCode)
                }
        // Cancel only closes the dialog; it never reaches the callback.
        if (requestCode != -1) {
            builder.setNegativeButton(android.R.string.cancel, null)
        }
        return builder.create()
    }

    /**
     * Makes a new fragment on each call and uses no state of the receiver, so the shared instance
     * can serve as a factory.
     */
    fun launch(title: String, message: String, requestCode: Int): DialogFragment {
        val dialog = DialogLauncher()
        val args = Bundle()
        args.putString("title", title)
        args.putString("message", message)
        args.putInt("requestCode", requestCode)
        dialog.arguments = args
        return dialog
    }

    fun launch(manager: FragmentManager, title: String, message: String, requestCode: Int): DialogFragment {
        val dialog = launch(title, message, requestCode)
        dialog.show(manager, DialogLauncher::class.java.simpleName)
        return dialog
    }

    companion object {
        @JvmField
        val instance = DialogLauncher()

        fun show(manager: FragmentManager, title: String, message: String, requestCode: Int) {
            instance.launch(manager, title, message, requestCode)
        }
    }
}

/*
 * Confirm handler for the delete-account dialog: closes the dialog first, then calls DeleteAccount
 * on the profile reached through the dialog listener.
 */
package com.meldadex.Activity

import android.support.v7.app.AlertDialog
import android.view.View

class ConfirmDeleteListener(private val dialogListener: DeleteAccountDialogListener, private val alert: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        alert.dismiss()
        dialogListener.profile.DeleteAccount()
    }
}

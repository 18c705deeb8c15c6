/*
 * Closes the given dialog on click and does nothing else.
 */
package com.meldadex.Activity

import android.support.v7.app.AlertDialog
import android.view.View

class CancelDialogListener(private val alert: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        alert.dismiss()
    }
}

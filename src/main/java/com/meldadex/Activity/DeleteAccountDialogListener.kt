/*
 * Shows a confirm-or-cancel dialog for account deletion on click. Confirm goes through
 * ConfirmDeleteListener, which reaches profile.DeleteAccount through this object; cancel only
 * closes the dialog.
 */
package com.meldadex.Activity

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import com.meldadex.Controller.Tahoma
import com.meldadex.R

class DeleteAccountDialogListener(val profile: Profile) : View.OnClickListener {
    override fun onClick(v: View) {
        val viewGroup = LayoutInflater.from(profile.context).inflate(R.layout.dialogdelete, null)
        val alert = AlertDialog.Builder(profile.context!!).setView(viewGroup).show()
        // Not cancelable, so back or an outside touch cannot close it; only the two buttons can.
        alert.setCancelable(false)
        alert.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val ok = viewGroup.findViewById(R.id.con_ok) as Tahoma
        val cancel = viewGroup.findViewById(R.id.cancel) as Tahoma
        ok.setOnClickListener(ConfirmDeleteListener(this, alert))
        cancel.setOnClickListener(CancelDialogListener(alert))
    }
}

/*
 * Handles the server's reply to a delete-account request from a Profile screen. It closes the
 * profile's progress dialog and reads the reply as a JSON array holding a status code and a
 * message. On status 200 it shows the message in a popup whose OK button opens Login as a new
 * task.
 */
package com.meldadex.Activity

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.android.volley.Response
import com.meldadex.R
import org.json.JSONArray

class DeleteAccountResponseListener<T>(private val profile: Profile) : Response.Listener<String>
{
override fun onResponse(response: String)
{
    profile.progress!!.dismiss()
Log.e("Response",response)

        // The reply must be a JSON array with an int at index 0 and a string at index 1. Otherwise
        // these calls throw after the dialog is already closed.
        val jr = JSONArray(response)
        val status = jr.getInt(0)
        val msg = jr.getString(1)
        // Only status 200 gets the popup. Any other status leaves the screen as it is, with the
        // dialog closed.
        if(status==200)
        {

            val dialog_view = LayoutInflater.from(profile.context).inflate(R.layout.alert_notification_popup, null)
            // Cancelable is turned off, so Back or an outside tap cannot close the popup and OK is
            // the only way on.
            val dialog_builder = AlertDialog.Builder(profile.context!!, R.style.Theme_AppCompat_Dialog).setView(dialog_view).show()
            dialog_builder.setCancelable(false)
            val window = dialog_builder.window
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val tv_ok = dialog_view.findViewById<TextView>(R.id.con_ok)
            val msglalert = dialog_view.findViewById<TextView>(R.id.msglaert)
            msglalert.setText(msg)
            tv_ok.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    dialog_builder.dismiss()

                    // NEW_TASK with CLEAR_TASK drops the existing back stack, so Back cannot
                    // return to the profile after logout.
                    val i = Intent(profile.context, Login::class.java)
                    // set the new task and clear flags
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    profile.startActivity(i)
                }
            })
        }


}
}

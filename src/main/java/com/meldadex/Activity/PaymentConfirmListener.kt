/*
 * Confirms the payment choice. With no code chosen, it shows a toast and keeps the dialog open;
 * otherwise it stores the code in preferences, shows the label on screen, hides logoselect and
 * closes the dialog.
 */
package com.meldadex.Activity

import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.Toast

class PaymentConfirmListener(private val paymentClickListener:PaymentClickListener,private val alert: AlertDialog):View.OnClickListener
{
    override fun onClick(view: View?)
    {
        if(paymentClickListener.booking.paymentTypeCode=="")
        {
            Toast.makeText(paymentClickListener.booking,"Please Select Payment Type",Toast.LENGTH_LONG).show()
        }
        else
        {
            paymentClickListener.booking.pref_Master!!.paymentTypetext=paymentClickListener.booking.paymentTypeCode
            paymentClickListener.booking.paymenttypetext!!.text=paymentClickListener.booking.paymentTypeLabel
            paymentClickListener.booking.logoselect!!.visibility=View.GONE
            alert.dismiss()
        }
    }
}

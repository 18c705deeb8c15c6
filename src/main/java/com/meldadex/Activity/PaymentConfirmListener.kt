package com.meldadex.Activity

import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.Toast

class PaymentConfirmListener(private val click:PaymentClickListener,private val alert: AlertDialog):View.OnClickListener
{
    override fun onClick(view: View?)
    {
        // With no choice made, the dialog stays open and only a toast is shown.
        if(click.booking.paymenttype1=="")
        {
            Toast.makeText(click.booking,"Please Select Payment Type",Toast.LENGTH_LONG).show()
        }
        else
        {
            // Saves the code, shows the label and hides logoselect before closing.
            click.booking.pref_Master!!.paymentTypetext=click.booking.paymenttype1
            click.booking.paymenttypetext!!.text=click.booking.paymenttype2
            click.booking.logoselect!!.visibility=View.GONE
            alert.dismiss()
        }
    }
}

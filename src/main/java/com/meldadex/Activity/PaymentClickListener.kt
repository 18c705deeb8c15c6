/*
 * Opens the payment-type dialog from ConfirmBooking. PaymentCheckedListener records the checked
 * radio button into the booking's code and label, and the dialog's select button runs
 * PaymentConfirmListener, which saves the choice.
 */
package com.meldadex.Activity

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import com.meldadex.R

class PaymentClickListener(val booking:ConfirmBooking):View.OnClickListener
{
    override fun onClick(view: View?)
    {
        // The saved preference is cleared each time the dialog opens, so it stays empty until
        // select confirms a choice.
        booking.pref_Master!!.paymentTypetext=""
        val inflater = LayoutInflater.from(booking)
        val viewResult = inflater.inflate(R.layout.dialog_payment, null)
        val paymentDialog = android.support.v7.app.AlertDialog.Builder(booking).setView(viewResult).show()!!
        paymentDialog.setCancelable(true)
        // A transparent window background leaves only the inflated layout visible.
        paymentDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val select = viewResult.findViewById<View>(R.id.select) as Button
        val group = viewResult.findViewById<View>(R.id.group) as RadioGroup
        val wallet = viewResult.findViewById<View>(R.id.wallet) as RadioButton
        val cash=viewResult.findViewById<View>(R.id.cash) as RadioButton
        group.setOnCheckedChangeListener(PaymentCheckedListener(this))
        select.setOnClickListener(PaymentConfirmListener(this,paymentDialog))
    }
}

package com.meldadex.Activity

import android.widget.RadioGroup
import com.meldadex.R

class PaymentCheckedListener(private val paymentClickListener:PaymentClickListener):RadioGroup.OnCheckedChangeListener
{
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int)
    {
        // paymentTypeCode is the code saved to preferences; paymentTypeLabel is the label shown on
        // screen. Any other id leaves both unchanged.
        if (group.checkedRadioButtonId == R.id.wallet)
        {
            paymentClickListener.booking.paymentTypeCode="e-wallet"
            paymentClickListener.booking.paymentTypeLabel="Credit - Debit Card"
        }
        if (group.checkedRadioButtonId == R.id.cash)
        {
            paymentClickListener.booking.paymentTypeCode="cod"
            paymentClickListener.booking.paymentTypeLabel="Cash"
        }

    }

}

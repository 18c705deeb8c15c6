package com.meldadex.Activity

import android.widget.RadioGroup
import com.meldadex.R

class PaymentCheckedListener(private val click:PaymentClickListener):RadioGroup.OnCheckedChangeListener
{
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int)
    {
        // paymenttype1 is the code saved to preferences; paymenttype2 is the label shown on
        // screen. Any other id leaves both unchanged.
        if (group.checkedRadioButtonId == R.id.wallet)
        {
            click.booking.paymenttype1="e-wallet"
            click.booking.paymenttype2="Credit - Debit Card"
        }
        if (group.checkedRadioButtonId == R.id.cash)
        {
            click.booking.paymenttype1="cod"
            click.booking.paymenttype2="Cash"
        }

    }

}

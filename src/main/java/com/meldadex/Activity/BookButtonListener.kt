/*
 * Gates booking on ConfirmBooking and, once booking is allowed, fetches the Firebase instance ID
 * asynchronously so that InstanceIdCompleteListener can book with its token.
 */
package com.meldadex.Activity

import android.view.View
import android.widget.Toast
import com.google.firebase.iid.FirebaseInstanceId
import com.meldadex.Controller.DialogBox

class BookButtonListener(val booking:ConfirmBooking):View.OnClickListener
{
    override fun onClick(view: View?)
    {
        // A null count, or any booking already counted, blocks a new one; only a count of exactly
        // 0 reaches the payment check.
        if(booking.countBooking == null || booking.countBooking!!!=0)
        {
            DialogBox.setNoData(booking,"Wait for driver response.If you does't get any response then please try to book trip again.Thank you !!!")
        }
        else
        {
            // An empty paymentTypeCode means no payment type has been chosen.
            if(booking.paymentTypeCode=="")
            {
                Toast.makeText(booking.applicationContext,"Please Select Payment Type",Toast.LENGTH_LONG).show()
            }
            else
            {
                val instanceId = FirebaseInstanceId.getInstance()
                instanceId.instanceId.addOnCompleteListener(InstanceIdCompleteListener<Any>(this))
            }
        }

    }
}

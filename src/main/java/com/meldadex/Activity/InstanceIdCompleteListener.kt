package com.meldadex.Activity

import android.widget.Toast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.InstanceIdResult
import com.meldadex.R

class InstanceIdCompleteListener<TResult>(private val bookButtonListener:BookButtonListener):OnCompleteListener<InstanceIdResult>
{
    override fun onComplete(task: Task<InstanceIdResult>)
    {
        // A failed token fetch is reported and books nothing. countBooking must be non-null;
        // raising it blocks further bookings.
        if (!task.isSuccessful) return Toast.makeText(bookButtonListener.booking, R.string.no_internet, Toast.LENGTH_LONG).show()
        bookButtonListener.booking.adddata(task.result!!.token)
        bookButtonListener.booking.countBooking = bookButtonListener.booking.countBooking!! + 1
    }
}

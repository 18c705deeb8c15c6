package com.meldadex.Activity

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.InstanceIdResult

class InstanceIdCompleteListener<TResult>(private val click:BookButtonListener):OnCompleteListener<InstanceIdResult>
{
    override fun onComplete(task: Task<InstanceIdResult>)
    {
        // The task result must be present or this throws. countBooking must be non-null; raising
        // it blocks further bookings.
        click.booking.adddata(task.result!!.token)
        click.booking.countBooking = click.booking.countBooking!! + 1
    }
}

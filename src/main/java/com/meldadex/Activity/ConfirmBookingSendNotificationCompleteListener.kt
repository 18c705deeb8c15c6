/*
 * After a Firebase write completes, writes "0" to trip/<driver at index i>/orderid/<lead id>,
 * without checking whether the first write succeeded.
 */
package com.meldadex.Activity

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.FirebaseDatabase
import com.meldadex.Controller.Config

class ConfirmBookingSendNotificationCompleteListener(private val responseListener: ConfirmBookingSendNotificationResponseListener, private val i : Int): OnCompleteListener<Void> {

    override fun onComplete(it: Task<Void>) {
        val root = FirebaseDatabase.getInstance().getReference(Config.dbname).child("trip")

        // Index i is the same index used by the write that created this listener, so it selects
        // the same driver in driverID.
        root.child(responseListener.booking.driverID!![i]).child("orderid").child(responseListener.booking.pref_Master!!.leadIdtext.toString()).setValue("0")

    }
}

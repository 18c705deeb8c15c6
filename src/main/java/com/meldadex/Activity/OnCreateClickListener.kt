package com.meldadex.Activity

import android.view.View
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult

class OnCreateClickListener internal constructor(private val profile: Profile) : View.OnClickListener
{

override fun onClick(v: View)
{

    // Acts only while the save icon is visible, that is in edit mode. Other taps do nothing.
    if(profile.img_save!!.visibility == View.VISIBLE)
    {




        val instanceId = FirebaseInstanceId.getInstance()
        // A Firebase token is fetched first because forgotpass needs it. result!! throws if the
        // fetch failed.
        instanceId.instanceId.addOnCompleteListener(OnCompleteListener<InstanceIdResult> { task ->

            val token  = task.result!!.getToken()

           profile.forgotpass(token)
        })



    }
}
}

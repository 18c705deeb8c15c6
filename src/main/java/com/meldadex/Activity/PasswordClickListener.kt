/*
 * The listener keeps only a reference to Profile, whose img_save visibility stands for edit mode.
 * Once the asynchronous token fetch completes, the callback passes the token to
 * profile.forgotpass. In AccountTest this tap leads to the ForgotOTP screen.
 */
package com.meldadex.Activity

import android.view.View
import android.widget.Toast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.meldadex.R

class PasswordClickListener internal constructor(private val profile: Profile) : View.OnClickListener
{

override fun onClick(v: View)
{

    // Acts only while the save icon is visible, that is in edit mode. Other taps do nothing.
    if(profile.img_save!!.visibility == View.VISIBLE)
    {




        val instanceId = FirebaseInstanceId.getInstance()
        // A Firebase token is fetched first because forgotpass needs it; a failed fetch is
        // reported instead.
        instanceId.instanceId.addOnCompleteListener(OnCompleteListener<InstanceIdResult> { task ->
            if (!task.isSuccessful) return@OnCompleteListener Toast.makeText(profile, R.string.no_internet, Toast.LENGTH_LONG).show()

            // This line runs only for a successful task, on the completion callback, after onClick
            // has already returned.
            val token  = task.result!!.getToken()

           profile.forgotpass(token)
        })



    }
}
}

/*
 * This is the camera button of the photo-source dialog built by ProfilePhotoClickListener. It
 * launches the camera through an implicit intent started from owner.profile, so the result reaches
 * that activity.
 */
package com.meldadex.Activity

import android.content.Intent
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.view.View

internal class PhotoCameraListener(private val owner: ProfilePhotoClickListener, private val alert: AlertDialog) : View.OnClickListener
{
override fun onClick(v: View)
{
    // The chooser dialog is closed first. The photo returns to Profile under CAMERA_REQUEST.
    alert.dismiss()
    // No EXTRA_OUTPUT is set, so the camera app returns only a small thumbnail in the result's
    // extras.
    val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
    owner.profile.startActivityForResult(cameraIntent, owner.profile.CAMERA_REQUEST)
}

}

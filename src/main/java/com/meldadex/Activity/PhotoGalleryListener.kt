/*
 * This is the gallery button of the same photo-source dialog. It closes the dialog and asks any
 * app that can supply an image for one.
 */
package com.meldadex.Activity

import android.content.Intent
import android.support.v7.app.AlertDialog
import android.view.View

internal class PhotoGalleryListener(private val owner: ProfilePhotoClickListener, private val alert: AlertDialog) : View.OnClickListener
{
override fun onClick(v: View)
{
    alert.dismiss()
    val   i = Intent()
    i.type = "image/*"
    i.action = Intent.ACTION_GET_CONTENT
    // The chooser lets the user pick the app each time; the real GET_CONTENT intent sits inside
    // its EXTRA_INTENT, which AccountTest reads. The picked image's URI comes back to Profile
    // under RESULT_LOAD_IMG.
    owner.profile.startActivityForResult(Intent.createChooser(i, "Select Picture"), owner.profile.RESULT_LOAD_IMG)
}

}

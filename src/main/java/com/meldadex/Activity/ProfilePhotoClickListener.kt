/*
 * Builds the photo-source dialog and hands each option a listener made from this object and the
 * dialog just shown. Through these, both listeners share the same profile and the same dialog
 * instance.
 */
package com.meldadex.Activity

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import com.meldadex.Controller.Tahoma
import com.meldadex.R

/**
 * Opens the camera/gallery choice dialog. Permissions are requested first, and an existing
 * profile.file is deleted.
 */
class ProfilePhotoClickListener(val profile: Profile) : View.OnClickListener {
    /**
     * The permission request runs first, but no result is checked here, so the dialog opens in the
     * same click either way.
     */
    override fun onClick(view: View) {
        profile.checkAndRequestPermissions()
        // A file kept from an earlier photo is removed from storage before a new one is chosen;
        // apart from that, the dialog built in both branches is the same.
        if (profile.file != null) {
            profile.file!!.delete()
            val viewGroup = LayoutInflater.from(profile.context).inflate(R.layout.dialog_popup_camera, null)
            val alert = AlertDialog.Builder(profile.context!!).setView(viewGroup).show()
            // Cancelable, so back or an outside touch closes it without choosing a source.
            alert.setCancelable(true)
            alert.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val cam = viewGroup.findViewById(R.id.txt_camera) as Tahoma
            val gal = viewGroup.findViewById(R.id.txt_gallery) as Tahoma
            cam.setOnClickListener(PhotoCameraListener(this, alert))
            gal.setOnClickListener(PhotoGalleryListener(this, alert))
        } else {
            val viewGroup = LayoutInflater.from(profile.context).inflate(R.layout.dialog_popup_camera, null)
            val alert = AlertDialog.Builder(profile.context!!).setView(viewGroup).show()
            alert.setCancelable(true)
            alert.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val cam = viewGroup.findViewById(R.id.txt_camera) as Tahoma
            val gal = viewGroup.findViewById(R.id.txt_gallery) as Tahoma
            cam.setOnClickListener(PhotoCameraListener(this, alert))
            gal.setOnClickListener(PhotoGalleryListener(this, alert))
        }
    }
}

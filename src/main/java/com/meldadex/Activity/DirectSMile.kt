/*
 * No layout is set. onCreate builds a plain-text ACTION_SEND intent whose text is a store-listing
 * link made from packageName, shows it in a chooser titled from R.string.share_app, and finishes
 * at once.
 */
package com.meldadex.Activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.meldadex.R

/**
 * The drawer's "share app" row: hands a link to this app to the share sheet and closes.
 */
class DirectSMile : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=$packageName")
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_app)))
        // Finishing straight after startActivity keeps this screen-less activity off the back
        // stack, so leaving the chooser returns to the screen that opened it.
        finish()
    }
}

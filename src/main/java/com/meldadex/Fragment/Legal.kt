/*
 * Shows a fixed legal-information layout with no data loading. It handles Back the same way as the
 * other screens here, returning to Home on a fresh task instead of popping the fragment.
 */
package com.meldadex.Fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.meldadex.Activity.Home
import com.meldadex.R

/**
 * Private to this file; nothing in it reads these keys.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class Legal : Fragment() {

    /**
     * Runs in onResume because the root view exists only after onCreateView. Focus in touch mode
     * lets that view catch key events. Back on key-up starts Home with NEW_TASK and CLEAR_TASK and
     * consumes the key. Other keys return false.
     */
    override fun onResume() {
        super.onResume()
        view!!.isFocusableInTouchMode = true
        view!!.requestFocus()
        view!!.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP) {
                when (keyCode) {
                    KeyEvent.KEYCODE_BACK -> {
                        val i = Intent(activity, Home::class.java)
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(i)
                        return@setOnKeyListener true
                    }
                }
            }
            false
        }
    }
    /**
     * The layout is returned as is; nothing in it is bound or filled in here.
     */
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_legal, container, false)
    }


}

/*
 * Because it implements (String, Fragment) -> Unit, drawer code can call it like a lambda. Its
 * only state is the wrapped Home.Uadapter, and one call changes that adapter's header, fragment
 * manager, home panels and drawer in a single pass.
 */
package com.meldadex.Activity

import android.support.v4.app.Fragment
import android.view.View

import com.meldadex.R

/**
 * Shows the given title and fragment in R.id.frame, hides every home-screen panel, then closes the
 * drawer.
 */
internal class DrawerFragmentAction(private val adapter: Home.Uadapter) : (String, Fragment) -> Unit {
    override fun invoke(title: String, fragment: Fragment) {

        // The header is made visible and retitled on every call, whatever state an earlier screen
        // left it in.
        adapter.headertext.visibility = View.VISIBLE
        adapter.headertext.text = title
        val transaction = adapter.supportFragmentManager.beginTransaction()
        transaction.replace(R.id.frame, fragment)
        // commit() is applied asynchronously, so the panels below are hidden before the fragment
        // is attached.
        transaction.commit()
        adapter.chooseloationdialog.visibility = View.GONE
        adapter.chooselocationdialog2.visibility = View.GONE
        adapter.carlayout.visibility = View.GONE
        adapter.loginlayout2.visibility = View.GONE
        adapter.locationlayout.visibility = View.GONE
        adapter.maplayout.visibility = View.GONE
        adapter.recyclerviewlayout.visibility = View.GONE
        adapter.ridenowlayout.visibility = View.GONE
        // The drawer is closed last, once the new content is queued and the panels are hidden.
        adapter.drawerLayout.closeDrawers()
    }
}

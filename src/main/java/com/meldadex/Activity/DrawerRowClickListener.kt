/*
 * One listener is built per drawer row, holding that row's adapter position and all seven actions.
 * onClick picks the action from the position alone, so the position-to-action mapping lives in the
 * when below and not in the order of the constructor parameters.
 */
package com.meldadex.Activity

import android.view.View

/**
 * Click on a drawer row: runs the action that matches the row's menu label (dashboard, your trips,
 * favourites, share app, legal, privacy, logout, in Home's menu order).
 */
internal class DrawerRowClickListener(private val position: Int,
                                     private val favourite: (View) -> Unit,
                                     private val dashboard: (View) -> Unit,
                                     private val privacy: (View) -> Unit,
                                     private val yourTrip: (View) -> Unit,
                                     private val shareApp: (View) -> Unit,
                                     private val legal: (View) -> Unit,
                                     private val logout: (View) -> Unit) : View.OnClickListener {
    override fun onClick(view: View) {
        // For example, position 3 runs shareApp although shareApp is the fifth parameter.
        // Positions outside 0 to 6 match no branch, so the click does nothing.
        when (position) {
            0 -> dashboard(view)
            1 -> yourTrip(view)
            2 -> favourite(view)
            3 -> shareApp(view)
            4 -> legal(view)
            5 -> privacy(view)
            6 -> logout(view)
        }
    }
}

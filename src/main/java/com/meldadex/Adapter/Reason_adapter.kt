/*
 * Shows a list of Reason items as tappable rows where at most one row is marked selected. A tap
 * stores that row's reason text in the companion field, sets selected to "1" on the tapped item
 * and "0" on every other item, then redraws the whole list. Each bind colours its row from the
 * item's selected flag.
 */
package com.meldadex.Adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.meldadex.Controller.Tahoma
import com.meldadex.Model.Reason
import com.meldadex.R

import java.util.ArrayList

class Reason_adapter(context: Context, array_list: ArrayList<Reason>) : RecyclerView.Adapter<Reason_adapter.Viewholder>() {

     internal var context: Context
     internal var array_list = ArrayList<Reason>()

    init {
        this.context = context
        // The list is kept by reference, so the selection loop changes the caller's Reason
        // objects.
        this.array_list = array_list

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Viewholder {

        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_reason_list, parent, false)
        return Viewholder(v)

    }

    override fun onBindViewHolder(holder: Viewholder, position: Int) {

        holder.reason.setText(array_list.get(position).reason)
        // The listener captures position at bind time, and notifyDataSetChanged rebinds every row,
        // so each listener gets the current position again.
        holder.whole.setOnClickListener {

            reason = array_list.get(position).reason
            // With 3 items and a tap on position 1, the flags become "0", "1", "0".
            for (x in 0..array_list.size - 1) {
                if (x == position) {
                    array_list.get(x).selected = "1"
                } else {
                    array_list.get(x).selected = "0"
                }
            }
            notifyDataSetChanged()
            Log.e("Reason", reason)

        }
        // Both branches set a background, so a recycled view never keeps the previous row's
        // colour; any value other than "0", null included, gets bg_color.
        holder.whole.setBackgroundResource(if (array_list.get(position).selected == "0") R.color.White else R.color.bg_color)
    }

    override fun getItemCount(): Int {
        return array_list.size
    }


    inner class Viewholder(view: View) : RecyclerView.ViewHolder(view) {
         internal var reason: Tahoma
         internal var whole: LinearLayout

        init {
            reason = view.findViewById(R.id.reason) as Tahoma
            whole = view.findViewById(R.id.wholelinear) as LinearLayout
        }
    }

    /**
     * Shared by all Reason_adapter instances, so a tap in one list overwrites the value set from
     * another.
     */
    companion object {
        // Reason most recently picked in any list
        var reason: String = ""
    }


}

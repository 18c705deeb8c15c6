/*
 * Shows the user's trips in a RecyclerView, one row per TripModel, and calls an OnLoadMoreListener
 * when the last row is bound. Viewholder fills each row and, on tap, reads the user's node under
 * cars/trip once from Firebase Realtime Database, then starts Trip_Detail, Current_Trip or
 * LiveTrip depending on what it finds. The uid comes from Pref_Master, built in init from the same
 * context that inflates rows and starts activities. Nothing here sets isLoading back to false, so
 * the owner must clear it after appending a page before another request can fire.
 */
package com.meldadex.Adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.meldadex.Activity.Current_Trip
import com.meldadex.Activity.LiveTrip
import com.meldadex.Activity.Trip_Detail
import com.meldadex.Controller.Config
import com.meldadex.Model.TripModel
import com.meldadex.R
import com.meldadex.Util.Pref_Master

import java.util.ArrayList

class Your_tripAdapter(var context: Context, internal var array_list: ArrayList<TripModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set true just before onLoadMore is called, and blocks any further call while it stays true.
     */
    internal var isLoading: Boolean = false
    /**
     * The owner sets this false to stop page requests once no pages remain.
     */
    internal var isMoreDataAvailable: Boolean = true
    /**
     * View-type codes that onCreateViewHolder compares against to choose a layout.
     */
    val TYPE_MOVIE = 0
    val TYPE_LOAD = 1
    internal var pref_master: Pref_Master
    /**
     * One field shared by every row's click handler, overwritten each time status "1" or "2"
     * starts a screen.
     */
    var intent: Intent? = null
    internal var loadMoreListener: OnLoadMoreListener? = null

    init {
        this.pref_master = Pref_Master(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val layoutInflater = LayoutInflater.from(context)

        val viewHolder: RecyclerView.ViewHolder
        // Any viewType other than TYPE_MOVIE gets the loader layout in a LoadHolder, which binds
        // nothing.
        if (viewType == TYPE_MOVIE) {
            val v1 = layoutInflater.inflate(R.layout.row_your_trip_list, parent, false)
            viewHolder = Viewholder(v1)
        } else {
            val v = layoutInflater.inflate(R.layout.loaderview, parent, false)
            viewHolder = LoadHolder(v)
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // reaching the last row asks the listener for the next page
        if (position >= itemCount - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            // Example: with 10 trips, binding position 9 fires onLoadMore once, and positions 0 to
            // 8 never do.
            isLoading = true
            loadMoreListener!!.onLoadMore()
        }
        // LoadHolder rows are skipped here and stay as inflated.
        if (getItemViewType(position) == TYPE_MOVIE) {
            (holder as Viewholder).bindData(array_list[position])

        }
    }

    override fun getItemCount(): Int {
        return array_list.size
    }

    override fun getItemViewType(position: Int): Int {
        // Every position reports TYPE_MOVIE, so each row inflates row_your_trip_list and is bound
        // as a Viewholder.
        return TYPE_MOVIE
    }


    interface OnLoadMoreListener {
        fun onLoadMore()
    }

    // ---------------------------------------------------------------------------------------------
// view holder
// ---------------------------------------------------------------------------------------------
    inner class Viewholder(view: View) : RecyclerView.ViewHolder(view) {


        /**
         * Declared nullable, but the casts in init throw if an id is missing from the row layout,
         * so a built holder always has all six views.
         */
        var time: TextView?
        var orderid: TextView?
        var from: TextView?
        var to: TextView?
        var amount: TextView?
        var whole: RelativeLayout?

        init {
            time = view.findViewById(R.id.time) as TextView
            orderid = view.findViewById(R.id.orderid) as TextView
            from = view.findViewById(R.id.from) as TextView
            to = view.findViewById(R.id.to) as TextView
            amount = view.findViewById(R.id.amount) as TextView
            whole = view.findViewById(R.id.whole) as RelativeLayout

        }

        internal fun bindData(tripModel: TripModel) {
           // Time comes first, then date, joined by one space: "10:30" and "Friday" show "10:30
           // Friday".
           time!!.text = tripModel.serviceTime + " " + tripModel.serviceDate
            orderid!!.text = tripModel.orderId
            from!!.text = tripModel.from
            to!!.text = tripModel.to
            amount!!.text = Config.currency + tripModel.amount

            whole!!.setOnClickListener(View.OnClickListener {
                // Reads cars/trip/<uid> once with a single-value listener, so later changes at
                // that path do not reopen any screen. Bookings write trip/<uid>/<driverId>/orderid/
                // <leadId> = status.
                val databaseReference = FirebaseDatabase.getInstance().getReference("cars").child("trip")

                // The uid is read from Pref_Master at tap time, and the !! throws if it is unset.
                val query = databaseReference.child(pref_master.uid!!)
                query.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // A trip that is over opens Trip_Detail using the tapped row's own fields,
                        // not data from the snapshot.
                        val detail = Intent(context, Trip_Detail::class.java)
                        detail.putExtra("date", tripModel.serviceDate)
                        detail.putExtra("time", tripModel.serviceTime)
                        detail.putExtra("from", tripModel.from)
                        detail.putExtra("to", tripModel.to)
                        detail.putExtra("fare", tripModel.amount)
                        try {
                            // No node: rating the trip removed it, so the trip is over.
                            if (dataSnapshot.value == null) {
                                // A missing node has no children, so the loop below does nothing
                                // and only Trip_Detail opens.
                                context.startActivity(detail)
                            }
                            Log.e("the the value", "::" + dataSnapshot.value)
                            for (dataSnapshot1 in dataSnapshot.children) {
                                Log.e("the the dataSnapshot1", "::" + dataSnapshot1.key!!)
                                // A child keyed "0" opens Trip_Detail as well.
                                if (dataSnapshot1.key!! == "0") {
                                    context.startActivity(detail)
                                } else {


                                    // Each child of orderid holds one status value for this driver
                                    // node.
                                    for (singleSnap in dataSnapshot1.child("orderid").children) {

                                        // Status "1" opens Current_Trip, "2" opens LiveTrip and a
                                        // cancelled trip ("4") opens Trip_Detail.
                                        // Each match starts its own activity, so several matching
                                        // children start several screens.
                                        if (singleSnap.key != "0") {
                                            // Values are compared through toString, so a stored
                                            // number 1 and the string "1" both match.
                                            if (singleSnap.value.toString() == "1") {

                                                Log.e("the the dataSnapshot1", "::" + singleSnap.key!!)

                                                intent = Intent(context, Current_Trip::class.java)
                                                // The driver node's key is passed on so the next
                                                // screen can find that driver.
                                                intent!!.putExtra("driversId", dataSnapshot1.key)
                                                context.startActivity(intent)
                                            }
                                            if (singleSnap.value.toString() == "2") {

                                                Log.e("the the dataSnapshot1", "::" + singleSnap.key!!)

                                                intent = Intent(context, LiveTrip::class.java)
                                                intent!!.putExtra("driversId", dataSnapshot1.key)
                                                context.startActivity(intent)
                                            }
                                            if (singleSnap.value.toString() == "4") {
                                                context.startActivity(detail)
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                        }

                    }

                    // A failed or denied read does nothing, so the tap has no visible effect.
                    override fun onCancelled(databaseError: DatabaseError) {

                    }
                })
            })

        }
    }

    /**
     * Holds only the loader view and has no fields to bind.
     */
    class LoadHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

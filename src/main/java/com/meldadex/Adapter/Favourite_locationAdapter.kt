/*
 * Lists saved locations in a RecyclerView, one row per SavedLocationModel showing its pickupPoint,
 * and opens Home with that location when a row is tapped. It also carries a load-more hook:
 * binding the last row calls the registered OnLoadMoreListener once, guarded by isLoading and
 * isMoreDataAvailable. The caller appends to the same list it passed in, then calls
 * notifyDataChanged to redraw and re-arm the hook, or setMoreDataAvailable(false) to stop further
 * requests.
 */
package com.meldadex.Adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.meldadex.Activity.Home
import com.meldadex.Model.SavedLocationModel
import com.meldadex.R

class Favourite_locationAdapter(context: Context, array_list: java.util.ArrayList<SavedLocationModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val TYPE_MOVIE = 0
    val TYPE_LOAD = 1
    /**
     * This flag is set when onLoadMore fires and cleared only by notifyDataChanged, so the
     * load-more call happens once per batch.
     */
    internal var isLoading: Boolean = false
    internal var context: Context
    internal var array_list = java.util.ArrayList<SavedLocationModel>()
    internal var isMoreDataAvailable = true

    internal var loadMoreListener: OnLoadMoreListener? = null

    init {

        this.context = context
        // Keeps the caller's list itself, not a copy, so items the caller adds appear once it
        // calls notifyDataChanged.
        this.array_list = array_list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)

        var holder: RecyclerView.ViewHolder? = null


        if (viewType == TYPE_MOVIE) {
            val view = inflater.inflate(R.layout.row_favourite_location, parent, false);
            holder = Viewholder(view)

        } else {

            val view = inflater.inflate(R.layout.loaderview, parent, false);
            holder = LoadHolder(view)
        }
        return holder
    }



    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {


        // Fires when the last row binds: with 10 items, position 9 satisfies 9 >= 9. An empty list
        // binds nothing, so the hook never fires then, and rebinding the last row while isLoading
        // is true does not fire it again.
        if (position >= itemCount - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {

            isLoading = true
            loadMoreListener!!.onLoadMore()

        }

        if (getItemViewType(position) == TYPE_MOVIE) {


            val viewholder = holder as Viewholder?


            val o = array_list.get(position)

            // set data
           viewholder?.bindData(o)

        }


    }


    override fun getItemCount(): Int {
        return array_list.size
    }


    override fun getItemViewType(position: Int): Int {

        // Every position reports TYPE_MOVIE, so onCreateViewHolder never takes its loader branch
        // and LoadHolder is never created.
        return TYPE_MOVIE
    }

    inner class Viewholder(view: View) : RecyclerView.ViewHolder(view) {

        internal var address: TextView? = null
        internal var delete: RelativeLayout
        var whole: LinearLayout? = null

        init {

            address = view.findViewById<View>(R.id.address) as TextView
            delete = view.findViewById<View>(R.id.delete) as RelativeLayout
            whole = view.findViewById<View>(R.id.whole) as LinearLayout

        }

        internal fun bindData(savedLocationModel: SavedLocationModel) {

            address!!.text = savedLocationModel.pickupPoint

            // Each bind replaces the row's click listener, so a recycled row opens Home with its
            // current location.
            whole!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    // Home gets lat, lng and place. The flags clear the task, and NEW_TASK also
                    // lets a non-activity context start it.
                    val intent = Intent(context!!, Home::class.java)
                    intent.putExtra("lat", savedLocationModel.pickupLat)
                    intent.putExtra("lng", savedLocationModel.pickupLan)
                    intent.putExtra("place", savedLocationModel.pickupPoint)

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    context!!.startActivity(intent)
                }
            })

        }


    }

    /**
     * Passing false stops further onLoadMore calls until it is set true again.
     */
    fun setMoreDataAvailable(moreDataAvailable: Boolean) {
        isMoreDataAvailable = moreDataAvailable

    }

    /* notifyDataSetChanged is final method so we can't override it
         call adapter.notifyDataChanged(); after update the list
         */
    fun notifyDataChanged() {
        notifyDataSetChanged()
        // Clearing isLoading re-arms the load-more check in onBindViewHolder.
        isLoading = false
    }

    interface OnLoadMoreListener {
        fun onLoadMore()
    }

    fun setLoadMoreListener(loadMoreListener: OnLoadMoreListener) {
        this.loadMoreListener = loadMoreListener
    }

    internal class LoadHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


}

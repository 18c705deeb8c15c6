/*
 * Backs a RecyclerView with a list of strings, inflating R.layout.method rows for TYPE_MOVIE and
 * R.layout.loaderview rows for any other view type. Binding the last row asks the registered
 * OnLoadMoreListener for more data, guarded by the isLoading and isMoreDataAvailable flags. Each
 * bound row writes its string to the error log.
 */
package com.meldadex.Adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import com.meldadex.R

import java.util.ArrayList

class MethodAdapter(context: Context, array_list: ArrayList<String>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    internal var context: Context
    val TYPE_MOVIE = 0
    val TYPE_LOAD = 1
    internal var array_list = ArrayList<String>()
    /**
     * Set to true just before onLoadMore is called; while it stays true, no further load-more
     * calls fire.
     */
    internal var isLoading: Boolean = false
    /**
     * Load-more requests fire only while this is true.
     */
    internal var isMoreDataAvailable = true

    internal var loadMoreListener: OnLoadMoreListener? = null

    var string: String? = null

    init {

        this.context = context
        this.array_list = array_list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val holder: RecyclerView.ViewHolder
        if (viewType == TYPE_MOVIE) {
            holder = Viewholder(inflater.inflate(R.layout.method, parent, false))
        } else {
            holder = LoadHolder(inflater.inflate(R.layout.loaderview, parent, false))
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Fires when binding the last position: with 10 items, binding position 9 satisfies 9 >=
        // 9. Setting isLoading first stops repeated binds of that row from calling the listener
        // again.
        if (position >= itemCount - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true
            loadMoreListener!!.onLoadMore()
        }
        if (getItemViewType(position) == TYPE_MOVIE) {
            (holder as Viewholder).bindData(position)
        }
    }

    override fun getItemCount(): Int {
        return array_list.size
    }


    /**
     * Every position reports TYPE_MOVIE, so onCreateViewHolder takes its first branch and
     * onBindViewHolder calls bindData.
     */
    override fun getItemViewType(position: Int): Int {

        return TYPE_MOVIE
    }


    inner class Viewholder(view: View) : RecyclerView.ViewHolder(view) {
        var radiotext: RadioButton? = null

        internal fun bindData(position: Int) {

            Log.e("String", array_list[position])

        }

    }

    /**
     * Has no binding logic and only holds the inflated loader view.
     */
    class LoadHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnLoadMoreListener {
        fun onLoadMore()
    }

}

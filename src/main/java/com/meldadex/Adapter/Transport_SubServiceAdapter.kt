/*
 * Shows the sub-services of the selected service as text tiles and reports the one the user taps.
 * Selection is kept in each model's status field: "1" draws white text on the dark tile, and any
 * other value draws black text on the light tile. A tap sets that flag for the tapped row only,
 * redraws the list, and passes that row's two ids and two names to the SubCategories callback. It
 * holds the same list that ServiceResponseListener clears and refills, so it shows whatever the
 * latest reply left.
 */
package com.meldadex.Adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.meldadex.Interface.SubCategories
import com.meldadex.Model.SubServiceModel
import com.meldadex.R

class Transport_SubServiceAdapter(val subserviceArrayList: ArrayList<SubServiceModel>? = ArrayList(),
                                  val subCategories: SubCategories,
                                  private val context: Context
) : RecyclerView.Adapter<Transport_SubServiceAdapter.MyViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.rows_transsubservice, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.service_name!!.text = subserviceArrayList!![position].subServiceName

        if (subserviceArrayList!![position].status.equals("1")){
            holder.service_name!!.setTextColor(Color.WHITE)
            holder.rel_image!!.background = context.getDrawable(R.drawable.rectanglebluedark)

        } else {
            holder.service_name!!.setTextColor(Color.BLACK)
            holder.rel_image!!.background = context.getDrawable(R.drawable.rectanglebluewhite)
        }

        holder.rel_image!!.setOnClickListener {
            for (i in 0 until subserviceArrayList!!.size) {
                // The position captured when the row was bound picks the row. For four tiles and a
                // tap on the last, the flags end as "0","0","0","1".
                subserviceArrayList!![i].status = if (i == position) "1" else "0"
            }

            notifyDataSetChanged()
            subCategories.onSubselect(subserviceArrayList!![position].serviceId!!,
                subserviceArrayList!![position].subServiceId!!,
                subserviceArrayList!![position].serviceName!!,
                subserviceArrayList!![position].subServiceName!!

             )

        }
    }

    override fun getItemCount(): Int {

        return subserviceArrayList!!.size
    }


    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var service_name: TextView? = null
        var rel_image: RelativeLayout? = null
        init {
            service_name = itemView.findViewById(R.id.service_name)
            rel_image = itemView.findViewById(R.id.rel_image)
        }

    }
}

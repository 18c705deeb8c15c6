/*
 * Shows the row of top-level services as circular images and, on a tap, marks that service
 * selected and loads its sub-services into a second list. The selection lives in each model's
 * status field, "1" for selected and "0" for not, and onBindViewHolder colours each circle from
 * it. A tap updates those flags, creates the preferences, then calls adddata. adddata builds a
 * ServiceStringRequest and a ServiceResponseListener that share one subserviceArrayList and
 * sub-service adapter, so the reply fills the list the second adapter draws.
 */
package com.meldadex.Adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.volley.Request
import com.squareup.picasso.Picasso
import com.meldadex.Application.VolleySingleton
import com.meldadex.Controller.Config
import com.meldadex.Model.ServiceModel
import com.meldadex.Model.SubServiceModel
import com.meldadex.R
import com.meldadex.Util.Pref_Master
import de.hdodenhof.circleimageview.CircleImageView

class Transport_ServiceAdapter(
    val serviceArrayList: ArrayList<ServiceModel> ?= ArrayList(),
    val transport_SubServiceAdapter: Transport_SubServiceAdapter,
    val subserviceArrayList: ArrayList<SubServiceModel>,
    private val context: Context
) : RecyclerView.Adapter<Transport_ServiceAdapter.MyViewHolder>() {
    /**
     * Created on each tap, before adddata, because ServiceStringRequest reads the user id from it
     * when the request is sent.
     */
    var pref: Pref_Master? = null
    // The sub-service request still under way; a newer tap cancels it, so its late reply is dropped.
    var subServiceRequest: ServiceStringRequest? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.rows_trans, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        Picasso.get().load(serviceArrayList!![position].serviceImage).into(holder.service_image)

        holder.service_name!!.text = serviceArrayList!![position].serviceName

        holder.service_image!!.setOnClickListener {
            for (i in 0 until serviceArrayList!!.size) {
                // Exactly one service ends with status "1". For three services and a tap at
                // position 1, the flags become "0","1","0".
                serviceArrayList!![i].status = if (i == position) "1" else "0"
                if (i == position) {
                    // Colours the tapped circle at once; the notify below rebinds every row and
                    // sets the same colour again from status.
                    holder.service_image!!.setCircleBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorPrimary
                        )
                    )


                }

            }

            notifyDataSetChanged()

            pref = Pref_Master(context)

            adddata(
                context,
                serviceArrayList!![position].serviceName!!,
                serviceArrayList!![position].serviceId!!, transport_SubServiceAdapter,
                subserviceArrayList
            )
        }
        // Rebinding sets the colour in both branches, so a recycled holder never keeps an earlier
        // row's highlight.
        if (serviceArrayList!![position].status == "0") {
            holder.service_image!!.setCircleBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.gray
                )
            )
        } else
            holder.service_image!!.setCircleBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.colorPrimary
                )
            )
    }

    override fun getItemCount(): Int {

        return serviceArrayList!!.size
    }


    /**
     * Looks up the image and name views once per inflated row, so binding does not search the
     * layout again.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var service_image: CircleImageView? = null
        var service_name: TextView? = null

        init {
            service_image = itemView.findViewById(R.id.service_image)
            service_name = itemView.findViewById(R.id.service_name)

        }

    }

    /**
     * Queues a POST for the sub-services of one service, cancelling the one before. The response
     * replaces subserviceArrayList in place and refreshes transport_SubServiceAdapter.
     */
    fun adddata(
        context: Context,
        serviceName: String,
        id: String,
        transport_SubServiceAdapter: Transport_SubServiceAdapter,
        subserviceArrayList: ArrayList<SubServiceModel>
    ) {

        val getSubService = ServiceStringRequest(
            this,
            id,
            subserviceArrayList,
            serviceName,
            transport_SubServiceAdapter,
            Request.Method.POST,
            Config.getSubService,
            ServiceResponseListener(subserviceArrayList, serviceName, transport_SubServiceAdapter),
            ServiceErrorListener
        )
        subServiceRequest?.cancel()
        subServiceRequest = getSubService
        // If getInstance() returns null nothing is queued, yet subServiceRequest still points at
        // this unsent request.
        VolleySingleton.getInstance()?.addToRequestQueue(getSubService)


    }
}

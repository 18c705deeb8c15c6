/*
 * Parses the sub-service reply from a Volley string request into a shared list and refreshes the
 * sub-service adapter that shows it. The reply is read as a JSON array whose first element is a
 * status code and whose third element holds the sub-service objects. Only when that status is 200
 * is the list cleared and rebuilt in place. The adapter holds this same list, so after the notify
 * it draws the new rows.
 */
package com.meldadex.Adapter

import android.util.Log
import com.android.volley.Response
import com.meldadex.Model.SubServiceModel
import org.json.JSONArray

class ServiceResponseListener(private val subserviceArrayList: ArrayList<SubServiceModel>,
                              private val serviceName: String,
                              private val transport_SubServiceAdapter: Transport_SubServiceAdapter) : Response.Listener<String> {
    override fun onResponse(response: String) {
        try {
            Log.e("Response",response)

            val jsonArray = JSONArray(response)
            Log.e("Status",""+jsonArray.get(0))
            // Any other status leaves the previous rows untouched and skips the refresh.
            if (jsonArray.get(0) == 200) {
                subserviceArrayList.clear()
                val jsonArray1 = jsonArray.getJSONArray(2)
                for (x in 0 until jsonArray1.length()) {
                    val jsonObject1 = jsonArray1.getJSONObject(x)
                    Log.e("Response Get Service",jsonObject1.getString("subServiceImage"))

                    val serviceId = jsonObject1.getString("serviceId")
                    val subServiceId = jsonObject1.getString("subServiceId")
                    val subServiceName = jsonObject1.getString("subServiceName")
                    val subServiceImage = jsonObject1.getString("subServiceImage")
                    val subServiceDesc = jsonObject1.getString("subServiceDesc")

                    // Each row starts unselected with status "0" and carries the name of the
                    // tapped service, not a name from the reply.
                    val subModel = SubServiceModel(
                        serviceId,
                        serviceName,
                        subServiceId,
                        subServiceName,
                        subServiceImage,
                        "0",
                        subServiceDesc
                    )
                    subserviceArrayList.add(subModel)

                }

                transport_SubServiceAdapter!!.notifyDataSetChanged()
            }
        } catch (ex: Exception) {
            // A malformed reply leaves the list as far as it was read; the rows show that list.
            transport_SubServiceAdapter.notifyDataSetChanged()
            ex.printStackTrace()
        }

    }
}

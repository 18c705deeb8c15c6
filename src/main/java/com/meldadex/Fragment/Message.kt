/*
 * Shows a one-column list in fragment_message: onCreateView fills array_message with three "1"
 * entries and passes it, with the host activity, to MethodAdapter on the chatlist RecyclerView.
 */
package com.meldadex.Fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.meldadex.Adapter.MethodAdapter
import com.meldadex.R

class Message : Fragment() {

    var messageAdapter: MethodAdapter? = null
    var array_message: ArrayList<String> = ArrayList()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_message, container, false)

        val chatlist = view.findViewById(R.id.chatlist) as RecyclerView
        chatlist.setLayoutManager(GridLayoutManager(activity, 1))
        // array_message is a field and is never cleared, so each call of onCreateView adds three
        // more entries to it.
        array_message.add("1")
        array_message.add("1")
        array_message.add("1")
        messageAdapter = MethodAdapter(activity!!, array_message)
        chatlist.setAdapter(messageAdapter)


        return view
    }


}

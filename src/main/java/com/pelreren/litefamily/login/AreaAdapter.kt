/*
 * Shows a list of area entries in a RecyclerView, one title row for each entry. Tapping a row
 * saves that entry as the server info in shared preferences, then passes the supplied callback a
 * flag computed from the row's position.
 */
package com.pelreren.litefamily.login

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.htstar.cnked.R
import com.zenbeno.core.bean.AreaItem
import com.zenbeno.core.util.SharedPreferencesUtils

class AreaAdapter constructor(
        private val areaList: List<AreaItem>,
        private val clickListener: (Boolean) -> Unit
) : RecyclerView.Adapter<Holder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
                LayoutInflater.from(parent.context).inflate(R.layout.layout_item_area, null)
        )
    }

    override fun getItemCount(): Int {
        return areaList.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val itemView = holder.view
        val title = itemView.findViewById<TextView>(com.lorvatix.cnfamily.R.id.title)
        title.text = areaList[position].name
        itemView.setOnClickListener {
            // This is saved before the callback runs, so anything the callback triggers already
            // sees the chosen server.
            SharedPreferencesUtils.setServerInfo(areaList[position])
            // Items at even positions are treated as overseas servers
            clickListener(position % 2 == 0)
        }
    }

}

/*
 * Shows each string in items as a row whose itemTitle text is that string, and reports a tap on a
 * row by passing the same string to onItemClicked.
 */
package com.pelreren.litefamily.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.htstar.cnked.R

class SettingAdapter(private val items: List<String>,private val onItemClicked: (String) -> Unit  ) :
    RecyclerView.Adapter<SettingAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.setting_item,null)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemTitle = holder.view.findViewById<TextView>(com.lorvatix.cnfamily.R.id.itemTitle)
        itemTitle.text = items[position]

        // The listener is replaced on every bind, so a recycled holder reports the item at the
        // position it was last bound to.
        holder.view.setOnClickListener {
            onItemClicked(items[position])
        }
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}

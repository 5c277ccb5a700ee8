/*
 * Shows strings with a check icon on each row, using a parallel list of flags read at the same
 * position. A tap passes the row's icon view and its position to itemClicked.
 */
package com.pelreren.litefamily.ui.setting.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.htstar.cnked.R
import kotlinx.android.synthetic.main.layout_simple_item.view.*

class StringListAdapter(private val items: List<String>
                        , checkList: List<Boolean>
                        , private val itemClicked: (View, Int) -> Unit) : RecyclerView.Adapter<StringListAdapter.ViewHolder>() {
    private val checkList: List<Boolean>

    init {
        this.checkList = checkList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_simple_item, null)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val view = holder.view
        val item = items[position]
        view.title.text = item
        // checkList is read at the items position, so it must be at least as long as items. A
        // false flag hides the icon and frees its space.
        view.itemIcon.visibility = if (checkList[position]) View.VISIBLE else View.GONE
        view.setOnClickListener {itemClicked.invoke(view.itemIcon, position)
        }
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}

/*
 * Lets the user move modules between an in-use list and a more list, where each row's manage icon
 * moves its item to the other list. After each move, both containers are rebuilt from the two
 * lists. Both lists are empty when the activity is created, and the save action shows a toast and
 * finishes the activity.
 */
package com.zenbeno.bracelet

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.zenbeno.bracelet.bean.HeartModelItem

class ModelManageActivity : BleBaseActivity() {

    val currentList = ArrayList<HeartModelItem>()
    val moreList = ArrayList<HeartModelItem>()

    override fun setContentViewId(): Int {
        return R.layout.activity_model_manage
    }

    override fun initView() {
        updateTitle("模块管理");
        updateModel()
        onRightClicked("保存") {
            Toast.makeText(this@ModelManageActivity, "保存成功", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * Both containers are cleared and one row is inflated per item, so the lists alone decide what
     * shows. A click moves the item and calls this again, and rows in the more list swap their
     * icon for an add icon.
     */
    fun updateModel() {
        findViewById<LinearLayout>(R.id.usingModel).removeAllViews()
        findViewById<LinearLayout>(R.id.moreModel).removeAllViews()
        for (item in currentList) {
            val view = layoutInflater.inflate(R.layout.layout_model_manage_item, null)
            view.findViewById<TextView>(R.id.modelTitle).text = item.title
            view.findViewById<ImageView>(R.id.modelIcon).setImageResource(item.iconId)
            view.findViewById<ImageView>(R.id.manageIcon).setOnClickListener {
                moreList.add(item)
                currentList.remove(item)
                updateModel()
            }
            findViewById<LinearLayout>(R.id.usingModel).addView(
                view
            )
        }
        for (item in moreList) {
            val view = layoutInflater.inflate(R.layout.layout_model_manage_item, null)
            view.findViewById<TextView>(R.id.modelTitle).text = item.title
            view.findViewById<ImageView>(R.id.modelIcon).setImageResource(item.iconId)
            view.findViewById<ImageView>(R.id.manageIcon).setImageResource(R.drawable.ic_add_model)
            view.findViewById<ImageView>(R.id.manageIcon).setOnClickListener {
                currentList.add(item)
                moreList.remove(item)
                updateModel()
            }
            findViewById<LinearLayout>(R.id.moreModel).addView(
                view
            )
        }
    }
}

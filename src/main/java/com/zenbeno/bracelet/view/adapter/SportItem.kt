/*
 * Groups SportDayBean day records under a title as one expandable list group.
 */
package com.zenbeno.bracelet.view.adapter

import com.zenbeno.bracelet.bean.SportDayBean
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

class SportItem(title: String?, items: MutableList<SportDayBean>?) : ExpandableGroup<SportDayBean>(title, items) {
}

/*
 * Requests the server list when the view is created and shows its countries in a list. Picking a
 * country pops the whole navigation stack, sets the overseas flag on the login callback, then
 * navigates up once more.
 */
package com.pelreren.litefamily.login.fragment

import android.view.View
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelreren.litefamily.login.AreaAdapter
import com.pelreren.litefamily.ui.setting.alarm.fragment.BaseFragment
import com.pelreren.util.RequestUtil

//选择地区页面
class AreaSelectedFragment : BaseFragment() {
    override fun initView(view: View) {
        baseCallback.updateTitle(getString(com.zenbeno.core.R.string.select_country))
        baseCallback.startLoading()
        RequestUtil.getSingleRequest().getServerList { bean ->
            baseCallback.stopLoading()
            // If the request fails or returns no country list, the list stays empty; the loading
            // indicator has already been stopped.
            if (bean?.countryList == null) return@getServerList
            view.findViewById<RecyclerView>(com.lorvatix.cnfamily.R.id.areaList).adapter =
                AreaAdapter(bean.countryList!!, { isOverSea ->
                    while (Navigation.findNavController(view).navigateUp()) {
                    }
                    loginCallback.isOversea = isOverSea
                    Navigation.findNavController(view).navigateUp()
                })
            view.findViewById<RecyclerView>(com.lorvatix.cnfamily.R.id.areaList).layoutManager = LinearLayoutManager(view.context)
        }
    }

    override fun layout(): Int  = com.htstar.cnked.R.layout.fragment_area_selected


}

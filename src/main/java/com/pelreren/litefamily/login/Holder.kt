package com.pelreren.litefamily.login

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Row holder of AreaAdapter.
 */
class Holder(val view: View) : RecyclerView.ViewHolder(view)

package com.zenbeno.bracelet

import android.annotation.SuppressLint
import java.text.SimpleDateFormat

/**
 * Tab indices for the day, month and year views.
 */
const val TAB_DAY = 0
const val TAB_MONTH = 1
const val TAB_YEAR = 2

/**
 * Shared formats use the default locale; SimpleDateFormat is not thread-safe.
 */
@SuppressLint("SimpleDateFormat")
val dateFormat = SimpleDateFormat("yyyy-MM-dd")

@SuppressLint("SimpleDateFormat")
val yearFormat = SimpleDateFormat("yyyy")

@SuppressLint("SimpleDateFormat")
val hourFormat = SimpleDateFormat("HH:00")

@SuppressLint("SimpleDateFormat")
val hmsFormat = SimpleDateFormat("HH:mm:ss")

package com.zenbeno.bracelet.view

/**
 * Chart type values. They must stay distinct so types can be told apart.
 */
const val TYPE_LINE = 0
const val TYPE_PILLAR = 1

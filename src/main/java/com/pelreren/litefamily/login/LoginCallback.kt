/*
 * Lets login fragments change the host screen's colours, back handling and overseas flag.
 */
package com.pelreren.litefamily.login

interface  LoginCallback {
    fun changeColor(color: Int, textColor: Int)
    fun changeTitleColor(color: Int)
    var canBack: Boolean
    var isOversea: Boolean
}

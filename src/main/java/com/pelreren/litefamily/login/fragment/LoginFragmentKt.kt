/*
 * Social login type codes stored in LoginFragment.mLoginType and sent by thirdLogin.
 */
@file:JvmName("LoginFragmentKt")

package com.pelreren.litefamily.login.fragment

internal const val LOGIN_TYPE_FACEBOOK = 0
internal const val LOGIN_TYPE_TWITTER = 1
internal const val LOGIN_TYPE_WECHAT = 2

/*
 * Saves a LoginBean parsed from JSON, then checks what Utils returns for the unique code, photo
 * address, device address and bind state, before and after a did is saved.
 */
package com.zenbeno.core.util

import com.htstar.cnked.RoboTestBase
import com.google.gson.Gson
import com.zenbeno.core.bean.LoginBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What a saved login (RequestUtil.handleLogin -> saveLoginInfo) makes Utils answer. */
@RunWith(RobolectricTestRunner::class)
class LoginStateTest : RoboTestBase() {

    @Test
    fun savedLoginAnswersCodePhotoMacAndBindState() {
        // With ked_did at -1 and no did saved yet, the first isBindKed check is false.
        AppConstantUtil.ked_did = -1
        val login = Gson().fromJson(
            """{"kedDeviceSn":"KED001","kedHeadPortrait":"http://x/p.jpg","steps":8000,
               "kedList":[{"deviceSn":"AA:BB:CC:DD:EE:FF"}],"userLoginToken":"t","isExist":"1"}""",
            LoginBean::class.java
        )
        SharedPreferencesUtils.saveLoginInfo(login)
        assertEquals("KED001", Utils.getUniqueCode())
        assertEquals("http://x/p.jpg", Utils.getPhotoUrl())
        // The device address comes from the kedList entry's deviceSn, not from the top-level
        // kedDeviceSn.
        assertEquals("AA:BB:CC:DD:EE:FF", Utils.getDeviceMac())
        assertFalse(Utils.isBindKed())
        // requestIsBinding stores the server's isBinding as did; 0 and above means bound.
        SharedPreferencesUtils.setDid(0)
        assertTrue(Utils.isBindKed())
    }
}

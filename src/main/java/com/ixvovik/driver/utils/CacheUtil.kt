/*
 * Persists user, login, token, first-launch and environment values in Hawk key-value storage; each
 * accessor reads or writes one fixed key, and token and environment fall back to an empty string
 * when unset.
 */
package com.ixvovik.driver.utils

import com.ixvovik.driver.bean.LoginInfoBean
import com.ixvovik.driver.bean.UserInfoBean
import com.orhanobut.hawk.Hawk

object CacheUtil {

    var userInfo: UserInfoBean?
        get() = Hawk.get("user")
        set(user) {
            Hawk.put("user", user)
        }

    var loginInfo: LoginInfoBean?
        get() = Hawk.get("loginInfo")
        set(loginInfo) {
            Hawk.put("loginInfo", loginInfo)
        }

    var token: String
        get() = Hawk.get("token", "")
        set(token) {
            Hawk.put("token", token)
        }

    fun isFirst(): Boolean = Hawk.get("isFirst")

    fun setFirst(first: Boolean): Boolean= Hawk.put("isFirst", first)

    fun setEnvironment(text: String?) {
        // Null is stored as an empty string.
        Hawk.put("environment", text ?: "")

    }

    fun getEnvironment(): String = Hawk.get<String>("environment", "")!!
}

/*
 * Holds user profile data deserialized from JSON, including a list of UserServiceList entries and
 * one separate customerService entry.
 */
package com.ixvovik.driver.bean

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown JSON fields are ignored instead of failing; defaults on every parameter give Kotlin a
 * no-argument constructor.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class UserInfoBean(
    var id: Int = 0,
    //最后登录时间
    var lastLoginTime: String="",
    //钻石折扣率
    var diamondsDiscountRate: Double = 0.0,
    //性别
    var gender: Int = 0,
    var salesId: Int = 0,
    //生日
    var birthday: String = "",
    //用户等级
    var userLevel: String = "",
    var username: String = "",
    var nickname: String = "",
    var phone: String = "",
    var icon: String = "",
    var wechatAccount: String = "",
    var integral: Int = 0,
    var source: String = "",
    var userServiceList: ArrayList<UserServiceList> = ArrayList(),
    var customerService: UserServiceList = UserServiceList()
)

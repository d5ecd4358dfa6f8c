package com.ixvovik.driver.bean

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Every field has a default, so a response missing any field leaves false, an empty string or 0
 * instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class LoginInfoBean(
    var isRegister: Boolean = false, //	0	true	boolean	是否已经注册，true：已注册，false：未注册	boolean	true/false
    var isRegisterNew: Boolean = false, //	0	true	boolean	是否是新注册用户，true：是，false：否
    var userId: String = "", //	0	true	String	用户标识UID，登录成功后用于标识用户，请不要改动，区分不同用户
    var token: String = "", //	0	true	String	需要登录的接口，在请求头中带上此token
    var ctime: String = "", //	0	true	String	token到期时间
    var phone: String = "", //	0	false	String	司机手机号码
    var salesName: String = "", //	0	false	String	推广人名称，为空表示不是推广人
    var isQuestion: Boolean = false,
    var expTimestamp: Int = 0
)

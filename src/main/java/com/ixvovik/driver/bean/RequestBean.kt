/*
 * Wraps one map of request fields; unknown JSON fields are ignored.
 */
package com.ixvovik.driver.bean

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.util.HashMap

@JsonIgnoreProperties(ignoreUnknown = true)
data class RequestBean(val requestData: HashMap<String, Any>)

/*
 * Carries one order number, empty by default; unknown JSON fields are ignored.
 */
package com.ixvovik.driver.bean

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class OrderBean(
    var orderNo: String = ""
)

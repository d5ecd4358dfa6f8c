package com.ixvovik.driver.bean

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown JSON fields are ignored, so added response fields don't break parsing; data and page may
 * be null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class BaseResultData<T>(
    val data: T?, val code: String,
    val msg: String, val page: PageData?
) {
    companion object {
        fun <T> error(errorMsg: String): BaseResultData<T> {
            // Error result with the generic failure code and no data
            return BaseResultData(null, "99999", errorMsg, null)
        }
    }
}

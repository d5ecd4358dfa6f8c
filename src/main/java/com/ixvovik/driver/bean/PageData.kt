/*
 * Holds paging counts, each starting at zero; the private setters let Kotlin callers read them but
 * not assign them.
 */
package com.ixvovik.driver.bean

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class PageData {
    var count: Int = 0
        private set
    var currentPage: Int = 0
        private set
    var index: Int = 0
        private set
    var pageSize: Int = 0
        private set
    var pages: Int = 0
        private set
}

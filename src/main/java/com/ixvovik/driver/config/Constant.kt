/*
 * Holds app-wide constants and mutable global state in one singleton: integer codes, first-visit
 * flags, an environment name and URL getters. The url, h5Url and h5SharedUrl getters re-read
 * Environment on every access, so Environment must be set before any caller reads them. A name
 * that matches no listed key falls to the else branch.
 */
package com.ixvovik.driver.config

object Constant {

    /**
     * PATTERN, GOODS and DIAMOND hold distinct values, so a when on one of these codes can tell
     * them apart.
     */
    const val PATTERN = 0x1002

    const val GOODS = 0x1003

    const val DIAMOND = 0x1001

    const val PHOTO_CODE = 0x2001

    /**
     * Each flag starts true for the process, and nothing here sets it back to true.
     */
    var isFirstHome=true
    var isFirstFind=true
    var isFirstShop=true
    var isFirstMine=true

    @JvmField
    var inOnKeyLogin=false

    var meiqiaId=""

    /**
     * Starts empty, so until it is assigned, each URL getter returns its else value.
     */
    var Environment=""

    const val bespeakList = "#/reservation/list"

    val url: String
        get() = when (Environment) {
            "dev" ->  "https://api.backend.example/"
            "pre" ->  "https://api.backend.example/"
            "test" ->  "https://api.backend.example/"
            else ->  "https://api.backend.example/"
        }

    //用户协议
    const val protocol = "https://h5-share.brand.example/agreement.html"

    //隐私政策
    const val policy = "https://h5-share.brand.example/privacy.html"

    //售后流程
    const val afterSale = "https://h5-share.brand.example/afterSale.html"

    //预定订单
    const val payment = "https://h5-share.brand.example/payment.html"

    //h5
    val h5Url: String
        get() = when (Environment) {
            "dev" -> "https://dev-app-h5.brand.example/"
            "test" -> "https://test-app-h5.brand.example/"
            "pre" -> "https://pre-app-h5.brand.example/"
            "release" -> "https://app-h5.brand.example/"
            else -> "https://app-h5.brand.example/"
        }

    //分享h5
    val h5SharedUrl: String
        get() = when (Environment) {
            "dev" -> "https://dev-distribution.brand.example/"
            "test" -> "https://test-dist.brand.example/"
            "pre" -> "https://pre-distribution.brand.example/"
            "release" -> "https://distribution.brand.example/"
            else -> "https://distribution.brand.example/"
        }

        /**
         * Starts empty, and callers fill and read it at runtime.
         */
        val ringShapeMap=HashMap<String,String>()
}

/*
 * Declares one POST endpoint whose JSON body comes from a map and whose reply is an RxJava
 * Observable of an Int wrapped in BaseResultData.
 */
package com.ixvovik.driver.network

import com.ixvovik.driver.bean.BaseResultData

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {

    /**
     * 获取通知订单
     */
    @POST("app/order/getNotifyOrder")
    fun getNotifyOrder(@Body params:HashMap<String, Any>): Observable<BaseResultData<Int >>

}

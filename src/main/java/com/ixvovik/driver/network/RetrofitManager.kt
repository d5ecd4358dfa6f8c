/*
 * Builds one Retrofit ApiService, using MainApplication's base URL and an OkHttp client from
 * genericOkClient. Each request goes through the header interceptor, which copies the request and
 * adds the JSON content type, the token, an app version, the client type, the SDK level and a
 * millisecond timestamp. The logging interceptor then prints the full body through Logger. TLS
 * checks server certificates against the platform's default trust store.
 */
package com.ixvovik.driver.network

import android.os.Build

import com.ixvovik.driver.MainApplication
import com.ixvovik.driver.utils.Logger

import java.security.KeyStore
import java.security.SecureRandom
import java.util.Date
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import javax.net.ssl.SSLContext

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitManager{

    /**
     * Built on first access to RetrofitManager, so MainApplication must be ready by then; the base
     * URL is read only once.
     */
    val apiService:ApiService= Retrofit.Builder()
        .baseUrl(MainApplication.getInstance().getUrl())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .client(genericOkClient())
        .build()
        .create(ApiService::class.java)

    private fun genericOkClient(): OkHttpClient {
        val logInterceptor =
            HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message ->
                Logger.jsonPrint(message)
            }).apply {
                // BODY logs headers and full bodies for every call.
                level = HttpLoggingInterceptor.Level.BODY
            }
        val headerInterceptor = Interceptor { chain ->
            val osVersion = Build.VERSION.SDK_INT.toString()
            val time = Date().time.toString()
            val mRequest = chain.request()
            val builder = mRequest.newBuilder()
            builder.method(mRequest.method, mRequest.body)
            builder.addHeader("Content-Type", "application/json")
            // Read on every request, so a new token applies to the next call without rebuilding
            // the client.
            val token: String = MainApplication.getInstance().getToken()
            builder.addHeader("token", token)
            builder.addHeader("appVersion", "4.1.3")
            builder.addHeader("clientType", "android")
            builder.addHeader("osVersion", osVersion)
            builder.addHeader("timestamp", time)
            val request = builder.build()
            chain.proceed(request)
        }

        val sslContext = SSLContext.getInstance("SSL")
        // Interceptors run in the order they are added, so the logger sees the headers already
        // attached.
        val builder = OkHttpClient.Builder().connectTimeout(10000, TimeUnit.MILLISECONDS)
            .readTimeout(30000, TimeUnit.MILLISECONDS)
            .writeTimeout(30000, TimeUnit.MILLISECONDS).addInterceptor(headerInterceptor)
            .addInterceptor(logInterceptor)

        val factory = TrustManagerFactory.getInstance(
            TrustManagerFactory.getDefaultAlgorithm()
        )
        // A null KeyStore makes the factory load the system's default trust store.
        factory.init(null as KeyStore?)

        val trustManagers: Array<TrustManager> = factory.trustManagers
        // Throws IllegalStateException unless exactly one X509TrustManager comes back, and the
        // cast below relies on this.
        check(!(trustManagers.size != 1 || trustManagers[0]
                !is X509TrustManager
                )
        ) {
            "Unexpected default trust managers:" + trustManagers.contentToString()
        }

        val trustManager = trustManagers[0] as X509TrustManager
        // The socket factory checks server certificates with the system's default trust manager
        sslContext.init(null, arrayOf<TrustManager>(trustManager), SecureRandom())
        val sslSocketFactory: SSLSocketFactory =
            sslContext.getSocketFactory()

        // The trust manager is the one the context was built with, which keeps OkHttp's checks
        // consistent with the socket factory.
        builder.sslSocketFactory(sslSocketFactory, trustManager)
        return builder.build()
    }

}

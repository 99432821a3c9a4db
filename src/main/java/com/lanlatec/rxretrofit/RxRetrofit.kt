package com.lanlatec.rxretrofit

import android.content.Context
import app.api.ApiService
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * Builds the app's ApiService on the given base URL (which ends in "/").
 */
class RxRetrofit(context: Context, baseUrl: String) {
    val apiService: ApiService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(ApiService::class.java)
}

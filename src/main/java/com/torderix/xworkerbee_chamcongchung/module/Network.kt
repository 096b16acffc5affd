/*
 * Builds one Retrofit client against Constrains.BASE_URL on first use, with plain-text and Gson
 * JSON converters. Each getAppApi call creates a new AppApi proxy over that shared client.
 */
package com.torderix.xworkerbee_chamcongchung.module

import com.torderix.xworkerbee_chamcongchung.Constrains
import com.torderix.xworkerbee_chamcongchung.services.AppApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object Network {
    // Scalars first, so that String parts go out as the plain text typed.
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(Constrains.BASE_URL)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    fun getAppApi(): AppApi = retrofit.create(AppApi::class.java)
}

/*
 * Gson target for one TenChiNhanh entry, with an Int CheckBanKinh, an Int BanKinh and Double
 * KinhDo and ViDo values.
 */
package com.torderix.xworkerbee_chamcongchung.models

import com.google.gson.annotations.SerializedName

/**
 * Missing numeric keys leave 0 or 0.0.
 */
data class LocationModel(
    var TenChiNhanh: String = "",
    @SerializedName("CheckBanKinh") var checkBanKinh: Int = 0,
    @SerializedName("BanKinh") var banKinh: Int = 0,
    @SerializedName("KinhDo") var kinhDo: Double = 0.0,
    @SerializedName("ViDo") var viDo: Double = 0.0
)

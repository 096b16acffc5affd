package com.torderix.xworkerbee_chamcongchung.models

/**
 * CheckBanKinh is an Int, not a Boolean; numeric fields all default to zero.
 */
data class LocationModel(
    var TenChiNhanh: String = "",
    var CheckBanKinh: Int = 0,
    var BanKinh: Int = 0,
    var KinhDo: Double = 0.0,
    var ViDo: Double = 0.0
)

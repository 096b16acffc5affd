package com.torderix.xworkerbee_chamcongchung.entries

/**
 * KetQua is a String here, unlike the Int KetQua in BaseResponse.
 */
data class ChinhSachModel(
        var KetQua : String = ""
)

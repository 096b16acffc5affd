package com.torderix.xworkerbee_chamcongchung.entries

/**
 * KetQua defaults to -1 and stays there unless assigned; text fields default to empty.
 */
data class BaseResponse(
    var KetQua : Int = -1,
    var status : String = "",
    var message : String = "",
)

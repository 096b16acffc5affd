package com.torderix.xworkerbee_chamcongchung.models

/**
 * KetQua defaults to -1, not 0, when no value is supplied.
 */
data class CurrentCaModel(
    var KetQua: Int = -1,
    var idCa: String = "",
    var TenCa: String = "",
    var GioBatDau: String = "",
    var GioKetThuc: String = ""
)

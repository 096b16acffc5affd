package com.torderix.xworkerbee_chamcongchung.entries

/**
 * Every field defaults to an empty string, so an unset value reads as "" rather than null.
 */
data class LoginEntry(
    var idNguoiDung : String = "",
    var MaTaiKhoan : String = "",
    var TenDoanhNghiep: String = "",
)

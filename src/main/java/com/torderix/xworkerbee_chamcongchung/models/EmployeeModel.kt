package com.torderix.xworkerbee_chamcongchung.models

/**
 * Every field defaults to an empty string, so a no-argument constructor exists.
 */
data class EmployeeModel(
    var idNhanVien: String = "",
    var MaNhanVien: String = "",
    var TenDangNhap: String = "",
    var HoTen: String = "",
    var AnhDaiDien: String = "",
    var TenPhongBan: String = ""
)

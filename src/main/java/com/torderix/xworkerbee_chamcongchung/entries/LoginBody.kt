/*
 * Holds MaTaiKhoan and MatKhau strings; with no SerializedName, Gson uses these property names as
 * keys.
 */
package com.torderix.xworkerbee_chamcongchung.entries

data class LoginBody(
    var MaTaiKhoan : String = "",
    var MatKhau : String = "",
)

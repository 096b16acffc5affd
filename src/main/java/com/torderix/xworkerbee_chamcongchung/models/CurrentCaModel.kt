/*
 * Gson target for a reply. KetQua stays -1 when the key is absent, and the unannotated fields bind
 * by their exact names.
 */
package com.torderix.xworkerbee_chamcongchung.models

import com.google.gson.annotations.SerializedName

data class CurrentCaModel(
    @SerializedName("KetQua") var ketQua: Int = -1,
    var idCa: String = "",
    @SerializedName("TenCa") var tenCa: String = "",
    var GioBatDau: String = "",
    var GioKetThuc: String = ""
)

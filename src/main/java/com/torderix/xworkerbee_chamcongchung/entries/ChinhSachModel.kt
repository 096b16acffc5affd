/*
 * Gson-mapped response whose only field, KetQua, is read as a string.
 */
package com.torderix.xworkerbee_chamcongchung.entries

import com.google.gson.annotations.SerializedName

data class ChinhSachModel(
        @SerializedName("KetQua") var ketQua : String = ""
)

/*
 * Gson target for one TenCa entry, with Checkin and Checkout kept as raw, unparsed strings.
 */
package com.torderix.xworkerbee_chamcongchung.models

import com.google.gson.annotations.SerializedName

/**
 * idCa has no annotation, so Gson binds it from the key idCa itself.
 */
data class CaModel(
    var idCa: String = "",
    @SerializedName("TenCa") var tenCa: String = "",
    @SerializedName("Checkin") var checkin: String = "",
    @SerializedName("Checkout") var checkout: String = ""
)

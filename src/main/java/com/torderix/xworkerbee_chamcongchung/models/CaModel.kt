package com.torderix.xworkerbee_chamcongchung.models

/**
 * Every property has a default, so Kotlin also generates a no-argument constructor.
 */
data class CaModel(
    var idCa: String = "",
    var TenCa: String = "",
    var Checkin: String = "",
    var Checkout: String = ""
)

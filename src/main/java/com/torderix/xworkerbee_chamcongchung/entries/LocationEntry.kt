package com.torderix.xworkerbee_chamcongchung.entries

import android.location.Location

import com.torderix.xworkerbee_chamcongchung.models.LocationModel

data class LocationEntry(
    var CheckBanKinhPB : Int = -1,
    var ListDiaDiem : List<LocationModel> = ArrayList()
){
    /**
     * Rebuilt on every read. Only longitude (kinhDo) and latitude (viDo) are set; other Location
     * fields keep defaults.
     */
    val listLocation : List<Location>
        get() = if (ListDiaDiem.isEmpty()){
            ArrayList<Location>()
        } else {
            ListDiaDiem.map {
                Location("").also { location ->
                    location.longitude = it.kinhDo
                    location.latitude = it.viDo
                }
            }
        }
}

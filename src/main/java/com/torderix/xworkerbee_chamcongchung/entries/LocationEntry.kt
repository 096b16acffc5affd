/*
 * Gson-mapped response with an integer CheckBanKinhPB and a ListDiaDiem list of LocationModel
 * entries, exposed as Android Location objects.
 */
package com.torderix.xworkerbee_chamcongchung.entries

import android.location.Location
import com.google.gson.annotations.SerializedName

import com.torderix.xworkerbee_chamcongchung.models.LocationModel

data class LocationEntry(
    @SerializedName("CheckBanKinhPB") var checkBanKinhPB : Int = -1,
    @SerializedName("ListDiaDiem") var listDiaDiem : List<LocationModel> = ArrayList()
){
    /**
     * This getter is recomputed on every access, so each read builds new Location instances; an
     * empty list gives an empty ArrayList.
     */
    val listLocation : List<Location>
        get() = if (listDiaDiem.isEmpty()){
            ArrayList<Location>()
        } else {
            listDiaDiem.map {
                // Only coordinates are copied: kinhDo becomes longitude and viDo becomes latitude.
                Location("").also { location ->
                    location.longitude = it.kinhDo
                    location.latitude = it.viDo
                }
            }
        }
}

package com.torderix.xworkerbee_chamcongchung

object Constrains {
    // The system properties xep.baseUrl and xep.imageUrl point the app at another server.
    val BASE_URL = System.getProperty("xep.baseUrl") ?: "https://api.timeclock.example/"
    val BASE_IMAGE_URL = System.getProperty("xep.imageUrl") ?: "https://user.timeclock.example/NhanSu/"

    /**
     * Verification states; each code must stay distinct from the others.
     */
    var KEY_VERIFY_NEED_CHECK_IN = 1
    var KEY_VERIFY_NO_NEED_CHECK_IN = 2
    var KEY_VERIFY_NEED_CHECK_OUT = 3
    var KEY_VERIFY_NO_NEED_CHECK_OUT = 4
    var KEY_VERIFY_NOT_YET_SCHEDULE = 5
}

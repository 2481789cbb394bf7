package com.ai.fly.base.bean

/** Where the server places the device. */
class LocationRsp {
    var countryName: String? = null
    var regionName: String? = null
    var cityName: String? = null
}

/*
 * Joins the build-time cloud functions base URL with the gift endpoint name.
 */
package com.draratia.etours.data

import com.draratia.etours.BuildConfig

const val BASE_URL = BuildConfig.CLOUD_FUNCTIONS_URL
const val GET_GIFT_URL = BASE_URL + "giftController"

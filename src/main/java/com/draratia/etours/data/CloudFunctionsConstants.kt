package com.draratia.etours.data

const val BASE_URL = "https://cloud-functions.example/"
/**
 * BASE_URL already ends with a slash, so no separator is added here.
 */
const val GET_GIFT_URL = BASE_URL + "giftController"

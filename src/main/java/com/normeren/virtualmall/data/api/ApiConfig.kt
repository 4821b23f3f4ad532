/*
 * Builds the server addresses from the server.address system property, or a fixed default host,
 * and derives the app root and three web-page links from it.
 */
package com.normeren.virtualmall.data.api

class ApiConfig {

    companion object {

        // The server.address setting (a system property) points the app at another server.
        val DEV_SERVER_ADDRESS: String = System.getProperty("server.address", "https://api.mall.example")
        private val PRODUCT_SERVER_ADDRESS = ""
        private val _DOMAIN = "/app/"

        /**
         * With no property set, this is the default host followed by /app/.
         */
        val _SERVER_ADDRESS = DEV_SERVER_ADDRESS + _DOMAIN

        /**
         * Built on each read from the bare host, so it omits /app/.
         */
        val helpUrl: String
            get() = "$DEV_SERVER_ADDRESS/h5/help"

        val spreadUrl: String
            get() = "$DEV_SERVER_ADDRESS/h5/spread"

        val serviceCenterUrl: String
            get() = "$DEV_SERVER_ADDRESS/h5/kefuzhongxin"

    }

}

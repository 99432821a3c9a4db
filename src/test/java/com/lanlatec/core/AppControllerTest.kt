/*
 * Checks that the app's start-up stores the address named by the news.server system property as
 * its base URL, and that the Retrofit service AppController builds sends its calls to that
 * address. A local HttpServer answers every path with an empty JSON object and queues each
 * request's URI so the test can see which path was called.
 */
package com.lanlatec.core

import android.os.Looper
import app.ads.Constants
import app.ads.PrefUtils
import app.config.AppConfig
import com.sun.net.httpserver.HttpServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppControllerTest {

    companion object {
        private val requests = LinkedBlockingQueue<String>()
        private lateinit var server: HttpServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Port 0 lets the system choose a free port, which is read back from server.address.
            server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            server.createContext("/") { exchange ->
                requests.add(exchange.requestURI.toString())
                val body = "{}".toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            server.start()
            // Set in @BeforeClass so the address is in place before the test idles the main
            // looper.
            System.setProperty("news.server", "http://127.0.0.1:${server.address.port}")
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop(0)
        }
    }

    @Test
    fun startStoresTheBaseUrlThatTheBuiltServiceCalls() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(Looper.getMainLooper()).idle()

        val stored = PrefUtils.getPrefStringBaseURL(app, Constants.baseUrlKey, Constants.PREF_FILE_NAME)
        assertEquals("http://127.0.0.1:${server.address.port}/", stored)

        // blockingFirst waits for the response; poll gives up after five seconds and returns null,
        // which fails the comparison if no request arrived.
        val response = AppController.createRxRetrofit(app).apiService
            .callApi(AppConfig.sectionFlagsPath).blockingFirst()
        assertEquals(200, response.code())
        assertEquals("/" + AppConfig.sectionFlagsPath, requests.poll(5, TimeUnit.SECONDS))
    }
}

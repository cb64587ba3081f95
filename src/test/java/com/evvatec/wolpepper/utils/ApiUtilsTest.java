/*
 * Points ApiUtils at a local PhotoApiServer through a system property. It checks what
 * fetchResponse returns for a normal page, for a profile and for a spent rate limit, and that it
 * throws when nothing is listening. The property is cleared after each test so it does not carry
 * over.
 */
package com.evvatec.wolpepper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;

import photoapi.PhotoApiServer;

@RunWith(RobolectricTestRunner.class)
public class ApiUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetServer() {
        System.clearProperty(ApiUtils.BASE_URL_PROPERTY);
    }

    @Test
    public void spentRateLimitAnswersTheHeaderName() throws Exception {
        PhotoApiServer server = PhotoApiServer.start(2, 0);
        try {
            System.setProperty(ApiUtils.BASE_URL_PROPERTY, server.baseUrl());
            String page = ApiUtils.fetchResponse(ApiUtils.buildCuratedUrl("key", "1", "30"), app);
            assertEquals(30, new JSONArray(page).length());
            assertTrue(ApiUtils.fetchResponse(ApiUtils.buildProfileUrl("ana", "key"), app).contains("\"username\":\"ana\""));
            // With this server, the third request finds the limit spent, and fetchResponse returns
            // the header name instead of a body.
            assertEquals("X-Ratelimit-Remaining", ApiUtils.fetchResponse(ApiUtils.buildCuratedUrl("key", "2", "30"), app));
        } finally {
            server.stop();
        }
    }

    @Test(expected = IOException.class)
    public void unreachableServerThrows() throws Exception {
        int port;
        // Binds a free ephemeral port and closes it again, so nothing is expected to be listening
        // there and the connection fails with an IOException.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty(ApiUtils.BASE_URL_PROPERTY, "http://127.0.0.1:" + port);
        ApiUtils.fetchResponse(ApiUtils.buildCuratedUrl("key", "1", "30"), app);
    }
}

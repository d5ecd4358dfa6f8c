/*
 * Calls the notify-order API against a local MockWebServer. Each test points the app's url at the
 * server, sets a token, queues one canned body and blocks for the first result. It then checks the
 * parsed body and the recorded request.
 */
package com.ixvovik.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixvovik.driver.bean.BaseResultData;
import com.ixvovik.driver.network.RetrofitManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The notify-order API under the url that JS sets. RetrofitManager reads it once. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    /**
     * One server for the whole class, so its address stays the same from test to test.
     */
    private static final MockWebServer server = new MockWebServer();

    private BaseResultData<Integer> getNotifyOrder(String token, String answer) {
        MainApplication app = MainApplication.getInstance();
        app.setUrl(server.url("/").toString());
        app.setToken(token);
        server.enqueue(new MockResponse().setBody(answer));
        return RetrofitManager.INSTANCE.getApiService().getNotifyOrder(new HashMap<>()).blockingFirst();
    }

    @Test
    public void postsWithHeadersAndReadsCount() throws Exception {
        BaseResultData<Integer> result = getNotifyOrder("t1", "{\"code\":\"200\",\"msg\":\"success\",\"data\":2}");
        assertEquals(Integer.valueOf(2), result.getData());
        RecordedRequest request = server.takeRequest();
        assertEquals("POST /app/order/getNotifyOrder HTTP/1.1", request.getRequestLine());
        assertEquals("t1", request.getHeader("token"));
        assertEquals("4.1.3", request.getHeader("appVersion"));
        assertEquals("android", request.getHeader("clientType"));
        assertEquals("35", request.getHeader("osVersion"));
        // Thirteen digits fits milliseconds since the epoch; seconds would give ten.
        assertEquals(13, request.getHeader("timestamp").length());
    }

    @Test
    public void errorAnswerAfterLogout() throws Exception {
        BaseResultData<Integer> result = getNotifyOrder(null, "{\"code\":\"401\",\"msg\":\"token is empty\",\"data\":null}");
        // setToken(null) sends an empty header through getToken's fallback, and a 401 body still
        // parses into a result instead of an error.
        assertEquals("", server.takeRequest().getHeader("token"));
        assertEquals("401", result.getCode());
        assertNull(result.getData());
    }
}

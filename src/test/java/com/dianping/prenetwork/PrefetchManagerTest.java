/*
 * Runs prefetching end to end against a local HTTP server that plays the shop API. setUp writes a
 * bundle whose pn_shop.json names a GET request with shopId taken from the page URL, then runs the
 * two init tasks. Each test opens a page URL to prefetch and waits for the model store to hold a
 * result. It then sends the same or a different request through RequestModuleInterceptors. The
 * server's hit counter is the evidence: an answer served from prefetched data leaves it unchanged.
 */
package com.dianping.prenetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;

import com.dianping.prenetwork.web.request.ResourceRequestImpl;
import com.meituan.android.mrn.module.utils.RequestCallback;
import com.meituan.android.mrn.network.RequestModuleInterceptors;
import com.meituan.like.android.init.MrnNetworkInitTask;
import com.meituan.like.android.init.PreNetworkInitTask;
import com.sankuai.meituan.serviceloader.ServiceLoader;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * An MRN page's data is prefetched from the pn_ config of its bundle, and the MRN request module
 * then answers the page's request from that data through the prefetch interceptor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrefetchManagerTest {

    private HttpServer server;
    /**
     * Counts every request the server receives, including 404 answers.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private String baseUrl;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The shop API: answers the shopId it was asked for, and counts the requests.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/shop/info", exchange -> {
            int hit = hits.incrementAndGet();
            // The request URI holds only the path and query, so a scheme and host are prefixed to
            // let Uri parse it; "/shop/info?shopId=42" gives "42".
            String shopId = Uri.parse("http://h" + exchange.getRequestURI()).getQueryParameter("shopId");
            // Echoes the hit number at serving time, e.g. {"shopId":"42","hit":1}, so a later
            // answer still showing hit 1 must be the first response reused.
            byte[] body = ("{\"shopId\":\"" + shopId + "\",\"hit\":" + hit + "}").getBytes(StandardCharsets.UTF_8);
            // Shop "0" does not exist.
            exchange.sendResponseHeaders("0".equals(shopId) ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Port 0 above lets the OS choose a free port, which is read back here.
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();

        app = RuntimeEnvironment.getApplication();
        // PrefetchManager and the model store keep static state, so both are reset for each test
        // to start from scratch.
        PrefetchManager.instance = null;
        PrefetchManager.appContext = null;
        PrefetchModelStore.getInstance().getModelMap().clear();
        ServiceLoader.init(app, null);

        // The bundle of the page, installed with its prefetch config.
        File bundle = new File(app.getFilesDir(), "mrn/bundles/rn_gc_shop");
        // mkdirs returns false when the directory already exists; isDirectory accepts that case.
        assertTrue(bundle.mkdirs() || bundle.isDirectory());
        // "${URL=>shopId}" fills the param from the page URL's shopId; the first test expects a
        // prefetch of shopId=42 to produce a server response with shopId 42.
        JSONObject pn = new JSONObject()
                .put("component", "ShopPage")
                .put("type", "request")
                .put("params", new JSONObject()
                        .put("baseURL", baseUrl)
                        .put("url", "/shop/info")
                        .put("method", "GET")
                        .put("params", new JSONObject().put("shopId", "${URL=>shopId}")));
        Files.write(new File(bundle, "pn_shop.json").toPath(), pn.toString().getBytes(StandardCharsets.UTF_8));

        new PreNetworkInitTask().execute(app);
        new MrnNetworkInitTask().execute(app);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private PrefetchModel prefetchShop(String shopId) throws Exception {
        return prefetchShop(shopId, PrefetchStatus.SUCCESS);
    }

    /**
     * Polls every 20 ms for up to 5 seconds for any model in the wanted status, and returns null
     * on timeout so callers can assert non-null.
     */
    private PrefetchModel prefetchShop(String shopId, PrefetchStatus status) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The component matches the config's "ShopPage", and shopId is the query parameter the
        // config reads.
        PrefetchManager.prefetch(activity, Uri.parse("wow://www.meituan.com/mrn?mrn_biz=gc&mrn_entry=shop&mrn_component=ShopPage&shopId=" + shopId));
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            for (PrefetchModel model : PrefetchModelStore.getInstance().getModels().values()) {
                if (model.prefetchStatus == status) {
                    return model;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    private JSONObject request(String shopId) throws Exception {
        Object answer = send(shopId);
        // Errors come back as the error code string, so this returns null for them; tests that
        // check errors call send instead.
        return answer instanceof JSONObject ? (JSONObject) answer : null;
    }

    private Object send(String shopId) throws Exception {
        JSONObject config = new JSONObject()
                .put("baseURL", baseUrl)
                .put("url", "/shop/info")
                .put("method", "GET")
                .put("params", new JSONObject().put("shopId", shopId));
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Object> answer = new AtomicReference<>();
        // Sends the same biz, baseURL, url, method and params as the prefetch config; the tests
        // show that changing shopId alone makes the request go to the server.
        RequestModuleInterceptors.request(app, "gc", "request", config, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                answer.set(result);
                done.countDown();
            }

            @Override
            public void onError(String errorCode, Throwable error, JSONObject response) {
                answer.set(errorCode);
                done.countDown();
            }
        });
        // Fails instead of hanging if neither callback fires within 5 seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return answer.get();
    }

    @Test
    public void prefetchRequestsThePageDataItsConfigNames() throws Exception {
        PrefetchModel model = prefetchShop("42");

        assertNotNull(model);
        assertEquals(1, hits.get());
        assertEquals("42", ((JSONObject) model.getResult()).getString("shopId"));
    }

    @Test
    public void requestModuleIsAnsweredFromPrefetchedData() throws Exception {
        assertNotNull(prefetchShop("42"));

        JSONObject answer = request("42");

        assertEquals("42", answer.getString("shopId"));
        // A hit value of 1, with the counter still at 1, shows the answer is the prefetched body
        // and no second request was made.
        assertEquals(1, answer.getInt("hit"));
        assertEquals(1, hits.get());
    }

    @Test
    public void requestWithOtherParamsGoesToTheServer() throws Exception {
        assertNotNull(prefetchShop("42"));

        JSONObject answer = request("7");

        assertEquals("7", answer.getString("shopId"));
        // A different shopId misses the prefetched data and becomes the server's second hit.
        assertEquals(2, hits.get());
    }

    @Test
    public void prefetchedFailureIsAnsweredOnceThenTheServerIsAsked() throws Exception {
        assertNotNull(prefetchShop("0", PrefetchStatus.FAIL));

        // The prefetched 404 is answered as "404" without a request (hits stays 1). The repeat
        // goes to the server, raising hits to 2, so a failed result is reused only once.
        assertEquals("404", send("0"));
        assertEquals(1, hits.get());
        assertEquals("404", send("0"));
        assertEquals(2, hits.get());
    }

    @Test
    public void resourceRequestSendsItsParamsAsQuery() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        // A baseURL ending in "/" plus url "shop/info" must reach the server's /shop/info path,
        // with shopId sent in the query.
        new ResourceRequestImpl(app).request(new JSONObject().put("baseURL", baseUrl + "/").put("url", "shop/info")
                .put("params", new JSONObject().put("shopId", "9")), new RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                answer.set(result);
                done.countDown();
            }

            @Override
            public void onError(String errorCode, Throwable error, JSONObject response) {
                done.countDown();
            }
        });

        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The server's body arrives as a string under data.data, so it is parsed again.
        JSONObject body = new JSONObject(answer.get().getJSONObject("data").getString("data"));
        assertEquals("9", body.getString("shopId"));
    }
}

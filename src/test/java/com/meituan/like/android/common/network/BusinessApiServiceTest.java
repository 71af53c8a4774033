/*
 * Checks one anonymous call and one call that needs a logged-in user against the fake backend that
 * AppStart starts. The first call must return the agent the backend was given and must send the
 * common query parameters; the second must fail with the backend's status attached to the
 * exception.
 */
package com.meituan.like.android.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meituan.like.android.common.AppStart;
import com.meituan.like.android.common.base.BaseResponse;
import com.meituan.like.android.common.network.interceptor.ApiExceptionWithData;
import com.meituan.like.android.common.network.modules.agent.AgentListResponse;
import com.meituan.like.android.common.network.service.BusinessApiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the app's start, the home page's agent lists go through BusinessApiService and its
 * interceptors to the backend; a business error status fails the call in ApiExceptionInterceptor.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessApiServiceTest {

    @Test
    public void callsReachBackendAndBusinessErrorFails() throws Exception {
        AppStart.start();
        // Seeds the backend before the call, so the visitor list has a known agent to find.
        AppStart.backend.addAgent("pub-1", "agent-1", "小助手");

        // toBlocking().single() waits for the single response the observable emits, so the test
        // runs in order without callbacks.
        BaseResponse<AgentListResponse> visitor = BusinessApiService.getInstance().apis
                .getAgentDiscoverVisitor(0, 10, "", "all").toBlocking().single();
        assertTrue(visitor.data.agentList.stream().anyMatch(agent -> "agent-1".equals(agent.agentId)));
        // Picks the first recorded request to the visitor endpoint, or an empty string that fails
        // the next check and is printed as its message.
        String sent = AppStart.backend.requests().stream()
                .filter(r -> r.contains("/app/v2/agent/discoverVisitor")).findFirst().orElse("");
        assertTrue(sent, sent.contains("platform=android") && sent.contains("uuid="));

        // logged out, the user's own list answers 401
        try {
            BusinessApiService.getInstance().apis.getAgentDiscover(1, 10, "", "all").toBlocking().single();
            // Reached only if the call unexpectedly succeeds.
            fail();
        } catch (ApiExceptionWithData e) {
            // The exception carries the response body, and its status field holds the 401.
            assertEquals(401, e.getData().getInt("status"));
        }
    }
}

/*
 * Sends one complete feedback report, then one with null fields and a blank body, which must fail
 * with ApiError code 1002.
 */
package com.talderex.old.api.scope;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FeedbackApiTest extends LiveApi {
    @Test
    public void feedbackReachesTheHelpDesk() throws Exception {
        FeedbackApi f = new FeedbackApi(api);
        f.feedback("alice", "Crash", "It stopped on start", FeedbackApi.ANDROID_MOVIE, "1.0");
        assertEquals(1002, error(() -> f.feedback(null, null, " ", FeedbackApi.ANDROID_FM, null)).code);
    }
}

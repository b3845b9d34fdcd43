/*
 * Checks how ApiError reads a status and an error body. A JSON body fills code and msg, while a
 * non-JSON body keeps the status and leaves code 0, msg empty and json null.
 */
package com.talderex.old.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ApiErrorTest {

    @Test
    public void readsCodeAndMessageFromAnErrorBody() {
        ApiError e = new ApiError(400, "{\"code\":120,\"msg\":\"wrong password\"}");
        assertEquals(400, e.status);
        assertEquals(ApiError.USERNAME_PASSWORD_MISMATCH, e.code);
        assertEquals("wrong password", e.msg);
    }

    @Test
    public void aBodyThatIsNotJsonLeavesCodeZero() {
        ApiError e = new ApiError(502, "<html>Bad Gateway</html>");
        assertEquals(502, e.status);
        assertEquals(0, e.code);
        assertEquals("", e.msg);
        assertNull(e.json);
    }
}

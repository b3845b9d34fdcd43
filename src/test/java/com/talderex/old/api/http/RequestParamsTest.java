/*
 * Tests RequestParams: the encoded query string, the form or multipart body it builds, and the
 * key-sorted string.
 */
package com.talderex.old.api.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.junit.Test;

public class RequestParamsTest {

    @Test
    public void skipsNullsReplacesRepeatedKeysAndFormEncodes() throws Exception {
        RequestParams p = new RequestParams();
        // The cast picks the String overload; a null value is left out entirely.
        p.put("udid", (String) null);
        p.put("apikey", "a");
        p.put("apikey", "b");
        p.put("q", "x y&z=中");
        String s = p.getParamString();
        // Either key order is accepted because the order isn't fixed. A space becomes +, while &,
        // = and non-ASCII bytes are percent-encoded.
        assertTrue(s, s.equals("apikey=b&q=x+y%26z%3D%E4%B8%AD") || s.equals("q=x+y%26z%3D%E4%B8%AD&apikey=b"));
        HttpEntity form = p.getEntity();
        assertTrue(form.getContentType().getValue().startsWith("application/x-www-form-urlencoded"));
        // Two pairs remain: the null udid and the first apikey are gone.
        assertEquals(2, EntityUtils.toString(form).split("&").length);
    }

    @Test
    public void multipartWhenAStreamIsIn() throws Exception {
        RequestParams p = new RequestParams();
        p.put("desc", "hi");
        // A stream value switches the body to multipart and is sent as a file part.
        p.put("image", new ByteArrayInputStream(new byte[] {1, 2, 3}));
        HttpEntity e = p.getEntity();
        assertTrue(e.getContentType().getValue().startsWith("multipart/form-data"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        e.writeTo(out);
        String body = out.toString("UTF-8");
        assertTrue(body.contains("name=\"desc\"") && body.contains("name=\"image\"; filename="));
    }

    @Test
    public void sortStringOrdersByKeyUnencoded() {
        RequestParams p = new RequestParams();
        p.put("v", "1.0");
        p.put("call_id", "a b");
        // Keys are sorted, each key=value is joined with no separator, and values stay unencoded,
        // so call_id comes before v.
        assertEquals("call_id=a bv=1.0", p.getSortString());
    }
}

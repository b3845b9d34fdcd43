/*
 * Checks the paging rules of the list model through OnlineList built from JSON pages: when hasMore
 * holds, and how append treats a page with no items array on either side.
 */
package com.talderex.old.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class JListTest {

    /**
     * Builds a page whose onlines array holds objects with ids start to start+items-1; for
     * example, page(20, 5, 25) gives ids 20 to 24 with count 5 and total 25.
     */
    private static OnlineList page(int start, int items, int total) throws Exception {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < items; i++) {
            sb.append(i > 0 ? "," : "").append("{\"id\":\"").append(start + i).append("\"}");
        }
        return new OnlineList(new JSONObject("{\"start\":" + start + ",\"count\":" + items
                + ",\"total\":" + total + ",\"onlines\":" + sb + "]}"));
    }

    @Test
    public void hasMoreOnlyWhenThePageIsFullAndTotalIsBeyondIt() throws Exception {
        assertTrue(page(0, 10, 25).hasMore());
        assertFalse(page(20, 5, 25).hasMore());
        // Offset 10 plus 10 items reaches the total of 20 exactly, so even a full page reports no
        // more.
        assertFalse(page(10, 10, 20).hasMore());
    }

    @Test
    public void aPageWithoutItemsAppendsAsEmpty() throws Exception {
        OnlineList none = new OnlineList(new JSONObject("{\"start\":0,\"count\":0,\"total\":0}"));
        OnlineList l = page(0, 10, 25);
        l.append(none);
        assertEquals(10, l.items.length());
        none.append(page(0, 10, 25));
        assertEquals(10, none.items.length());
    }
}

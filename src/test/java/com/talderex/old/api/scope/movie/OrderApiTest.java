/*
 * Creates movie orders as a logged-in user and follows one through seats, phone update, ticket
 * seat graphs, the order list, verify-code resend and cancel. It then builds every payment
 * request, with and without a coupon, and checks that none of them leaves the order anything but
 * unpaid.
 */
package com.talderex.old.api.scope.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talderex.old.api.scope.LiveApi;
import com.talderex.old.model.movie.Order;
import com.talderex.old.model.movie.Ticket;
import org.junit.Test;

public class OrderApiTest extends LiveApi {
    private final OrderApi o = new OrderApi(api, "android");

    @Test
    public void orderAndTicket() throws Exception {
        login("dave");
        // Seats go in as one comma-joined string; the second order reuses seat 1_2 from the first
        // and must fail with code 1000.
        Order x = o.createOrder("7001", "1_1,1_2");
        assertEquals(7000, x.amount);
        assertEquals(1000, error(() -> o.createOrder("7001", "1_2")).code);
        assertEquals("13800000000", o.updatePhonenumber(x.id, "13800000000").phone);
        assertEquals("unpaid", o.getOrderInfo(x.id).status);
        Ticket t = o.getTicket(x.id, null, true);
        assertEquals(2, t.seat_graph.item(0).seat_ids.length);
        assertEquals(1, t.static_seat_graph.version);
        // Passing "1" with false returns no static_seat_graph, while the earlier call with null
        // and true returned version 1.
        assertNull(o.getTicket(x.id, "1", false).static_seat_graph);
        assertEquals(x.id, o.getOrders().item(0).id);
        assertEquals("13800000000", o.resendVerifyCode(x.id).getString("phone"));
        assertEquals("cancelled", o.cancelOrder(x.id).getString("status"));
        assertEquals(1006, error(() -> o.getOrderInfo("999999")).code);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void paymentRequestsLeaveTheOrderUnpaid() throws Exception {
        login("alice");
        String id = o.createOrder("7004", "2_1").id, coupon = new MovieApi(api).newCoupon("SPRING5").id;
        assertEquals("40.00", o.getAlipaySign(id).total_fee);
        assertEquals("35.00", o.getAlipaySign(id, coupon).total_fee);
        // A blank coupon is passed here; out_trade_no is a long, so the string order id is parsed
        // before comparing.
        assertEquals(Long.parseLong(id), o.getAlipaySign(id, " ").out_trade_no);
        assertTrue(o.getAlipayWapUrl(id).contains("order=" + id));
        assertTrue(o.getAlipayWapUrl(id, coupon).contains("total_fee=35.00"));
        assertTrue(o.getUnionpay(id).unionpay_response.contains("order=" + id));
        assertTrue(o.getUnionpay(id, coupon).unionpay_response.contains("total_fee=35.00"));
        assertTrue(o.UnionpayDebug(id).unionpay_response.contains("mode=debug"));
        assertEquals("unpaid", o.getOrderInfo(id).status);
        assertEquals(1006, error(() -> o.getUnionpay("999999", null)).code);
    }
}

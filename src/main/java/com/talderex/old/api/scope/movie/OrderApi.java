/*
 * Wraps the movie order endpoints of the shared Api. Each method builds a fresh RequestParams,
 * adds the client value when one is set, sends a GET or POST to a path under /v2/movie, and then
 * returns the response JSONObject as a model (Order, Ticket, Unionpay, AlipaySign, Orders), as one
 * string field, or unchanged. The only mutable state is client, which is read at each call, so
 * setClient affects later requests only.
 */
package com.talderex.old.api.scope.movie;

import com.talderex.old.api.Api;
import com.talderex.old.api.ApiError;
import com.talderex.old.api.http.RequestParams;
import com.talderex.old.model.movie.AlipaySign;
import com.talderex.old.model.movie.Order;
import com.talderex.old.model.movie.Orders;
import com.talderex.old.model.movie.Ticket;
import com.talderex.old.model.movie.Unionpay;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderApi {

    public final Api mApi;
    /**
     * When null, the client parameter is left out of every request. It can be set through the
     * two-argument constructor or through setClient.
     */
    private String client;

    /**
     * Leaves client null, so requests carry no client parameter until setClient is called.
     */
    public OrderApi(Api api) {
        mApi = api;
    }
    
    public OrderApi(Api api, String c) {
        mApi = api;
        client = c;
    }
    
    public void setClient(String c) {
        client = c;
    }

    /**
     * Both sid and seats are sent as the strings given. This POSTs to the orders collection and
     * parses the response into a new Order.
     */
    public Order createOrder(String sid, String seats) throws IOException, ApiError, JSONException {
        RequestParams params = new RequestParams();
        params.put("schedule_id", sid);
        params.put("seats", seats);
        if (client != null) {
            params.put("client", client);
        }
        return new Order(mApi.post(mApi.url("/v2/movie/orders"), params));
    }
    
    /**
     * The phone update is a POST to the order's own path, the same path that getOrderInfo reads
     * with GET.
     */
    public Order updatePhonenumber(String oid, String phone) throws IOException, ApiError, JSONException {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        if (client != null) {
            params.put("client", client);
        }
        // %1$s inserts oid as given, so oid "42" gives /v2/movie/order/42, and a null oid gives
        // /v2/movie/order/null.
        return new Order(mApi.post(mApi.url(String.format("/v2/movie/order/%1$s", oid)), params));
    }

    public JSONObject cancelOrder(String oid) throws IOException, ApiError, JSONException {
        RequestParams params = new RequestParams();
        if (client != null) {
            params.put("client", client);
        }
        // Returns the raw response object without wrapping it in a model.
        return mApi.post(mApi.url(String.format("/v2/movie/order/%1$s/cancel", oid)), params);
    }

    public Order getOrderInfo(String oid) throws IOException, ApiError, JSONException {
        RequestParams params = new RequestParams();
        if (client != null) {
            params.put("client", client);
        }
        // Unlike the order POST calls, this passes true as the second argument to url.
        return new Order(mApi.get(mApi.url(String.format("/v2/movie/order/%1$s", oid), true), params));
    }

    /**
     * A null version omits seat_graph_ver. The phone flag is passed directly as the second
     * argument to url.
     */
    public Ticket getTicket(String oid, String version, boolean phone) throws IOException, ApiError, JSONException {
        RequestParams params = new RequestParams();
        if (client != null) {
            params.put("client", client);
        }
        if (version != null) {
            params.put("seat_graph_ver", version);
        }
        return new Ticket(mApi.get(mApi.url(String.format("/v2/movie/ticket/%1$s", oid), phone), params));
    }

    /**
     * Sends the same request as the two-argument overload does when it is given no coupon.
     */
    @Deprecated
    public Unionpay getUnionpay(String oid) throws IOException, ApiError, JSONException {
        RequestParams params = new RequestParams();
        if (client != null) {
            params.put("client", client);
        }
        return new Unionpay(mApi.post(mApi.url(String.format("/v2/movie/order/%1$s/unionpay", oid)), params));
    }

    @Deprecated
    public AlipaySign getAlipaySign(String oid) throws IOException, ApiError, JSONException {
        RequestParams params = new RequestParams();
        if (client != null) {
            params.put("client", client);
        }
        return new AlipaySign(mApi.post(
                mApi.url(String.format("/v2/movie/order/%1$s/security_alipay_sign", oid)), params));
    }

    @Deprecated
    public String getAlipayWapUrl(String oid) throws IOException, ApiError, JSONException {
        RequestParams params = new RequestParams();
        if (client != null) {
            params.put("client", client);
        }
        // optString returns an empty string, not null, when the response has no request_url.
        return mApi.post(mApi.url(String.format("/v2/movie/order/%1$s/wap_alipay_url", oid)), params).optString("request_url");
    }
    
    /**
     * A couponId that is null, empty or only whitespace is dropped, so "  " sends no
     * coupon_entry_id. Any other value is sent untrimmed, so " 7" is sent as " 7".
     */
    public Unionpay getUnionpay(String oid, String couponId) throws IOException, ApiError, JSONException {
        RequestParams params = new RequestParams();
        if (client != null) {
            params.put("client", client);
        }
        if (couponId != null && !couponId.trim().equals("")) {
            params.put("coupon_entry_id", couponId);
        }
        return new Unionpay(mApi.post(mApi.url(String.format("/v2/movie/order/%1$s/unionpay", oid)), params));
    }

    /**
     * Applies the same coupon rule as the Unionpay overload and wraps the response in an
     * AlipaySign.
     */
    public AlipaySign getAlipaySign(String oid, String couponId) throws IOException, ApiError, JSONException {
        RequestParams params = new RequestParams();
        if (client != null) {
            params.put("client", client);
        }
        if (couponId != null && !couponId.trim().equals("")) {
            params.put("coupon_entry_id", couponId);
        }
        return new AlipaySign(mApi.post(
                mApi.url(String.format("/v2/movie/order/%1$s/security_alipay_sign", oid)), params));
    }

    public String getAlipayWapUrl(String oid, String couponId) throws IOException, ApiError, JSONException {
        RequestParams params = new RequestParams();
        if (client != null) {
            params.put("client", client);
        }
        if (couponId != null && !couponId.trim().equals("")) {
            params.put("coupon_entry_id", couponId);
        }
        // Returns an empty string when request_url is missing from the response.
        return mApi.post(mApi.url(String.format("/v2/movie/order/%1$s/wap_alipay_url", oid)), params).optString("request_url");
    }

    public JSONObject resendVerifyCode(String oid) throws IOException, ApiError, JSONException {
        RequestParams params = new RequestParams();
        if (client != null) {
            params.put("client", client);
        }
        // This POST passes true to url, which the other order POST calls do not.
        return mApi.post(mApi.url(String.format("/v2/movie/order/%1$s/resend_verify_code", oid), true),
                params);
    }

    public Orders getOrders() throws IOException, ApiError, JSONException {
        RequestParams params = new RequestParams();
        if (client != null) {
            params.put("client", client);
        }
        // Lists the orders from the mine path, passing true to url as getOrderInfo does.
        return new Orders(mApi.get(mApi.url("/v2/movie/orders/mine", true), params));
    }

    /**
     * Posts to the unionpay_debug path with only the client parameter, never a coupon.
     */
    public Unionpay UnionpayDebug(String oid) throws IOException, ApiError, JSONException {
        RequestParams params = new RequestParams();
        if (client != null) {
            params.put("client", client);
        }
        return new Unionpay(
                mApi.post(mApi.url(String.format("/v2/movie/order/%1$s/unionpay_debug", oid)), params));
    }
}

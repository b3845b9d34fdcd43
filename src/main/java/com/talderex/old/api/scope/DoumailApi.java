/*
 * Reads and manages doumail messages through the Api client: fetching one message or the inbox,
 * outbox and unread lists, marking messages read, deleting them, and sending new ones. Every path
 * is resolved with url(path, true). Single-message calls share /v2/doumail/{id} and differ only by
 * verb: get reads, put marks read, delete removes. Batch variants join ids into one
 * comma-terminated ids parameter. Null ids, and a null title, content or receiver on send, raise
 * IllegalArgumentException before any request is made.
 */
package com.talderex.old.api.scope;

import com.talderex.old.api.Api;
import com.talderex.old.api.ApiError;
import com.talderex.old.api.http.RequestParams;
import com.talderex.old.model.Doumail;
import com.talderex.old.model.DoumailList;

import java.io.IOException;

import org.json.JSONException;

public class DoumailApi {

    /**
     * Private here, so callers reach the client only through these methods.
     */
    private final Api api;

    public DoumailApi(Api api) {
        this.api = api;
    }

    public Doumail getDoumail(String id) throws ApiError, IOException, JSONException {
        // Defaults keepUnread to false, so the plain fetch sends keep-unread=false.
        return getDoumail(id, false);
    }

    public Doumail getDoumail(String id, boolean keepUnread) throws ApiError,
            JSONException, IOException {
        if (id == null) {
            throw new IllegalArgumentException("id can not be null");
        }
        String url = api.url(String.format("/v2/doumail/%1$s", id), true);
        RequestParams p = new RequestParams();
        // String.valueOf turns the flag into "true" or "false"; the parameter is sent on every
        // fetch, never omitted.
        p.put("keep-unread", String.valueOf(keepUnread));

        return new Doumail(api.get(url, p));
    }

    public DoumailList getInbox() throws IOException, ApiError, JSONException {
        String url = api.url("/v2/doumail/inbox", true);
        return new DoumailList(api.get(url));
    }

    public DoumailList getOutbox() throws IOException, ApiError, JSONException {
        String url = api.url("/v2/doumail/outbox", true);
        return new DoumailList(api.get(url));
    }

    public DoumailList getUnread() throws IOException, ApiError, JSONException {
        String url = api.url("/v2/doumail/inbox/unread", true);
        // Unread messages come from a sub-path of the inbox and parse into the same DoumailList
        // type as the full inbox.
        return new DoumailList(api.get(url));
    }

    /**
     * set a doumail as readed
     *
     * @param id
     *            doumail id
     * @return Doumail if ok
     * @throws ApiError
     * @throws JSONException
     * @throws IOException
     */
    public Doumail setRead(String id) throws ApiError, JSONException, IOException {
        if (id == null) {
            throw new IllegalArgumentException("id can not be null");
        }
        String url = api.url(String.format("/v2/doumail/%1$s", id), true);
        // Marking read is a put with no parameters to the same URL that getDoumail reads, and the
        // reply is parsed as a Doumail.
        return new Doumail(api.put(url, null));
    }

    /**
     * set several doumails as readed
     *
     * @param ids
     *            doumail ids
     * @return DoumailList
     * @throws ApiError
     * @throws JSONException
     * @throws IOException
     */
    public DoumailList setRead(String[] ids) throws ApiError, JSONException, IOException {
        if (ids == null) {
            throw new IllegalArgumentException("ids can not be null");
        }
        String url = api.url("/v2/doumail/read", true);
        // Each id is followed by a comma, the last one included: {"7","9"} becomes "7,9,", and an
        // empty array yields an empty string.
        StringBuilder temp = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            temp.append(ids[i]);
            temp.append(",");
        }
        RequestParams p = new RequestParams();
        p.put("ids", temp.toString());
        // The reply is parsed as a DoumailList, unlike the single-id overload which returns one
        // Doumail.
        return new DoumailList(api.put(url, p));
    }

    public void deleteDoumail(String id) throws ApiError, JSONException, IOException {
        if (id == null) {
            throw new IllegalArgumentException("id can not be null");
        }
        String url = api.url(String.format("/v2/doumail/%1$s", id), true);
        api.delete(url);
    }

    public void deleteDoumail(String[] ids) throws ApiError, JSONException, IOException {
        if (ids == null) {
            throw new IllegalArgumentException("ids can not be null");
        }
        String url = api.url("/v2/doumail/delete", true);
        // Uses the same comma-terminated joining as the batch setRead.
        StringBuilder temp = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            temp.append(ids[i]);
            temp.append(",");
        }
        RequestParams p = new RequestParams();
        p.put("ids", temp.toString());
        // Batch removal posts to /v2/doumail/delete instead of using the delete verb that the
        // single-id overload uses.
        api.post(url, p);
    }

    public void post(String title, String content, String receiverId) throws ApiError, IOException,
            JSONException {
        // Sends with no captcha fields, because the full overload leaves out each one that is
        // null.
        post(title, content, receiverId, null, null);
    }

    /**
     * Post a doumail
     *
     * @param title
     *            title of the doumail
     * @param content
     *            content of the doumail
     * @param receiverId
     *            receiver's id
     * @param captchaToken
     *            captcha token
     * @param captchaString
     *            word input by user
     * @throws ApiError
     * @throws JSONException
     * @throws IOException
     */
    public void post(String title, String content, String receiverId, String captchaToken,
            String captchaString) throws ApiError, JSONException, IOException {
        if (title == null || content == null || receiverId == null) {
            throw new IllegalArgumentException("title content receiverId can't be null");
        }
        RequestParams p = new RequestParams();
        p.put("title", title);
        p.put("content", content);
        p.put("receiver_id", receiverId);
        // Each captcha field is added on its own when non-null, so either one can be sent without
        // the other.
        if (captchaString != null) {
            p.put("captcha_string", captchaString);
        }
        if (captchaToken != null) {
            p.put("captcha_token", captchaToken);
        }
        String url = api.url("/v2/doumails", true);
        // The reply is discarded, so a failed send shows up only as a thrown exception.
        api.post(url, p);
    }
}

/*
 * Wraps the topic, comment, notification and read-later endpoints of the group service. Each
 * method builds a RequestParams and sends it through the shared Api, using GET for reads and POST
 * for changes. It then feeds the JSON reply to a model such as Topic, Topics, SingleTopic,
 * Comment, Comments, Notifications or ReadLater. Methods returning void still perform their POST
 * but discard the reply, so failure shows only through the declared exceptions. The Api reference
 * is the only state, so methods can be called in any order.
 */
package com.talderex.old.api.scope.group;

import com.talderex.old.api.Api;
import com.talderex.old.api.ApiError;
import com.talderex.old.api.http.RequestParams;
import com.talderex.old.model.group.Comment;
import com.talderex.old.model.group.Comments;
import com.talderex.old.model.group.Notifications;
import com.talderex.old.model.group.ReadLater;
import com.talderex.old.model.group.SingleTopic;
import com.talderex.old.model.group.Topic;
import com.talderex.old.model.group.Topics;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicApi {

    /**
     * Client used for every request, set once in the constructor.
     */
    private final Api mApi;

    public TopicApi(Api api) {
        mApi = api;
    }

    public Topic getTopic(String tid) throws ApiError, IOException, JSONException {
        return new Topic(mApi.get(mApi.url("/v2/group/topic/" + tid + "/")));
    }

    /**
     * Topic lists in this class page by offset, with start and count converted to decimal strings
     * before sending.
     */
    public Topics getParticipantTopics(int start, int count) throws ApiError, IOException, JSONException {
        RequestParams params = new RequestParams();
        params.put("start", Integer.toString(start));
        params.put("count", Integer.toString(count));
        return new Topics(mApi.get(mApi.url("/v2/group/my_replied_topics"), params));
    }

    public Topics getGroupTopics(String gid, int start, int count) throws ApiError, IOException, JSONException {
        RequestParams params = new RequestParams();
        params.put("start", Integer.toString(start));
        params.put("count", Integer.toString(count));
        return new Topics(mApi.get(mApi.url("/v2/group/" + gid + "/topics"), params));
    }

    public Topics getCreateTopics(int start, int count) throws ApiError, IOException, JSONException {
        RequestParams params = new RequestParams();
        params.put("start", Integer.toString(start));
        params.put("count", Integer.toString(count));
        return new Topics(mApi.get(mApi.url("/v2/group/my_topics"), params));
    }

    public Topics getUserTopics(int start, int count) throws ApiError, IOException, JSONException {
        RequestParams params = new RequestParams();
        params.put("start", Integer.toString(start));
        params.put("count", Integer.toString(count));
        return new Topics(mApi.get(mApi.url("/v2/group/user_topics"), params));
    }

    /**
     * No paging fields are sent, so the server decides how many hot topics come back.
     */
    public Topics getHotTopics() throws ApiError, IOException, JSONException {
        return new Topics(mApi.get(mApi.url("/v2/group/hot_topics")));
    }

    public Topics search(String s, int start, int count) throws ApiError, IOException, JSONException {
        RequestParams params = new RequestParams();
        params.put("q", s);
        params.put("start", Integer.toString(start));
        params.put("count", Integer.toString(count));
        // Passes false as the second argument to url, as the two comment listings below also do.
        return new Topics(mApi.get(mApi.url("/v2/group/topic_search", false), params));
    }

    public Topics getGuessTopics(int start, int count) throws ApiError, IOException, JSONException {
        RequestParams params = new RequestParams();
        params.put("start", Integer.toString(start));
        params.put("count", Integer.toString(count));
        return new Topics(mApi.get(mApi.url("/v2/group/guess_topics"), params));
    }

    /**
     * Creates a topic in group gid from title and content only; the overload below adds an
     * attachment.
     */
    public SingleTopic create(String gid, String title, String content) throws ApiError, IOException, JSONException {
        RequestParams params = new RequestParams();
        params.put("title", title);
        params.put("content", content);
        return new SingleTopic(mApi.post(mApi.url("/v2/group/" + gid + "/post"), params));
    }

    public SingleTopic create(String gid, String title, String content, InputStream stream) throws ApiError,
            IOException, JSONException {
        RequestParams params = new RequestParams();
        params.put("title", title);
        params.put("content", content);
        // The stream is stored under the file key next to title and content, in the same POST to
        // the group's post path.
        params.put("file", stream);
        return new SingleTopic(mApi.post(mApi.url("/v2/group/" + gid + "/post"), params));
    }

    /**
     * Edits go to the topic's own edit path and return the updated topic as a SingleTopic.
     */
    public SingleTopic update(String tid, String title, String content) throws ApiError, IOException, JSONException {
        RequestParams params = new RequestParams();
        params.put("title", title);
        params.put("content", content);
        return new SingleTopic(mApi.post(mApi.url("/v2/group/topic/" + tid + "/edit"), params));
    }

    /**
     * Sends only a reason; deleteAndForbid below sends the same field to the delete_and_ban_author
     * path instead.
     */
    public void deleteTopic(String tid, String reason) throws ApiError, IOException, JSONException {
        RequestParams params = new RequestParams();
        params.put("reason", reason);
        mApi.post(mApi.url("/v2/group/topic/" + tid + "/delete"), params);
    }

    public void deleteAndForbid(String tid, String reason) throws ApiError, IOException, JSONException {
        RequestParams params = new RequestParams();
        params.put("reason", reason);
        mApi.post(mApi.url("/v2/group/topic/" + tid + "/delete_and_ban_author"), params);
    }

    /**
     * refCommentID is sent as the comment_id field next to the content, and the POST reply is
     * parsed as a single Comment.
     */
    public Comment addComment(String tid, String content, String refCommentID) throws ApiError, IOException,
            JSONException {
        RequestParams params = new RequestParams();
        params.put("content", content);
        params.put("comment_id", refCommentID);
        JSONObject json = mApi.post(mApi.url("/v2/group/topic/" + tid + "/add_comment"), params);
        return new Comment(json);
    }

    public Comments getComments(String tid, int start, int count) throws ApiError, IOException, JSONException {
        RequestParams params = new RequestParams();
        params.put("start", Integer.toString(start));
        params.put("count", Integer.toString(count));
        return new Comments(mApi.get(mApi.url("/v2/group/topic/" + tid + "/comments", false), params));
    }

    /**
     * Same paging as getComments, but against the topic's op_comments path.
     */
    public Comments getOpComments(String tid, int start, int count) throws ApiError, IOException, JSONException {
        RequestParams params = new RequestParams();
        params.put("start", Integer.toString(start));
        params.put("count", Integer.toString(count));
        return new Comments(mApi.get(mApi.url("/v2/group/topic/" + tid + "/op_comments", false), params));
    }

    /**
     * The comment is identified by the comment_id field while the topic id stays in the path.
     */
    public void deleteComment(String tid, String cid, String reason) throws ApiError, IOException, JSONException {
        RequestParams params = new RequestParams();
        params.put("reason", reason);
        params.put("comment_id", cid);
        mApi.post(mApi.url("/v2/group/topic/" + tid + "/delete_comment"), params);
    }

    public Notifications getRefCommentNotifications() throws ApiError, IOException, JSONException {
        return new Notifications(mApi.get(mApi.url("/v2/group/notification/ref_comment")));
    }

    /**
     * optInt falls back to 0 when the reply has no count key or its value cannot be read as a
     * number, so a missing count reads the same as zero notifications.
     */
    public int getTopicNotifationsCount() throws ApiError, IOException, JSONException {
        JSONObject json = mApi.get(mApi.url("/v2/group/notification/get_topic_noti_count"));
        return json.optInt("count", 0);
    }

    public void clearTopicNoti(String tid) throws ApiError, IOException, JSONException {
        RequestParams params = new RequestParams();
        params.put("topic_id", tid);
        mApi.post(mApi.url("/v2/group/notification/clear_topic_noti"), params);
    }

    /**
     * A comma is appended after every id, so ["a", "b"] is sent as "a,b," and an empty list sends
     * an empty string.
     */
    public void clearRefCommentNotif(ArrayList<String> notis_ids) throws ApiError, IOException, JSONException {
        RequestParams params = new RequestParams();
        StringBuilder id_sb = new StringBuilder();
        for (String id : notis_ids) {
            id_sb.append(id).append(",");
        }
        params.put("noti_ids", id_sb.toString());
        mApi.post(mApi.url("/v2/group/notification/clear_ref_notis"), params);
    }

    /**
     * Reads the read-later list; addReadLater and deleteReadLater change it one topic id at a time
     * via the topic_id field.
     */
    public ReadLater getReadLater() throws ApiError, IOException, JSONException {
        return new ReadLater(mApi.get(mApi.url("/v2/group/get_read_later")));
    }

    public void addReadLater(String tid) throws ApiError, IOException, JSONException {
        RequestParams params = new RequestParams();
        params.put("topic_id", tid);
        mApi.post(mApi.url("/v2/group/add_read_later"), params);
    }

    public void deleteReadLater(String tid) throws ApiError, IOException, JSONException {
        RequestParams params = new RequestParams();
        params.put("topic_id", tid);
        mApi.post(mApi.url("/v2/group/delete_read_later"), params);
    }

}

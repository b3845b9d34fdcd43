package com.talderex.old.api.scope.shuo;

import com.talderex.old.api.ApiError;
import com.talderex.old.api.BaseApi;
import com.talderex.old.api.http.RequestParams;
import com.talderex.old.model.shuo.Comment;
import com.talderex.old.model.shuo.ExploreItem;
import com.talderex.old.model.shuo.Friendship;
import com.talderex.old.model.shuo.Status;
import com.talderex.old.model.shuo.StatusCompact;
import com.talderex.old.model.shuo.User;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说相关的API调用实现
 */
public class ShuoApi {

    /**
     * Every request goes through this object. Responses are handed to the JSONObject or JSONArray
     * constructors, so a body of the other shape fails with JSONException.
     */
    public final BaseApi mApi;

    public ShuoApi(BaseApi api) {
        mApi = api;
    }

    /**
     * 发送一条说
     * 
     * @param text 说的文本内容
     * @param attach 可选，说的附加内容
     * @param objectKind 可选，属于特定object kind的说
     * @param actionProps 可选，和特定外部资源相关联的说的附加内容
     * @return 新创建的说
     * @throws IOException 由于I/O错误导致的失败
     * @throws ApiError API错误导致的失败
     * @throws JSONException json解析错误导致的失败
     * @throws IllegalArgumentException 缺少必要的参数text
     */
    public Status postStatus(String text, String attach, String objectKind, String actionProps)
            throws IOException, ApiError, JSONException {
        // Only null is rejected, so an empty text is still posted.
        if (text == null) {
            throw new IllegalArgumentException("text can't be null");
        }

        RequestParams params = new RequestParams();
        params.put("text", text);
        // Each optional field is omitted when null, but an empty string is still sent.
        if (attach != null) {
            params.put("attachments", attach);
        }
        if (objectKind != null) {
            params.put("object_kind", objectKind);
        }
        if (actionProps != null) {
            params.put("action_props", actionProps);
        }

        return new Status(new JSONObject((String) mApi.post(mApi.url("/shuo/v2/statuses", true), params)));
    }

    /**
     * 发送一条说
     * 
     * @param text 说的文本内容
     * @param image 可选，附带的照片内容
     * @param recTitle 可选，推荐的标题
     * @param recUrl 可选，推荐的链接地址
     * @param recDesc 可选，推荐的简介
     * @param recImage 可选，推荐的图片地址
     * @return 新创建的说
     * @throws IOException 由于I/O错误导致的失败
     * @throws ApiError API错误导致的失败
     * @throws JSONException json解析错误导致的失败
     * @throws IllegalArgumentException 缺少必要的参数text
     */
    public Status postStatus(String text, File image, String recTitle, String recUrl, String recDesc,
            String recImage) throws IOException, ApiError, JSONException {
        // This uses the same endpoint as the other overload. Here the rec_* fields take the place
        // of attachments, object_kind and action_props, and a file may be added under "image".
        if (text == null) {
            throw new IllegalArgumentException("text can't be null");
        }

        RequestParams params = new RequestParams();
        params.put("text", text);
        if (image != null) {
            params.put("image", image);
        }
        if (recTitle != null) {
            params.put("rec_title", recTitle);
        }
        if (recUrl != null) {
            params.put("rec_url", recUrl);
        }
        if (recDesc != null) {
            params.put("rec_desc", recDesc);
        }
        if (recImage != null) {
            params.put("rec_image", recImage);
        }

        return new Status(new JSONObject((String) mApi.post(mApi.url("/shuo/v2/statuses", true), params)));
    }

    /**
     * 对一条说发布评论
     * 
     * @param id 说的id
     * @param text 评论内容
     * @return 新发布的评论
     * @throws ApiError API错误导致的失败
     * @throws JSONException json解析错误导致的失败
     * @throws IOException 由于I/O错误导致的失败
     * @throws IllegalArgumentException id或text为null
     */
    public Comment postComment(String id, String text) throws ApiError, JSONException, IOException {
        // Both checks run before anything is built, so a failed check sends no request.
        if (id == null) {
            throw new IllegalArgumentException("id can't be null");
        }
        if (text == null) {
            throw new IllegalArgumentException("text can't be null");
        }

        // The status id goes into the path, and only the comment text is in the body.
        RequestParams params = new RequestParams();
        params.put("text", text);

        return new Comment(new JSONObject((String) mApi.post(
                mApi.url(String.format("/shuo/v2/statuses/%1$s/comments", id), true), params)));
    }

    /**
     * 取得指定用户的信息
     * 
     * @param userId 指定的用户id
     * @return 用户信息
     * @throws ApiError API错误导致的失败
     * @throws JSONException json解析错误导致的失败
     * @throws IOException 由于I/O错误导致的失败
     * @throws IllegalArgumentException userId为null
     */
    public User getUser(String userId) throws ApiError, JSONException, IOException {
        if (userId == null) {
            throw new IllegalArgumentException("userId can't be null");
        }

        // No query parameters are sent; the single-argument get is used.
        return new User(new JSONObject((String) mApi.get(
                mApi.url(String.format("/shuo/v2/users/%1$s", userId), true))));
    }

    /**
     * 获得指定用户的简介
     * 
     * @param userId 指定用户的id
     * @return 用户的简介
     * @throws ApiError API错误导致的失败
     * @throws JSONException json解析错误导致的失败
     * @throws IOException 由于I/O错误导致的失败
     * @throws IllegalArgumentException userId为null
     */
    public String getUserIntro(String userId) throws ApiError, JSONException, IOException {
        if (userId == null) {
            throw new IllegalArgumentException("userId can't be null");
        }

        JSONObject json = new JSONObject((String) mApi.get(
                mApi.url(String.format("/shuo/v2/users/%1$s/description", userId), true)));
        // Returns null, rather than an empty string, when the response has no description key.
        return json.optString("description", null);
    }

    /**
     * 得到当前用户的首页的timeline。
     * 
     * @param sinceId 可选，若指定此参数，则返回ID比since_id大的说（比since_id晚的说）
     * @param untilId 可选，若指定此参数，则返回ID比until_id小的说（比until_id早的说）
     * @param count 可选，表示一次返回的条数
     * @param start 可选，表示一次查询偏移量
     * @return 多条status构成的list
     * @throws ApiError API错误导致的失败
     * @throws JSONException json解析错误导致的失败
     * @throws IOException 由于I/O错误导致的失败
     */
    public List<Status> getHomeTimeLine(long sinceId, long untilId, int count, int start)
            throws ApiError, JSONException, IOException {
        RequestParams params = new RequestParams();
        // Paging values of 0 or less are treated as unset and left out, e.g. (0, 0, 20, 0) sends
        // only count=20.
        if (sinceId > 0) {
            params.put("since_id", String.valueOf(sinceId));
        }
        if (untilId > 0) {
            params.put("until_id", String.valueOf(untilId));
        }
        if (count > 0) {
            params.put("count", String.valueOf(count));
        }
        if (start > 0) {
            params.put("start", String.valueOf(start));
        }

        JSONArray json = new JSONArray((String) mApi.get(mApi.url("/shuo/v2/statuses/home_timeline", true),
                params));
        // The list is presized to the array length. An empty array yields an empty list, never
        // null.
        List<Status> list = new ArrayList<Status>(json.length());
        for (int i = 0; i < json.length(); i++) {
            // optJSONObject gives null for an element that is not a JSON object, and that null is
            // passed to the Status constructor unchanged.
            list.add(new Status(json.optJSONObject(i)));
        }

        return list;
    }

    /**
     * 得到不同用户上的timeline。
     * 
     * @param user 可选，用户的id
     * @param sinceId 可选，若指定此参数，则返回ID比since_id大的说（比since_id晚的说）
     * @param untilId 可选，若指定此参数，则返回ID比until_id小的说（比until_id早的说）
     * @param count 可选，表示一次返回的条数
     * @param start 可选，表示一次查询偏移量
     * @return 多条status构成的list
     * @throws ApiError API错误导致的失败
     * @throws JSONException json解析错误导致的失败
     * @throws IOException 由于I/O错误导致的失败
     */
    public List<Status> getUserTimeLine(String user, long sinceId, long untilId, int count, int start)
            throws ApiError, JSONException, IOException {
        // url is assigned on exactly one branch, so it is always set before the request.
        final String url;
        // A null user selects the path without a user segment.
        if (user != null) {
            url = mApi.url(String.format("/shuo/v2/statuses/user_timeline/%1$s", user), true);
        } else {
            url = mApi.url("/shuo/v2/statuses/user_timeline", true);
        }

        RequestParams params = new RequestParams();
        // Same rule as the home timeline: only positive values are sent.
        if (sinceId > 0) {
            params.put("since_id", String.valueOf(sinceId));
        }
        if (untilId > 0) {
            params.put("until_id", String.valueOf(untilId));
        }
        if (count > 0) {
            params.put("count", String.valueOf(count));
        }
        if (start > 0) {
            params.put("start", String.valueOf(start));
        }

        JSONArray json = new JSONArray((String) mApi.get(url, params));
        List<Status> list = new ArrayList<Status>(json.length());
        for (int i = 0; i < json.length(); i++) {
            list.add(new Status(json.optJSONObject(i)));
        }

        return list;
    }

    /**
     * 获得符合topic搜索条件的timeline。
     * 
     * @param topic 话题
     * @param sinceId 可选，若指定此参数，则返回ID比since_id大的说（比since_id晚的说）
     * @param untilId 可选，若指定此参数，则返回ID比until_id小的说（比until_id早的说）
     * @param count 可选，表示一次返回的条数
     * @param start 可选，表示一次查询偏移量
     * @return 多条status构成的list
     * @throws IOException 由于I/O错误导致的失败
     * @throws ApiError API错误导致的失败
     * @throws JSONException json解析错误导致的失败
     * @throws IllegalArgumentException topic为null
     */
    public List<Status> getTopicTimeLine(String topic, long sinceId, long untilId, int count, int start)
            throws IOException, ApiError, JSONException {

        if (topic == null) {
            throw new IllegalArgumentException("topic can't be null");
        }

        // The topic goes in as q as given; RequestParams encodes it once.
        RequestParams params = new RequestParams();
        params.put("q", topic);
        if (sinceId > 0) {
            params.put("since_id", String.valueOf(sinceId));
        }
        if (untilId > 0) {
            params.put("until_id", String.valueOf(untilId));
        }
        if (count > 0) {
            params.put("count", String.valueOf(count));
        }
        if (start > 0) {
            params.put("start", String.valueOf(start));
        }

        // The path ends with a slash, and the topic travels only as the q parameter.
        JSONArray json = new JSONArray((String) mApi.get(mApi.url("/shuo/v2/topics/", true), params));
        List<Status> list = new ArrayList<Status>(json.length());
        for (int i = 0; i < json.length(); i++) {
            list.add(new Status(json.optJSONObject(i)));
        }
        return list;
    }

    /**
     * 取得一条指定的说
     * 
     * @param statusId 指定的说的id
     * @return 说的信息
     * @throws ApiError API错误导致的失败
     * @throws JSONException json解析错误导致的失败
     * @throws IOException 由于I/O错误导致的失败
     */
    public Status getStatus(long statusId) throws ApiError, JSONException, IOException {
        // %1$s on a long prints plain decimal, e.g. 123 gives "/shuo/v2/statuses/123". No range
        // check is made on statusId here.
        return new Status(new JSONObject(
                (String) mApi.get(mApi.url(String.format("/shuo/v2/statuses/%1$s", statusId), true))));
    }

    /**
     * 获取一条说的精简信息
     * 
     * @param statusId 说的id
     * @param likeCount 可选，返回的数量
     * @return 说的信息
     * @throws ApiError API错误导致的失败
     * @throws JSONException json解析错误导致的失败
     * @throws IOException 由于I/O错误导致的失败
     */
    public StatusCompact getStatusCompact(long statusId, int likeCount) throws ApiError,
            JSONException, IOException {
        RequestParams params = new RequestParams();
        // String.valueOf(true) is "true", so pack=true is always sent. Together with count, this
        // distinguishes the request from getStatus on the same path.
        params.put("pack", String.valueOf(true));
        // likeCount is sent under the name count, and only when positive.
        if (likeCount > 0) {
            params.put("count", String.valueOf(likeCount));
        }

        return new StatusCompact(new JSONObject((String) mApi.get(
                mApi.url(String.format("/shuo/v2/statuses/%1$s", statusId), true), params)));
    }

    /**
     * 删除一条指定的说
     * 
     * @param statusId 指定的说的id
     * @throws ApiError API错误导致的失败
     * @throws JSONException json解析错误导致的失败
     * @throws IOException 由于I/O错误导致的失败
     */
    public void deleteStatus(long statusId) throws ApiError, JSONException, IOException {
        // The response is discarded, so failures show only as exceptions from delete.
        mApi.delete(mApi.url(String.format("/shuo/v2/statuses/%1$s", statusId), true));
    }

    /**
     * 得到某条状态下的评论列表
     * 
     * @param statusId 状态的id
     * @param count 可选，返回的数量
     * @param start 可选，偏移量
     * @return 评论列表
     * @throws ApiError API错误导致的失败
     * @throws JSONException json解析错误导致的失败
     * @throws IOException 由于I/O错误导致的失败
     * @throws IllegalArgumentException statusId < 1
     */
    public List<Comment> getStatusComments(long statusId, int count, int start)
            throws ApiError, JSONException, IOException {
        // Ids below 1 are rejected before any request is made, so 0 never reaches the server here.
        if (statusId < 1) {
            throw new IllegalArgumentException("statusId must >= 1");
        }

        RequestParams params = new RequestParams();
        // count and start follow the same positive-only rule as the timelines.
        if (count > 0) {
            params.put("count", String.valueOf(count));
        }
        if (start > 0) {
            params.put("start", String.valueOf(start));
        }

        JSONArray json = new JSONArray((String) mApi.get(
                mApi.url(String.format("/shuo/v2/statuses/%1$s/comments", statusId), true), params));
        List<Comment> list = new ArrayList<Comment>(json.length());
        for (int i = 0; i < json.length(); i++) {
            list.add(new Comment(json.optJSONObject(i)));
        }

        return list;
    }

    /**
     * 获取某个评论。
     * 
     * @param commentId 评论的id
     * @return 此评论
     * @throws ApiError API错误导致的失败
     * @throws JSONException json解析错误导致的失败
     * @throws IOException 由于I/O错误导致的失败
     * @throws IllegalArgumentException commentId < 1
     */
    public Comment getComment(long commentId) throws ApiError, JSONException, IOException {
        // Same lower bound as the status checks; 0 and negative ids throw.
        if (commentId < 1) {
            throw new IllegalArgumentException("commentId is wrong");
        }

        return new Comment(new JSONObject((String) mApi.get(
                mApi.url(String.format("/shuo/v2/statuses/comment/%1$s", commentId), true))));
    }

    /**
     * 删除一个指定的评论
     * 
     * @param commentId 指定评论的id
     * @throws ApiError API错误导致的失败
     * @throws JSONException json解析错误导致的失败
     * @throws IOException 由于I/O错误导致的失败
     * @throws IllegalArgumentException commentId < 1
     */
    public void deleteComment(long commentId) throws ApiError, JSONException, IOException {

        // The check runs before the DELETE, so an invalid id deletes nothing.
        if (commentId < 1) {
            throw new IllegalArgumentException("commentId is wrong");
        }

        mApi.delete(mApi.url(String.format("/shuo/v2/statuses/comment/%1$s", commentId), true));
    }

    /**
     * 转发一条User的Status
     * 
     * @param statusId 转发的Status的id
     * @return 转发后创建出来的新的Statue
     * @throws ApiError API错误导致的失败
     * @throws JSONException json解析错误导致的失败
     * @throws IOException 由于I/O错误导致的失败
     * @throws IllegalArgumentException statusId < 1
     */
    public Status reshare(long statusId) throws ApiError, JSONException, IOException {
        if (statusId < 1) {
            throw new IllegalArgumentException("statusId is wrong");
        }

        // No parameters are sent. null is passed in place of a RequestParams object, as in like
        // and block.
        return new Status(new JSONObject((String) mApi.post(
                mApi.url(String.format("/shuo/v2/statuses/%1$s/reshare", statusId), true), null)));
    }

    /**
     * 取得指定status相关的全部转发
     * 
     * @param statusId 指定的status的id
     * @param count 可选，取多少个转发过这条说的用户的信息
     * @param start 可选，偏移量
     * @return 转发过这条说的用户列表
     * @throws ApiError API错误导致的失败
     * @throws JSONException json解析错误导致的失败
     * @throws IOException 由于I/O错误导致的失败
     * @throws IllegalArgumentException statusId < 1
     */
    public List<User> getReshareUsers(long statusId, int count, int start) throws ApiError,
            JSONException, IOException {
        if (statusId < 1) {
            throw new IllegalArgumentException("statusId is wrong");
        }

        RequestParams params = new RequestParams();
        if (count > 0) {
            params.put("count", String.valueOf(count));
        }
        if (start > 0) {
            params.put("start", String.valueOf(start));
        }

        // This reads with GET the same path that reshare POSTs to.
        JSONArray json = new JSONArray((String) mApi.get(
                mApi.url(String.format("/shuo/v2/statuses/%1$s/reshare", statusId), true), params));
        List<User> list = new ArrayList<User>(json.length());
        for (int i = 0; i < json.length(); i++) {
            list.add(new User(json.optJSONObject(i)));
        }

        return list;
    }

    /**
     * 喜欢一条User的Status
     * 
     * @param statusId 喜欢的Status的id
     * @return 喜欢后返回的Status
     * @throws ApiError API错误导致的失败
     * @throws JSONException json解析错误导致的失败
     * @throws IOException 由于I/O错误导致的失败
     * @throws IllegalArgumentException statusId < 1
     */
    public Status like(long statusId) throws ApiError, JSONException, IOException {
        if (statusId < 1) {
            throw new IllegalArgumentException("statusId is wrong");
        }

        return new Status(new JSONObject((String) mApi.post(
                mApi.url(String.format("/shuo/v2/statuses/%1$s/like", statusId), true), null)));
    }

    /**
     * 取消“喜欢”一条User的Status
     * 
     * @param statusId 取消喜欢的Status的id
     * @return 取消喜欢后返回的Status
     * @throws ApiError API错误导致的失败
     * @throws JSONException json解析错误导致的失败
     * @throws IOException 由于I/O错误导致的失败
     * @throws IllegalArgumentException statusId < 1
     */
    public Status unlike(long statusId) throws ApiError, JSONException, IOException {
        if (statusId < 1) {
            throw new IllegalArgumentException("statusId is wrong");
        }

        // Undoing a like is a DELETE on the same path that like POSTs to, and its response is read
        // as a Status.
        return new Status(new JSONObject((String) mApi.delete(mApi.url(String.format("/shuo/v2/statuses/%1$s/like", statusId), true))));
    }

    /**
     * 取得指定status相关的全部喜欢
     * 
     * @param statusId 指定的status的id
     * @param count 可选，取多少个喜欢过这条说的用户的信息
     * @param start 可选，偏移量
     * @return 喜欢过这条说的用户列表
     * @throws ApiError API错误导致的失败
     * @throws JSONException json解析错误导致的失败
     * @throws IOException 由于I/O错误导致的失败
     * @throws IllegalArgumentException statusId < 1
     */
    public List<User> getLikeUsers(long statusId, int count, int start) throws ApiError,
            JSONException, IOException {
        if (statusId < 1) {
            throw new IllegalArgumentException("statusId is wrong");
        }

        RequestParams params = new RequestParams();
        if (count > 0) {
            params.put("count", String.valueOf(count));
        }
        if (start > 0) {
            params.put("start", String.valueOf(start));
        }

        JSONArray json = new JSONArray((String) mApi.get(
                mApi.url(String.format("/shuo/v2/statuses/%1$s/like", statusId), true), params));
        List<User> list = new ArrayList<User>(json.length());
        for (int i = 0; i < json.length(); i++) {
            list.add(new User(json.optJSONObject(i)));
        }

        return list;
    }

    /**
     * 获得一个用户正在follow的用户列表
     * 
     * @param userId 指定用户的id
     * @param count 可选，返回的数量
     * @param start 可选，偏移量
     * @param tag 用户的标记
     * @return 这个用户正在follow的用户列表
     * @throws ApiError API错误导致的失败
     * @throws JSONException json解析错误导致的失败
     * @throws IOException 由于I/O错误导致的失败
     * @throws IllegalArgumentException userId为null
     */
    public List<User> getFollowing(String userId, int count, int start, int tag)
            throws ApiError, JSONException, IOException {
        // Only null is checked. An empty id still builds a path with an empty segment, e.g.
        // "/shuo/v2/users//following".
        if (userId == null) {
            throw new IllegalArgumentException("userId can't be null");
        }

        RequestParams params = new RequestParams();
        if (count > 0) {
            params.put("count", String.valueOf(count));
        }
        if (start > 0) {
            params.put("start", String.valueOf(start));
        }
        // tag, like count and start, is sent only when positive, so a tag of 0 or below can never
        // be sent.
        if (tag > 0) {
            params.put("tag", String.valueOf(tag));
        }

        JSONArray json = new JSONArray((String) mApi.get(
                mApi.url(String.format("/shuo/v2/users/%1$s/following", userId), true), params));
        List<User> list = new ArrayList<User>(json.length());
        for (int i = 0; i < json.length(); i++) {
            list.add(new User(json.optJSONObject(i)));
        }

        return list;
    }

    /**
     * 得到这个指定用户的全部follower
     * 
     * @param userId 指定用户的id
     * @param count 可选，返回的数量
     * @param start 可选，偏移量
     * @return 这个用户的全部follower
     * @throws ApiError API错误导致的失败
     * @throws JSONException json解析错误导致的失败
     * @throws IOException 由于I/O错误导致的失败
     * @throws IllegalArgumentException userId为null
     */
    public List<User> getFollowers(String userId, int count, int start)
            throws ApiError, JSONException, IOException {
        // Same null check and paging rules as getFollowing, but with no tag.
        if (userId == null) {
            throw new IllegalArgumentException("userId can't be null");
        }

        RequestParams params = new RequestParams();
        if (count > 0) {
            params.put("count", String.valueOf(count));
        }
        if (start > 0) {
            params.put("start", String.valueOf(start));
        }

        JSONArray json = new JSONArray((String) mApi.get(
                mApi.url(String.format("/shuo/v2/users/%1$s/followers", userId), true), params));
        List<User> list = new ArrayList<User>(json.length());
        for (int i = 0; i < json.length(); i++) {
            list.add(new User(json.optJSONObject(i)));
        }

        return list;
    }

    /**
     * 得到这个指定用户互相关注的用户
     * 
     * @param userId 指定的用户的id
     * @param count 可选，返回的数量
     * @param start 可选，偏移量
     * @return 互相关注的用户列表
     * @throws ApiError API错误导致的失败
     * @throws JSONException json解析错误导致的失败
     * @throws IOException 由于I/O错误导致的失败
     * @throws IllegalArgumentException userId为null
     */
    public List<User> getFollowInCommon(String userId, int count, int start)
            throws ApiError, JSONException, IOException {
        if (userId == null) {
            throw new IllegalArgumentException("userId can't be null");
        }

        RequestParams params = new RequestParams();
        if (count > 0) {
            params.put("count", String.valueOf(count));
        }
        if (start > 0) {
            params.put("start", String.valueOf(start));
        }

        JSONArray json = new JSONArray((String) mApi.get(
                mApi.url(String.format("/shuo/v2/users/%1$s/follow_in_common", userId), true),
                params));
        List<User> list = new ArrayList<User>(json.length());
        for (int i = 0; i < json.length(); i++) {
            list.add(new User(json.optJSONObject(i)));
        }

        return list;
    }

    /**
     * 得到这个指定用户正在关注的，该用户的关注人
     * 
     * @param userId 指定用户的id
     * @param count 可选，返回的数量
     * @param start 可选，偏移量
     * @return 该指定用户正在关注的，该用户的关注人
     * @throws ApiError API错误导致的失败
     * @throws JSONException json解析错误导致的失败
     * @throws IOException 由于I/O错误导致的失败
     * @throws IllegalArgumentException userId为null
     */
    public List<User> getFollowingFollowersOf(String userId, int count, int start)
            throws ApiError, JSONException, IOException {
        if (userId == null) {
            throw new IllegalArgumentException("userId can't be null");
        }

        RequestParams params = new RequestParams();
        if (count > 0) {
            params.put("count", String.valueOf(count));
        }
        if (start > 0) {
            params.put("start", String.valueOf(start));
        }

        JSONArray json = new JSONArray((String) mApi.get(
                mApi.url(String.format("/shuo/v2/users/%1$s/following_followers_of", userId), true), params));
        List<User> list = new ArrayList<User>(json.length());
        for (int i = 0; i < json.length(); i++) {
            list.add(new User(json.optJSONObject(i)));
        }

        return list;
    }

    /**
     * 搜索用户
     * 
     * @param search 要搜索的字符串
     * @param count 可选，返回的数量
     * @param start 可选，偏移量
     * @return 所有和主搜索字符串相关的用户信息
     * @throws ApiError API错误导致的失败
     * @throws JSONException json解析错误导致的失败
     * @throws IOException 由于I/O错误导致的失败
     * @throws IllegalArgumentException search为null
     */
    public List<User> searchUsers(String search, int count, int start) throws ApiError,
            JSONException, IOException {

        // Only null is rejected. The search text goes as q, with count and start, through params.
        if (search == null) {
            throw new IllegalArgumentException("search can't be null");
        }

        RequestParams params = new RequestParams();
        params.put("q", search);
        if (count > 0) {
            params.put("count", String.valueOf(count));
        }
        if (start > 0) {
            params.put("start", String.valueOf(start));
        }

        JSONArray json = new JSONArray((String) mApi.get(mApi.url("/shuo/v2/users/search/", true), params));
        List<User> list = new ArrayList<User>(json.length());
        for (int i = 0; i < json.length(); i++) {
            list.add(new User(json.optJSONObject(i)));
        }
        return list;
    }


    /**
     * 屏蔽某用户
     * 
     * @param userId 要屏蔽的用户的id
     * @return 屏蔽是否成功
     * @throws ApiError API错误导致的失败
     * @throws JSONException json解析错误导致的失败
     * @throws IOException 由于I/O错误导致的失败
     * @throws IllegalArgumentException userId为null
     */
    public boolean block(String userId) throws ApiError, JSONException, IOException {
        if (userId == null) {
            throw new IllegalArgumentException("userId can't be null");
        }

        JSONObject json = new JSONObject(
                (String) mApi.post(mApi.url(String.format("/shuo/v2/users/%1$s/block", userId), true), null));

        // Returns true only when r equals 1. A missing or non-numeric r reads as 0 and gives
        // false.
        if (json.optInt("r", 0) == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 关注某用户
     * 
     * @param userId 要关注的用户的uid
     * @return 被关注的用户的信息
     * @throws ApiError API错误导致的失败
     * @throws JSONException json解析错误导致的失败
     * @throws IOException 由于I/O错误导致的失败
     * @throws IllegalArgumentException userId为null
     */
    public User follow(String userId) throws ApiError, JSONException, IOException {
        if (userId == null) {
            throw new IllegalArgumentException("userId can't be null");
        }

        RequestParams params = new RequestParams();
        // Unlike block, the target user goes in the body as user_id, not in the path.
        params.put("user_id", userId);

        return new User(new JSONObject(
                (String) mApi.post(mApi.url("/shuo/v2/friendships/create", true), params)));
    }

    /**
     * 取消关注某用户
     * 
     * @param userId 要取消关注的用户的uid
     * @return 取消关注的用户的信息
     * @throws ApiError API错误导致的失败
     * @throws JSONException json解析错误导致的失败
     * @throws IOException 由于I/O错误导致的失败
     * @throws IllegalArgumentException userId为null
     */
    public User unfollow(String userId) throws ApiError, JSONException, IOException {
        if (userId == null) {
            throw new IllegalArgumentException("userId can't be null");
        }

        RequestParams params = new RequestParams();
        // Mirrors follow but uses the destroy endpoint. The response is again read as a User.
        params.put("user_id", userId);

        return new User(new JSONObject(
                (String) mApi.post(mApi.url("/shuo/v2/friendships/destroy", true), params)));
    }

    /**
     * 取得成员之间关系的详细情况
     * 
     * @param sourceId 可选，源用户ID
     * @param targetId 目标用户ID
     * @return 两个用户之间的关系的详细情况
     * @throws ApiError API错误导致的失败
     * @throws JSONException json解析错误导致的失败
     * @throws IOException 由于I/O错误导致的失败
     * @throws IllegalArgumentException targetId为null
     */
    public Friendship showFriendship(String sourceId, String targetId)
            throws ApiError, JSONException, IOException {
        if (targetId == null) {
            throw new IllegalArgumentException("targetId can't be null");
        }

        RequestParams params = new RequestParams();
        // target_id is always sent; source_id is sent only when given.
        params.put("target_id", targetId);
        if (sourceId != null) {
            params.put("source_id", sourceId);
        }

        return new Friendship(new JSONObject(
                (String) mApi.get(mApi.url("/shuo/v2/friendships/show", true), params)));
    }

    /**
     * 修改用户的设置
     * 
     * @param uid 可选用户的uid
     * @param name 可选用户名
     * @param desc 可选用户简介
     * @param image 可选用户头像文件
     * @return 更改用户后的用户
     * @throws ApiError API错误导致的失败
     * @throws JSONException json解析错误导致的失败
     * @throws IOException 由于I/O错误导致的失败
     */
    public User updateProfile(String uid, String name, String desc, File image)
            throws IOException, ApiError, JSONException {
        // Every field is optional. With all four null, the POST carries no parameters.
        RequestParams params = new RequestParams();
        if (uid != null) {
            params.put("uid", uid);
        }
        if (name != null) {
            params.put("name", name);
        }
        if (desc != null) {
            params.put("desc", desc);
        }
        if (image != null) {
            // The file goes under the key "image", the same key postStatus uses.
            params.put("image", image);
        }

        return new User(new JSONObject((String) mApi.post(mApi.url("/shuo/in/profile", true), params)));
    }

    /**
     * 得到explore列表
     * 
     * @return explore列表
     * @throws ApiError API错误导致的失败
     * @throws JSONException json解析错误导致的失败
     * @throws IOException 由于I/O错误导致的失败
     */
    public List<ExploreItem> getExplores() throws ApiError, JSONException, IOException {
        // Built with the one-argument url() and fetched without parameters, unlike every other
        // call in this class.
        JSONArray json = new JSONArray((String) mApi.get(mApi.url("/shuo/in/explores")));

        List<ExploreItem> items = new ArrayList<ExploreItem>(json.length());
        for (int i = 0; i < json.length(); i++) {
            items.add(new ExploreItem(json.optJSONObject(i)));
        }

        return items;
    }
}

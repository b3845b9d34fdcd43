/*
 * Collects the fields of a request and builds its body: text fields alone become a url-encoded
 * form, and any file or stream switches the whole body to multipart. The parent keeps the text
 * fields in urlParams. This class keeps its own ordered maps of files and streams, in the order
 * put was called.
 */
package com.talderex.old.api.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * The parameters of one request: text fields, and files or streams to upload. It extends loopj's
 * RequestParams so that the sharing library can hand it to AsyncHttpClient as well.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {

    /**
     * Insertion-ordered, so parts go out in the order they were put; a repeated key replaces the
     * earlier value but keeps its place.
     */
    private final Map<String, File> files = new LinkedHashMap<String, File>();
    private final Map<String, InputStream> streams = new LinkedHashMap<String, InputStream>();

    public RequestParams() {
        super();
    }

    @Override
    public void put(String key, File file) throws FileNotFoundException {
        // If the parent throws FileNotFoundException, the file is never recorded and is left out
        // of the body.
        super.put(key, file);
        files.put(key, file);
    }

    @Override
    public void put(String key, InputStream stream) {
        super.put(key, stream);
        // A null key or stream is kept out of the map, so it never becomes a multipart part.
        if (key != null && stream != null) {
            streams.put(key, stream);
        }
    }

    /** The text fields as "k1=v1&k2=v2", form-encoded in UTF-8. */
    @Override
    public String getParamString() {
        return super.getParamString();
    }

    /** The text fields sorted by key as "k1=v1k2=v2", not encoded. */
    public String getSortString() {
        StringBuilder sb = new StringBuilder();
        // TreeMap orders keys by string comparison, e.g. b=2 and a=1 give a=1b=2.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(urlParams).entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    /** A url-encoded form for text only, multipart/form-data when a file or a stream is in it. */
    public HttpEntity getEntity() {
        if (files.isEmpty() && streams.isEmpty()) {
            return new UrlEncodedFormEntity(getParamsList(), Consts.UTF_8);
        }
        MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(Consts.UTF_8);
        ContentType text = ContentType.create("text/plain", Consts.UTF_8);
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            builder.addTextBody(entry.getKey(), entry.getValue(), text);
        }
        for (Map.Entry<String, File> entry : files.entrySet()) {
            builder.addBinaryBody(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, InputStream> entry : streams.entrySet()) {
            // Each stream part uses its key as the file name and the generic binary type; files
            // get no explicit type.
            builder.addBinaryBody(entry.getKey(), entry.getValue(), ContentType.DEFAULT_BINARY,
                    entry.getKey());
        }
        return builder.build();
    }
}

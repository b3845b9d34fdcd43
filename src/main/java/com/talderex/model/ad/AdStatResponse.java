/*
 * Gson target of the stat reply; only the exposed int is read, and a reply without that key leaves
 * response at 0.
 */
package com.talderex.model.ad;

import com.google.gson.annotations.Expose;

/**
 * The ad server's answer to a stat report: response 0 means accepted.
 */
public class AdStatResponse {
    @Expose
    public int response;
}

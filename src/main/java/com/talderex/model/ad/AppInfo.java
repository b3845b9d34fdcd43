/*
 * Gson target nested in each ad's appInfo; only these three exposed fields are read, matched by
 * their exact names.
 */
package com.talderex.model.ad;

import com.google.gson.annotations.Expose;

/**
 * The app a promote ad advertises.
 */
public class AppInfo {
    @Expose
    public int forcePromte;
    @Expose
    public String pkgName;
    @Expose
    public String slogan;
}

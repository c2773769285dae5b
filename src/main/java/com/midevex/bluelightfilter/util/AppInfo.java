/*
 * A plain mutable holder of three strings, each null until its setter runs. One instance is filled
 * per list entry and is read back later through the getters.
 */
package com.midevex.bluelightfilter.util;

/**
 * One promoted app from the app list that MainActivity.AppListLoader downloads: its name, its link
 * and the address of its icon.
 */
public class AppInfo {
    private String appName, appUrl, imgUrl;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}

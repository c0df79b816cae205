/*
 * Reads the app's package name, version name and version code once, at construction, from the
 * PackageManager, and keeps them for the getters. If the package lookup fails, versionText stays
 * null and versionCode stays 0.
 */
package com.sdk.plugins;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class MystiquePackage {
    private String packageName;
    private String versionText;
    private int versionCode;

    public MystiquePackage(Application app) {
        packageName = app.getPackageName();
        PackageManager pm = app.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, 16384);
            versionText = pi.versionName;
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionText() {
        return versionText;
    }

    public int getVersionCode() {
        return versionCode;
    }
}

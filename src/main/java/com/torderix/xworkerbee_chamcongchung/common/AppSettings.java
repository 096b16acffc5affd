/*
 * Keeps the logged-in user's id, company name and user name in the private "app_settings"
 * preferences through one shared instance. Every call looks the file up again through
 * XepApplication.context, so that context must be set before the first call. A getter returns null
 * for a key that was never set, and logout empties the whole file.
 */
package com.torderix.xworkerbee_chamcongchung.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.torderix.xworkerbee_chamcongchung.XepApplication;

/**
 * The logged-in user, kept in SharedPreferences. Written in Java so that callers may read
 * userId both as a property and through getUserId().
 */
public final class AppSettings {
    private static final AppSettings INSTANCE = new AppSettings();

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences() {
        return XepApplication.context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public String getUserId() {
        return preferences().getString("userId", null);
    }

    public void setUserId(String userId) {
        // apply changes the in-memory value at once and writes to disk later, so a getUserId right
        // after already sees the new id.
        preferences().edit().putString("userId", userId).apply();
    }

    public String getCompanyName() {
        return preferences().getString("companyName", null);
    }

    public void setCompanyName(String companyName) {
        preferences().edit().putString("companyName", companyName).apply();
    }

    public String getUserName() {
        return preferences().getString("userName", null);
    }

    public void setUserName(String userName) {
        preferences().edit().putString("userName", userName).apply();
    }

    public void logout() {
        preferences().edit().clear().apply();
    }
}

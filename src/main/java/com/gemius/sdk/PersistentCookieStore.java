package com.gemius.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieIdentityComparator;

/**
 * A cookie store that keeps its cookies in SharedPreferences, so they survive the service and the
 * process. All cookies are stored together, Java-serialized and Base64 encoded, under the key
 * {@link MobilePlugin#COOKIESTRING} of the preferences file set by
 * {@link #setCookiesPreferencesName(String)}. Other entries of that file are left alone.
 */
public class PersistentCookieStore implements CookieStore {
    private static String TAG = "GemiusCookieStore";

    private static String cookiesPreferencesName = MobilePlugin.SHARED_PREFS_NAME;

    private final SharedPreferences prefs;

    // Cookies with the same name, domain and path replace each other, as in a browser.
    private final TreeSet<Cookie> cookies = new TreeSet<Cookie>(new CookieIdentityComparator());

    /**
     * Sets the preferences file used by stores created afterwards.
     */
    public static void setCookiesPreferencesName(String name) {
        cookiesPreferencesName = name;
    }

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(cookiesPreferencesName, Context.MODE_PRIVATE);
        loadCookies();
        // Cookies that expired while they were stored are dropped now.
        clearExpired(new Date());
    }

    @Override
    public synchronized void addCookie(Cookie cookie) {
        if (cookie == null) {
            return;
        }
        // An expired cookie only removes the stored one, which is how a server deletes a cookie.
        cookies.remove(cookie);
        if (!cookie.isExpired(new Date())) {
            cookies.add(cookie);
        }
        saveCookies();
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        return new ArrayList<Cookie>(cookies);
    }

    @Override
    public synchronized boolean clearExpired(Date date) {
        if (date == null) {
            return false;
        }
        boolean removed = false;
        for (Iterator<Cookie> it = cookies.iterator(); it.hasNext(); ) {
            if (it.next().isExpired(date)) {
                it.remove();
                removed = true;
            }
        }
        if (removed) {
            saveCookies();
        }
        return removed;
    }

    @Override
    public synchronized void clear() {
        cookies.clear();
        saveCookies();
    }

    @Override
    public synchronized String toString() {
        return cookies.toString();
    }

    private void loadCookies() {
        String stored = prefs.getString(MobilePlugin.COOKIESTRING, null);
        if (stored == null) {
            return;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.DEFAULT)));
            try {
                List<?> list = (List<?>) in.readObject();
                for (Object item : list) {
                    if (item instanceof Cookie) {
                        cookies.add((Cookie) item);
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Unreadable data is dropped, so the store starts empty.
            Log.w(TAG, "Failed to load the stored cookies", e);
            cookies.clear();
            prefs.edit().remove(MobilePlugin.COOKIESTRING).apply();
        }
    }

    private void saveCookies() {
        if (cookies.isEmpty()) {
            prefs.edit().remove(MobilePlugin.COOKIESTRING).apply();
            return;
        }
        // Only serializable cookies can be stored, which includes those the Apache cookie specs
        // create. Others are kept in memory only.
        ArrayList<Cookie> storable = new ArrayList<Cookie>();
        for (Cookie cookie : cookies) {
            if (cookie instanceof Serializable) {
                storable.add(cookie);
            }
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            try {
                out.writeObject(storable);
            } finally {
                out.close();
            }
            String serialized = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            prefs.edit().putString(MobilePlugin.COOKIESTRING, serialized).apply();
        } catch (Exception e) {
            Log.w(TAG, "Failed to store the cookies", e);
        }
    }
}

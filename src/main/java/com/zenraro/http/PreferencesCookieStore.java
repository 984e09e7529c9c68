/*
 * Keeps cookies received in Set-Cookie headers in an in-memory map, with each change also written
 * to SharedPreferences. Entries are stored as name, value, domain, path and expiry (ms, -1 for a
 * session cookie), tab-separated, under the key domain|path|name. The constructor loads every
 * stored entry and drops expired ones. addCookie stores or deletes cookies in both places,
 * getCookies returns the live ones, and getCookie turns such a list into a Cookie header value for
 * one url.
 */
package com.zenraro.http;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cookies from Set-Cookie headers, kept in memory and persisted in SharedPreferences so that they
 * survive a restart. Each entry is stored as name, value, domain, path and expiry (ms, -1 for a
 * session cookie), tab separated, under the key domain|path|name.
 */
public class PreferencesCookieStore {

    private static final String PREFS_NAME = "cookie_store";

    private final SharedPreferences mPrefs;
    /**
     * Keyed by domain|path|name, so a newer cookie with the same three parts replaces the older
     * one. Insertion order decides the order in the header.
     */
    private final Map<String, BasicClientCookie> mCookies = new LinkedHashMap<String, BasicClientCookie>();

    public PreferencesCookieStore(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            // Entries that do not decode to five valid fields are skipped in memory but stay in
            // the preferences.
            BasicClientCookie cookie = decode(String.valueOf(entry.getValue()));
            if (cookie != null) {
                mCookies.put(entry.getKey(), cookie);
            }
        }
        // Runs after loading so cookies that expired while the app was closed are removed from
        // memory and disk.
        removeExpired();
    }

    /**
     * Stores the cookies of one Set-Cookie header received from url. A cookie without a domain
     * belongs to the url's host; one with max-age 0 (or already expired) removes the stored one.
     */
    public synchronized void addCookie(String url, String header) {
        if (header == null) {
            return;
        }
        List<HttpCookie> parsed;
        try {
            // A header that HttpCookie cannot parse is ignored as a whole.
            parsed = HttpCookie.parse(header);
        } catch (IllegalArgumentException e) {
            return;
        }
        // URI.create throws IllegalArgumentException for a malformed url, and that exception
        // leaves this method.
        URI uri = URI.create(url);
        SharedPreferences.Editor editor = mPrefs.edit();
        for (HttpCookie hc : parsed) {
            BasicClientCookie cookie = new BasicClientCookie(hc.getName(), hc.getValue());
            String domain = hc.getDomain() != null ? hc.getDomain() : uri.getHost();
            // Lower-cased so keys and host matching do not depend on letter case.
            cookie.setDomain(domain == null ? "" : domain.toLowerCase());
            cookie.setPath(hc.getPath() != null ? hc.getPath() : "/");
            // HttpCookie reports max-age -1 when none was given, so such cookies get no expiry
            // date. Max-age 3600 gives now plus 3,600,000 ms.
            if (hc.getMaxAge() >= 0) {
                cookie.setExpiryDate(new Date(System.currentTimeMillis() + hc.getMaxAge() * 1000L));
            }
            String key = cookie.getDomain() + "|" + cookie.getPath() + "|" + cookie.getName();
            // Max-age 0 counts as expired, so the stored cookie with the same key is deleted.
            if (hc.hasExpired()) {
                mCookies.remove(key);
                editor.remove(key);
            } else {
                mCookies.put(key, cookie);
                editor.putString(key, encode(cookie));
            }
        }
        // apply writes to disk asynchronously; the in-memory map already holds the change.
        editor.apply();
    }

    /**
     * The stored cookies that have not expired.
     */
    public synchronized List<Cookie> getCookies() {
        removeExpired();
        // A new list, so callers can iterate it without holding the lock.
        return new ArrayList<Cookie>(mCookies.values());
    }

    /**
     * The Cookie header value ("a=1; b=2") for the cookies that match url's host and path.
     */
    public String getCookie(String url, List<Cookie> cookies) {
        // Reads only the list it is given, not the map, which is why it has no lock.
        URI uri = URI.create(url);
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
        // An empty path counts as "/", so root cookies still match.
        String path = uri.getPath() == null || uri.getPath().length() == 0 ? "/" : uri.getPath();
        StringBuilder sb = new StringBuilder();
        Date now = new Date();
        for (Cookie c : cookies) {
            if (c.isExpired(now) || !domainMatches(host, c.getDomain())
                    || (c.getPath() != null && !path.startsWith(c.getPath()))) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("; ");
            }
            // Name and value are joined as stored, without quoting.
            sb.append(c.getName()).append('=').append(c.getValue());
        }
        return sb.toString();
    }

    /**
     * Domain ".example.com" matches both example.com and api.example.com, but not
     * otherexample.com, because the suffix must start with a dot.
     */
    private static boolean domainMatches(String host, String domain) {
        // A cookie without a domain is sent to every host.
        if (domain == null || domain.length() == 0) {
            return true;
        }
        String d = domain.startsWith(".") ? domain.substring(1) : domain;
        return host.equals(d) || host.endsWith("." + d);
    }

    private void removeExpired() {
        Date now = new Date();
        SharedPreferences.Editor editor = mPrefs.edit();
        Iterator<Map.Entry<String, BasicClientCookie>> it = mCookies.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, BasicClientCookie> entry = it.next();
            if (entry.getValue().isExpired(now)) {
                editor.remove(entry.getKey());
                it.remove();
            }
        }
        editor.apply();
    }

    private static String encode(Cookie c) {
        // A cookie without an expiry date is written as -1, which decode maps back to a session
        // cookie.
        long expiry = c.getExpiryDate() == null ? -1 : c.getExpiryDate().getTime();
        return c.getName() + "\t" + c.getValue() + "\t" + c.getDomain() + "\t" + c.getPath() + "\t" + expiry;
    }

    private static BasicClientCookie decode(String s) {
        // The -1 limit keeps trailing empty fields, so a cookie with an empty path still yields
        // five fields.
        String[] f = s.split("\t", -1);
        // Any other count, for example one caused by a value containing a tab, rejects the entry.
        if (f.length != 5) {
            return null;
        }
        BasicClientCookie cookie = new BasicClientCookie(f[0], f[1]);
        cookie.setDomain(f[2]);
        cookie.setPath(f[3]);
        try {
            long expiry = Long.parseLong(f[4]);
            // Negative values leave the expiry unset, so the cookie never expires by date.
            if (expiry >= 0) {
                cookie.setExpiryDate(new Date(expiry));
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return cookie;
    }
}

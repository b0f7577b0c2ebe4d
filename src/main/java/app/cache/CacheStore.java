/*
 * Caches replies in a static concurrent map keyed by a list of the URL followed by the params,
 * shared by every caller; nothing here removes entries, and staleness is left to
 * CacheEntry.isExpired.
 */
package app.cache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.protobuf.micro.MessageMicro;

/**
 * Cached replies, kept in memory for the life of the process and keyed by URL and params.
 */
public class CacheStore {

    private static final Map<List<String>, CacheEntry> entries = new ConcurrentHashMap<List<String>, CacheEntry>();

    /**
     * Returns null when nothing is stored for the URL and params.
     */
    public static CacheEntry find(String url, String... params) {
        return entries.get(key(url, params));
    }

    /**
     * Stores a fetched reply, replacing any entry for the same URL and params.
     */
    public static CacheEntry put(String url, String[] params, MessageMicro message, String etag, long maxAgeMs) {
        CacheEntry entry = new CacheEntry(message, etag, maxAgeMs);
        entries.put(key(url, params), entry);
        return entry;
    }

    /**
     * A List key compares by content, so ("u", "a", "b") built twice hits the same entry, while
     * ("u", "ab") is a different key.
     */
    private static List<String> key(String url, String... params) {
        List<String> key = new ArrayList<String>();
        key.add(url);
        key.addAll(Arrays.asList(params));
        return key;
    }
}

/*
 * Freshness is an absolute wall-clock deadline, computed from a max age at construction and again
 * on each refresh, while the ETag is fixed when the entry is made.
 */
package app.cache;

import com.google.protobuf.micro.MessageMicro;

/**
 * One cached reply: the message made from it, its ETag and when it stops being fresh.
 */
public class CacheEntry {

    private MessageMicro message;
    private final String etag;
    private long expiresAt;

    CacheEntry(MessageMicro message, String etag, long maxAgeMs) {
        this.etag = etag;
        refresh(message, maxAgeMs);
    }

    public boolean isExpired() {
        // Expired once the deadline is reached: an entry made at 1000 ms with maxAgeMs 0 has
        // expiresAt 1000 and is expired at once.
        return System.currentTimeMillis() >= expiresAt;
    }

    public String getEtag() {
        return etag;
    }

    public MessageMicro getMessage() {
        return message;
    }

    /**
     * Keeps the message and makes the entry fresh for maxAgeMs from now; the ETag stays.
     */
    public void refresh(MessageMicro message, long maxAgeMs) {
        this.message = message;
        this.expiresAt = System.currentTimeMillis() + maxAgeMs;
    }
}

package cl.recorrido.booking.db;

/**
 * One row of the cachedData table: the cache key, the server date the content belongs to (ms)
 * and the cached JSON content.
 */
public class CachedDataRow {

    private String key;
    private long updatedAt;
    private String content;

    public CachedDataRow(String key, long updatedAt, String content) {
        this.key = key;
        this.updatedAt = updatedAt;
        this.content = content;
    }

    public String getKey() {
        return key;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getContent() {
        return content;
    }
}

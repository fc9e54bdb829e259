package jp.obtenor.app.cocoppa;

/**
 * Mutable holder pairing a count with a timestamp.
 */
public class CountStamp {
    public int count;
    public long timestamp;

    public CountStamp(int count, long timestamp) {
        this.count = count;
        this.timestamp = timestamp;
    }
}

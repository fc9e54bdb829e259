package jp.obtenor.app.cocoppa;

/**
 * Mutable holder pairing a like flag (isGood, 0 or 1) with a like count.
 */
public class LikeState {
    public int isGood;
    public long goodCount;

    public LikeState(int isGood, long goodCount) {
        this.isGood = isGood;
        this.goodCount = goodCount;
    }
}

/*
 * A per-frame animation step: update changes the sprite, and isFinished tells ActionSequence when
 * to move on.
 */
package jp.obtenor.app.cocoppa.tutorial.sprite;

public abstract class Behavior {
    public abstract boolean isFinished(Sprite sprite);
    public abstract void update(Sprite sprite);
}

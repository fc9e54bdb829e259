/*
 * A pause step that only counts updates. With 10 frames it finishes after the tenth update, and
 * with zero it is finished at once.
 */
package jp.obtenor.app.cocoppa.tutorial.sprite;

public class DelayBehavior extends Behavior {
    int count = 0;
    int duration = 0;

    public DelayBehavior(int frames) {
        this.duration = frames;
    }

    @Override
    public boolean isFinished(Sprite sprite) {
        return count >= duration;
    }

    @Override
    public void update(Sprite sprite) {
        ++count;
    }
}

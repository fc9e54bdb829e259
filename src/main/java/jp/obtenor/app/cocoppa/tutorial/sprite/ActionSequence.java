/*
 * Runs a queue of animation steps on a sprite, one step per then call. The behaviors in a step run
 * side by side on each update, and the step is dropped once all of them report finished. A step
 * holding a behavior that never finishes therefore blocks every step queued after it.
 */
package jp.obtenor.app.cocoppa.tutorial.sprite;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ActionSequence {
    private Queue<List<Behavior>> queue = new LinkedList<List<Behavior>>();

    public ActionSequence() {
    }

    public ActionSequence then(Behavior... behaviors) {
        queue.add(Arrays.asList(behaviors));
        return this;
    }

    public void update(Sprite sprite) {
        if(queue == null || queue.size() < 1) {
            return;
        }

        List<Behavior> list = queue.peek();
        for(Behavior behavior : list) {
            if(!behavior.isFinished(sprite)) {
                behavior.update(sprite);
            }
        }

        boolean finished = true;
        for(Behavior behavior : list) {
            finished = behavior.isFinished(sprite) && finished;
        }

        if(finished) {
            queue.poll();
        }
    }
}

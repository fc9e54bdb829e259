package jp.obtenor.app.cocoppa.home;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds the view of one of the home screen's own widgets.
 */
public class LauncherAppThemerWidgetHostView extends FrameLayout {

    public LauncherAppThemerWidgetHostView(Context context) {
        super(context);
    }
}

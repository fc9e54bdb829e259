/*
 * Routes item clicks in the wallpaper settings ListSelectDialog to
 * WallpaperDetailFragment.selectSettingItem, which runs the MenuBuilder action at the clicked
 * position and then dismisses the dialog. The builder and dialog must be the pair that built the
 * list, so that positions line up with the addItem order.
 */
package jp.obtenor.app.cocoppa.page.wallpaper;

import android.view.View;
import android.widget.AdapterView;

import jp.obtenor.app.cocoppa.util.ViewHelpers;
import jp.obtenor.app.cocoppa.widget.ListSelectDialog;

final /*package*/ class SettingItemClickListener implements AdapterView.OnItemClickListener {

    private final ViewHelpers.MenuBuilder builder;
    private final ListSelectDialog dialog;

    private SettingItemClickListener(ViewHelpers.MenuBuilder builder, ListSelectDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    public static AdapterView.OnItemClickListener create(ViewHelpers.MenuBuilder builder, ListSelectDialog dialog) {
        return new SettingItemClickListener(builder, dialog);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        WallpaperDetailFragment.selectSettingItem(builder, dialog, parent, view, position, id);
    }
}

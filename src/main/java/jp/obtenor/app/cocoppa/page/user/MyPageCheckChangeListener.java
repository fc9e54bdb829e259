package jp.obtenor.app.cocoppa.page.user;

import android.widget.CheckBox;

import jp.obtenor.app.cocoppa.page.request.CheckedChangeListener;

/**
 * Captures both check boxes at creation. Each toggle passes them, with the new state, to
 * MyPageFragment.onRequestChecked, so views swapped in later are not seen.
 */
final class MyPageCheckChangeListener implements CheckedChangeListener.ToggleListener {
    private final MyPageFragment fragment;

    private final CheckBox firstCheckBox;

    private final CheckBox secondCheckBox;

    private MyPageCheckChangeListener(MyPageFragment fragment, CheckBox checkBox, CheckBox checkBox2) {
        this.fragment = fragment;
        this.firstCheckBox = checkBox;
        this.secondCheckBox = checkBox2;
    }

    public static CheckedChangeListener.ToggleListener create(MyPageFragment fragment, CheckBox checkBox, CheckBox checkBox2) {
        return new MyPageCheckChangeListener(fragment, checkBox, checkBox2);
    }

    @Override
    public void onToggled(boolean checked) {
        this.fragment.onRequestChecked(this.firstCheckBox, this.secondCheckBox, checked);
    }
}

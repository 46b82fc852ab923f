/*
 * Panel with a row of filter drawables. Each tap passes the chosen drawable's resource id to the
 * hosting EditorActivity's updateFilter.
 */
package taltetor.photovideomaker.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import taltetor.photovideomaker.R;
import taltetor.photovideomaker.ui.adapter.MyAdapter;

/** Colour filters laid over the photo as a tint. */
public class FilterFragment extends PanelFragment {
    private static final int[] FILTERS = {R.drawable.filter_1, R.drawable.filter_2, R.drawable.filter_3,
            R.drawable.filter_4, R.drawable.filter_5, R.drawable.filter_6};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createIconList(FILTERS, new MyAdapter.CurrentCollageIndexChangedListener() {
            @Override
            public void onIndexChanged(int index) {
                // There is no empty entry here, so every index, 0 included, sends a real drawable
                // id; index 0 sends filter_1.
                getEditor().updateFilter(FILTERS[index]);
            }
        });
    }
}

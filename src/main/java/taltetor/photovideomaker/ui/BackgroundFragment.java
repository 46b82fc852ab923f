/*
 * Panel with a row of background drawables. Each tap sends a choice to the hosting
 * EditorActivity's updateBackground.
 */
package taltetor.photovideomaker.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import taltetor.photovideomaker.R;
import taltetor.photovideomaker.ui.adapter.MyAdapter;

/** Backgrounds for the backdrop; entry 0 puts the photo itself back. */
public class BackgroundFragment extends PanelFragment {
    private static final int[] BACKGROUNDS = {R.drawable.icon_none, R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3,
            R.drawable.bg_4, R.drawable.bg_5, R.drawable.bg_6};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createIconList(BACKGROUNDS, new MyAdapter.CurrentCollageIndexChangedListener() {
            @Override
            public void onIndexChanged(int index) {
                // Index 0, the icon_none entry, is sent as -1 instead of a resource id. Any other
                // index sends its drawable; for example, index 3 sends R.drawable.bg_3.
                getEditor().updateBackground(index == 0 ? -1 : BACKGROUNDS[index]);
            }
        });
    }
}

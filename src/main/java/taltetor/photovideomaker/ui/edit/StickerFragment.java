/*
 * Panel listing sticker drawables. Each tap passes the chosen drawable's id to the hosting
 * EditorActivity's addStickerView.
 */
package taltetor.photovideomaker.ui.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import taltetor.photovideomaker.R;
import taltetor.photovideomaker.ui.PanelFragment;
import taltetor.photovideomaker.ui.adapter.MyAdapter;

/** Stickers; a pick adds one over the photo. */
public class StickerFragment extends PanelFragment {
    private static final int[] STICKERS = {R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3,
            R.drawable.sticker_4, R.drawable.sticker_5, R.drawable.sticker_6};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createIconList(STICKERS, new MyAdapter.CurrentCollageIndexChangedListener() {
            @Override
            public void onIndexChanged(int index) {
                // Every tap reaches this line, including a repeat tap on the highlighted item, so
                // the same id can be sent many times.
                getEditor().addStickerView(STICKERS[index]);
            }
        });
    }
}

/*
 * Shared base for the editor's bottom panels. It shows itself through its parent fragment manager,
 * reports whether it is visible, casts its host to EditorActivity, and builds the horizontal
 * thumbnail row that subclasses return from onCreateView.
 */
package taltetor.photovideomaker.ui;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import taltetor.photovideomaker.R;
import taltetor.photovideomaker.ui.adapter.MyAdapter;

/** An editor panel: added hidden, shown once its menu button is first pressed. */
public class PanelFragment extends Fragment {

    public void show() {
        // commit() runs the transaction later, so getShowFragment can still return false right
        // after this call.
        getParentFragmentManager().beginTransaction().show(this).commit();
    }

    public boolean getShowFragment() {
        return !isHidden();
    }

    protected EditorActivity getEditor() {
        // Throws if the fragment is detached, and throws a ClassCastException if any other
        // activity hosts it.
        return (EditorActivity) requireActivity();
    }

    /** A horizontal row of the drawables; a tap reports the item's index. */
    protected View createIconList(int[] resIds, MyAdapter.CurrentCollageIndexChangedListener listener) {
        RecyclerView recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        int selected = getResources().getColor(R.color.bottomstripup);
        int unselected = getResources().getColor(R.color.colorPrimaryDark);
        // No item starts highlighted, and thumbnails are cropped to fill their squares.
        recyclerView.setAdapter(new MyAdapter(requireContext(), resIds, listener, selected, unselected, false, false));
        return recyclerView;
    }
}

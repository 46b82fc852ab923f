/*
 * RecyclerView adapter that turns an array of drawable ids into square ImageView thumbnails built
 * in code, with no layout file. It tracks one selected index. A tap stores the tapped position,
 * rebinds every item so the backgrounds repaint, and then passes the index to the listener.
 */
package taltetor.photovideomaker.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of drawable thumbnails. A tap highlights the item and reports its index; the others
 * take the unselected colour.
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

    public interface CurrentCollageIndexChangedListener {
        void onIndexChanged(int index);
    }

    private final Context context;
    private final int[] resIds;
    private final CurrentCollageIndexChangedListener listener;
    private final int selectedColor;
    private final int unselectedColor;
    private final boolean fitCenter;
    /**
     * -1 means no item is selected; any other value is a position in resIds.
     */
    private int selectedIndex;

    /**
     * selectFirst: entry 0 starts highlighted. fitCenter: thumbnails show whole, else cropped to
     * fill their square.
     */
    public MyAdapter(Context context, int[] resIds, CurrentCollageIndexChangedListener listener, int selectedColor,
                     int unselectedColor, boolean selectFirst, boolean fitCenter) {
        this.context = context;
        this.resIds = resIds;
        this.listener = listener;
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
        this.fitCenter = fitCenter;
        this.selectedIndex = selectFirst ? 0 : -1;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 64 dp in pixels. On a density-3 screen this is 192 px, and the padding is 192 / 12 = 16
        // px on each side.
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        imageView.setPadding(size / 12, size / 12, size / 12, size / 12);
        imageView.setScaleType(fitCenter ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ImageView imageView = (ImageView) holder.itemView;
        imageView.setImageResource(resIds[position]);
        // The background colour shows through the padding, forming a coloured frame around the
        // thumbnail.
        imageView.setBackgroundColor(position == selectedIndex ? selectedColor : unselectedColor);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read from the holder when the click happens, not captured at bind time, so the
                // index matches the holder's current position.
                selectedIndex = holder.getAdapterPosition();
                // Rebinds every item, not just the old and new ones, so both the old and the new
                // highlight repaint.
                notifyDataSetChanged();
                // Fires on every tap, including a repeat tap on the item that is already selected.
                listener.onIndexChanged(selectedIndex);
            }
        });
    }

    @Override
    public int getItemCount() {
        return resIds.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}

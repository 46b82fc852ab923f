/*
 * Reads every audio row from the media store, sorted by title. It keeps the SongDetail objects and
 * their "title - artist" labels in two parallel lists and shows the labels in a plain ListView
 * built in code. A tap stores the matching song in the MediaController singleton and finishes with
 * RESULT_OK and an empty intent, so the caller must read the choice from that singleton.
 */
package taltetor.photovideomaker.music;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import taltetor.photovideomaker.BaseActivity;
import taltetor.photovideomaker.entity.SongDetail;

/** Lists the device's songs; a pick becomes the playing song and is returned with RESULT_OK. */
public class MusicActivity extends BaseActivity {
    /**
     * Parallel to the adapter's labels: index i in both lists is the same row, which onItemClick
     * relies on.
     */
    private final ArrayList<SongDetail> songs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> names = new ArrayList<>();
        // The column order here fixes the cursor indices below: 0 id, 1 title, 2 artist, 3 path, 4
        // display name, 5 duration.
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION};
        try (Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Audio.Media.TITLE)) {
            // A null cursor leaves both lists empty, so the screen shows no rows.
            while (cursor != null && cursor.moveToNext()) {
                SongDetail song = new SongDetail(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5));
                songs.add(song);
                // A null title or artist appears as the text "null" in the label.
                names.add(song.getTitle() + " - " + song.getArtist());
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MediaController.getInstance().setPlayingSongDetail(songs.get(position));
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
        setContentView(listView);
    }
}

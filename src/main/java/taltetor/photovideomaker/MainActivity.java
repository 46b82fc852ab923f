/*
 * Entry screen. It sets Config's screen width, asks for storage access when needed, then fills a
 * multiple-choice list with every image path in the media store, newest first. Next gathers the
 * checked paths in list order, empties the editor's input frame directory, and starts
 * EditorActivity with those paths. photoPaths backs the list adapter, so list positions index it
 * directly.
 */
package taltetor.photovideomaker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import taltetor.photovideomaker.system.Config;
import taltetor.photovideomaker.ui.EditorActivity;
import taltetor.photovideomaker.util.FileUtil;

/** Launcher: lists the device's photos, and Next opens the editor on the picked ones. */
public class MainActivity extends BaseActivity {
    private static final int REQUEST_STORAGE = 1;
    private final ArrayList<String> photoPaths = new ArrayList<>();
    private ListView listPhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any layout, so Config.SCREENWIDTH is set before later screens read it.
        Config.init(this);
        setContentView(R.layout.activity_main);
        listPhotos = findViewById(R.id.listPhotos);
        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor();
            }
        });
        // Only the read permission is checked. When it is missing, read and write are requested
        // together, and loading waits for the result callback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadPhotos();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, the read permission, decides whether photos load. A denial leaves
        // the list empty with no message, and the request code is not checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadPhotos();
        }
    }

    private void loadPhotos() {
        // Cleared first so that a repeated call does not duplicate entries.
        photoPaths.clear();
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor from the resolver gives an empty list instead of a crash.
            while (cursor != null && cursor.moveToNext()) {
                // Column 0 is DATA, the file path, which is the only column projected.
                photoPaths.add(cursor.getString(0));
            }
        }
        // A fresh adapter also clears every check mark.
        listPhotos.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, photoPaths));
    }

    private void openEditor() {
        ArrayList<String> picked = new ArrayList<>();
        // Keyed by list position, with unchecked positions reading false. It is null when the list
        // has no choice mode.
        SparseBooleanArray checked = listPhotos.getCheckedItemPositions();
        // Walking positions in order keeps the picked paths in list order (newest first), not the
        // order they were tapped.
        for (int i = 0; i < photoPaths.size(); i++) {
            if (checked != null && checked.get(i)) {
                picked.add(photoPaths.get(i));
            }
        }
        if (picked.isEmpty()) {
            showToast("Pick at least one photo");
            return;
        }
        // Frames left from an earlier video would otherwise enter the new one.
        FileUtil.deleteFileInDir(FileUtil.getImageInput());
        Intent intent = new Intent(this, EditorActivity.class);
        // The list goes in as a Serializable ArrayList, and its entries are file paths.
        intent.putExtra("photo_id_list", picked);
        startActivity(intent);
    }
}

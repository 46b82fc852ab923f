/*
 * Base for the app's screens. It runs IDoBackGround jobs one at a time on a single worker thread
 * that every activity shares, then hands each job's completion back to the main thread. It also
 * keeps one reusable blocking progress dialog and offers toast and media-scan helpers. Because the
 * executor is static, jobs from all screens queue behind each other in the order they were
 * submitted.
 */
package taltetor.photovideomaker;

import android.app.ProgressDialog;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import taltetor.photovideomaker.asyncloader.IDoBackGround;

public class BaseActivity extends AppCompatActivity {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private ProgressDialog loading;

    public void doBackGround(final IDoBackGround task) {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Always passes true, because this body runs on the executor thread. onCompleted
                // is posted only after onDoBackGround returns, and it is never posted if
                // onDoBackGround throws.
                task.onDoBackGround(true);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        task.onCompleted();
                    }
                });
            }
        });
    }

    public void showLoading() {
        // The dialog is created lazily once and reused. It cannot be cancelled, so the user can't
        // dismiss it and only dismissLoading closes it.
        if (loading == null) {
            loading = new ProgressDialog(this);
            loading.setCancelable(false);
        }
        loading.show();
    }

    public void dismissLoading() {
        // Does nothing when showLoading never ran or the dialog is already closed.
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToastCenter(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /** Asks the media scanner to index a file this app has written. */
    public void updateMedia(String path) {
        // With a null MIME type and a null callback, the scanner works out the type itself and no
        // completion is reported.
        MediaScannerConnection.scanFile(this, new String[]{path}, null, null);
    }
}

/*
 * Plays one saved video. It wires the layout's controller to the video view, loads the path from
 * the intent, and starts playback at once. The player is closed in onDestroy.
 */
package taltetor.photovideomaker;

import android.os.Bundle;

import taltetor.photovideomaker.videoplayer.UniversalMediaController;
import taltetor.photovideomaker.videoplayer.UniversalVideoView;

/** Plays the saved video whose path comes in "extra.video.entity". */
public class PreviewVideoActivity extends BaseActivity {
    private UniversalVideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_video);
        videoView = findViewById(R.id.videoView);
        videoView.setMediaController((UniversalMediaController) findViewById(R.id.media_controller));
        // Nothing checks that the extra was supplied before the path is passed on.
        videoView.setVideoPath(getIntent().getStringExtra("extra.video.entity"));
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        videoView.closePlayer();
        super.onDestroy();
    }
}

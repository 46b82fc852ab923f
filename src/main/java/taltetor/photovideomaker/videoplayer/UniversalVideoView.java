/*
 * VideoView whose controls come from a UniversalMediaController: it hands itself to the controller
 * as its MediaPlayerControl, and closePlayer ends playback.
 */
package taltetor.photovideomaker.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/** A VideoView that is driven by a UniversalMediaController placed next to it in the layout. */
public class UniversalVideoView extends VideoView {

    public UniversalVideoView(Context context) {
        super(context);
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The parameter type differs, so this overloads rather than overrides VideoView's
     * setMediaController.
     */
    public void setMediaController(UniversalMediaController controller) {
        controller.setMediaPlayer(this);
    }

    /** Stops playback and releases the media player. */
    public void closePlayer() {
        stopPlayback();
    }
}

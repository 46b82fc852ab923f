/*
 * Horizontal bar with a play/pause button and a seek bar bound to any MediaPlayerControl. While
 * attached to a window it polls the player every 500 ms to refresh the label and position; user
 * drags seek the player and button taps toggle playback. Until setMediaPlayer is called every
 * control is inert and the button reads Play.
 */
package taltetor.photovideomaker.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController.MediaPlayerControl;
import android.widget.SeekBar;

/** A Play/Pause button and a seek bar for a player, built in code. */
public class UniversalMediaController extends LinearLayout {

    private static final int REFRESH_MS = 500;
    private final Button playButton;
    private final SeekBar seekBar;
    /**
     * Null until setMediaPlayer; every use checks for null first.
     */
    private MediaPlayerControl player;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            updateViews();
            // Reposts itself, so one post keeps refreshing until the callbacks are removed.
            postDelayed(this, REFRESH_MS);
        }
    };

    public UniversalMediaController(Context context) {
        this(context, null);
    }

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        playButton = new Button(context);
        playButton.setOnClickListener(v -> togglePlay());
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek; the setProgress calls made while refreshing also arrive
                // here with fromUser false and must not seek, or each refresh would seek the
                // player again.
                if (fromUser && player != null) {
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // Width 0 with weight 1 gives the bar all the width the button leaves.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        updateViews();
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
        updateViews();
    }

    private void togglePlay() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        updateViews();
    }

    private void updateViews() {
        boolean playing = player != null && player.isPlaying();
        playButton.setText(playing ? "Pause" : "Play");
        if (player != null) {
            // A negative duration is clamped to 0 so the bar's maximum never drops below zero.
            seekBar.setMax(Math.max(player.getDuration(), 0));
            seekBar.setProgress(player.getCurrentPosition());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps a repeated attach from starting a second polling chain.
        removeCallbacks(refresh);
        post(refresh);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops polling so a detached view no longer calls into the player.
        removeCallbacks(refresh);
        super.onDetachedFromWindow();
    }
}

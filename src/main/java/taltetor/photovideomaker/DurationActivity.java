/*
 * Lets the user pick a per-photo duration on a seek bar and shows the value live. When Next is
 * pressed, it starts SelectAudioActivity with the value as a decimal string extra. The seconds
 * value is always the bar's progress plus one.
 */
package taltetor.photovideomaker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/** Sets how many seconds each photo shows, then opens the video maker with "duration_val". */
public class DurationActivity extends BaseActivity {
    private SeekBar sbDuration;
    private TextView tvDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duration);
        tvDuration = findViewById(R.id.tvDuration);
        sbDuration = findViewById(R.id.sbDuration);
        // Progress 0..9 stands for 1..10 seconds.
        sbDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvDuration.setText(getSeconds() + " s");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Defaults to 3 seconds (progress 2 + 1). If the bar held a different progress, the
        // listener fires and fills the label before the user touches the bar.
        sbDuration.setProgress(2);
        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DurationActivity.this, SelectAudioActivity.class);
                // Sent as a string such as "3" rather than an int, so the receiver must read it
                // with getStringExtra.
                intent.putExtra("duration_val", String.valueOf(getSeconds()));
                startActivity(intent);
            }
        });
    }

    /**
     * Maps progress 0..max to seconds 1..max+1; for example, the bar at 4 returns 5.
     */
    private int getSeconds() {
        return sbDuration.getProgress() + 1;
    }
}

// Stand-in for the Android ffmpeg library, which isn't served by any registry. Instead of a
// bundled binary it runs the machine's ffmpeg program (Debian's, found on PATH, or the one the
// system property "ffmpeg.program" names).
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static FFmpeg instance;

    private FFmpeg() {
    }

    /**
     * The context is ignored here, whereas the library's getInstance keeps it to find the ffmpeg
     * binary the app ships.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    private static String program() {
        return System.getProperty("ffmpeg.program", "ffmpeg");
    }

    /** Whether the ffmpeg program can be run at all. */
    public boolean isSupported() {
        // Only a successful "ffmpeg -version" run counts here, whereas the library's check looks
        // at the device CPU and its bundled binary.
        try {
            Process process = new ProcessBuilder(program(), "-version")
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start();
            return process.waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs "ffmpeg" with the given arguments on a background thread. */
    public void execute(final String[] cmd, final ExecuteBinaryResponseHandler handler) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(handler::onStart);
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            boolean success = false;
            try {
                List<String> command = new ArrayList<>();
                command.add(program());
                command.addAll(Arrays.asList(cmd));
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                    final String progress = line;
                    main.post(() -> handler.onProgress(progress));
                }
                success = process.waitFor() == 0;
            } catch (Exception e) {
                output.append(e.getMessage());
            }
            final String result = output.toString();
            final boolean ok = success;
            main.post(() -> {
                if (ok) {
                    handler.onSuccess(result);
                } else {
                    handler.onFailure(result);
                }
                handler.onFinish();
            });
        }).start();
    }
}

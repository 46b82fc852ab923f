// Stand-in for the Android ffmpeg library's callback class: that library isn't served by any
// registry, so FFmpeg here runs the machine's ffmpeg program and reports through this class.
package nl.bravobit.ffmpeg;

/** Callbacks for one ffmpeg run, all called on the main thread. Override the ones you need. */
public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}

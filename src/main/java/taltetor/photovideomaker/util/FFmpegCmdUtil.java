/*
 * Builds ffmpeg argument arrays for each step of a slide video: numbered photos or one photo into
 * a square H.264 clip, an audio list joined into one track, that track muxed onto the video, and a
 * frame image burned over it. The builders only assemble strings, so nothing happens until a
 * caller runs the array.
 */
package taltetor.photovideomaker.util;

/** Argument lists for the ffmpeg program, without the program name. Each one overwrites its output. */
public class FFmpegCmdUtil {

    // Fits a picture into a size x size square, keeping its aspect ratio, with black bars.
    private static String squareFilter(int size) {
        // Example with size 720 and a 320 x 240 photo: scaling down keeps the ratio at 720 x 540,
        // then pad centres it with (720 - 540) / 2 = 90 rows of black above and below.
        return "scale=" + size + ":" + size + ":force_original_aspect_ratio=decrease,pad="
                + size + ":" + size + ":(ow-iw)/2:(oh-ih)/2,setsar=1";
    }

    public static String[] cmdCreateVideoWith1Image(String imagePath, String outputVideo, float duration, int size) {
        return new String[]{"-y", "-loop", "1", "-i", imagePath, "-t", String.valueOf(duration),
                "-vf", squareFilter(size), "-r", "25", "-c:v", "libx264", "-pix_fmt", "yuv420p", outputVideo};
    }

    public static String[] cmdCreateVideo(float duration, String pattern, String outputVideo, int size) {
        // An input rate of one frame per duration seconds holds each numbered image that long, and
        // fps=25 repeats frames to a normal output rate; duration 1.5 gives "1/1.5", so two images
        // make 3 s.
        return new String[]{"-y", "-framerate", "1/" + duration, "-start_number", "0", "-i", pattern,
                "-vf", "fps=25," + squareFilter(size), "-c:v", "libx264", "-pix_fmt", "yuv420p", outputVideo};
    }

    public static String[] cmdCreateLoopAudio(String listFile, String outputAudio) {
        // "-safe 0" lets the list name absolute paths, and stream copy joins the entries without
        // re-encoding.
        return new String[]{"-y", "-f", "concat", "-safe", "0", "-i", listFile, "-c", "copy", outputAudio};
    }

    public static String[] cmdAddAudioToVideo(String videoPath, String audioPath, String outputVideo) {
        // -shortest stops at the shorter input, so a song longer than the video is cut to the
        // video's length.
        return new String[]{"-y", "-i", videoPath, "-i", audioPath, "-map", "0:v", "-map", "1:a",
                "-c:v", "copy", "-c:a", "aac", "-shortest", outputVideo};
    }

    public static String[] cmdAddBorderToVideo(String videoPath, String framePngPath, String outputVideo) {
        // The frame is scaled to the video's size and laid over it; "0:a?" keeps audio if any.
        return new String[]{"-y", "-i", videoPath, "-i", framePngPath, "-filter_complex",
                "[1:v][0:v]scale2ref[frame][video];[video][frame]overlay=0:0[out]", "-map", "[out]",
                "-map", "0:a?", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "copy", outputVideo};
    }
}

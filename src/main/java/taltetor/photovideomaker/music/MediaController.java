/*
 * Process-wide holder of the chosen song: a lazily created singleton whose only state is one
 * SongDetail. That value is null until MusicActivity sets it.
 */
package taltetor.photovideomaker.music;

import taltetor.photovideomaker.entity.SongDetail;

/** Holds the song picked in MusicActivity, which the video maker reads back. */
public class MediaController {
    private static MediaController instance;
    private SongDetail playingSongDetail;

    public static synchronized MediaController getInstance() {
        if (instance == null) {
            instance = new MediaController();
        }
        return instance;
    }

    public SongDetail getPlayingSongDetail() {
        return playingSongDetail;
    }

    /**
     * Not synchronized, unlike getInstance. A later pick replaces the earlier one.
     */
    public void setPlayingSongDetail(SongDetail songDetail) {
        playingSongDetail = songDetail;
    }
}

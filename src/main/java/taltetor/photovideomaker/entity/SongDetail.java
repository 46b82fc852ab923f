/*
 * Value object for one audio row that MusicActivity reads from the media store. Its six fields are
 * all set once in the constructor and only read after that.
 */
package taltetor.photovideomaker.entity;

/** A song from the device's media store. */
public class SongDetail {
    private final long id;
    private final String title;
    private final String artist;
    private final String path;
    private final String display_name;
    /**
     * Kept as the raw cursor string, so callers must parse it; for example, "185000" is 3 min 5 s.
     */
    private final String duration;

    /**
     * Arguments are stored exactly as given, so null cursor columns stay null.
     */
    public SongDetail(long id, String title, String artist, String path, String display_name, String duration) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.path = path;
        this.display_name = display_name;
        this.duration = duration;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getPath() {
        return path;
    }

    public String getDisplay_name() {
        return display_name;
    }

    /** The length in milliseconds, as the media store gives it. */
    public String getDurationLong() {
        return duration;
    }
}

package unnamed;

/** What the player plays: type 1 the track (id, name, URLs, position), type 2 its duration (ms). */
public class PlayStateEvent {
    /**
     * Read only the fields that belong to this type.
     */
    public int type;
    public String musicId;
    public String musicName;
    public String musicUrl;
    public String iconUrl;
    public int position;
    public int duration;
}

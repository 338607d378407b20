package unnamed;

/** Published through NotificationCenter; type 1: the device project's capabilities were stored. */
public class UpdateEvent {
    /**
     * This is public and set before publishing. Only 1 has a meaning given here.
     */
    public int type;
}

package unnamed;

/** The key report of the phone speaker's (left) earbud in two-ear translation: key 1, one press. */
public class KeyCodes {
    /**
     * A shared array: writing to it changes the report for every reader.
     */
    public static final int[] VALUES = {1, 1};
}

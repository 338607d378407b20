package unnamed;

/**
 * An earbud key pressed during two-ear translation: type 1 is a press, value the key's report as
 * Arrays.toString of its codes (KeyCodes.VALUES for the phone speaker's earbud).
 */
public class ButtonEvent {
    public int type;
    /**
     * Formatted as Arrays.toString prints an array, e.g. "[1, 2]" for codes 1 and 2.
     */
    public String value;
}

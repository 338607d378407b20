package unnamed;

/** The equalizer bars' state: band frequencies, one gain per band, and the EQ mode. */
public class EqState {
    /**
     * This is the shared FREQS array, not a copy. Writing into it changes every EqState.
     */
    private int[] freqs = EqConstants.FREQS;
    private byte[] value = new byte[EqConstants.FREQS.length];
    private int mode;

    public int[] getFreqs() {
        return freqs;
    }

    public void setFreqs(int[] freqs) {
        this.freqs = freqs;
    }

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        // Cloned, unlike setFreqs. getValue still hands out the stored array for in-place edits.
        this.value = value.clone();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}

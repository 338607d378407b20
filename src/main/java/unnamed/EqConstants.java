package unnamed;

/** The LX equalizer's bands. */
public class EqConstants {
    /** Band centre frequencies in Hz. */
    public static final int[] FREQS = {31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};
    /** Gain range of each band in dB: -MAX_GAIN..MAX_GAIN. */
    public static final int MAX_GAIN = 12;
}

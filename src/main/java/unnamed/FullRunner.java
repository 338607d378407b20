package unnamed;

/** Type of AudioRecordButton's recognition runner field, which the button only clears. */
public class FullRunner {
}

package unnamed;

/** Published while translating: state 1 starts the earbud side's recording. */
public class NetStateEvent {
    /**
     * Subscribers read the number as is; only 1 carries a stated meaning.
     */
    public int state;
}

package unnamed;

/** The device project presenter, under the name the JL connect screen uses. */
public class DeviceAdapter extends DevicePresenter {
    /**
     * Adds nothing of its own: refreshData and the view callbacks all come from DevicePresenter.
     */
    public DeviceAdapter(ProjectDataView view) {
        super(view);
    }
}

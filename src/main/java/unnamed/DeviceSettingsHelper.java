package unnamed;

/** The device project presenter, under the name the LX home page uses. */
public class DeviceSettingsHelper extends DevicePresenter {
    /**
     * Adds nothing of its own: refreshData and the view callbacks all come from DevicePresenter.
     */
    public DeviceSettingsHelper(ProjectDataView view) {
        super(view);
    }
}

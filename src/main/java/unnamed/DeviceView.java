package unnamed;

/** The device home page: the project's information and the ad configuration list. */
public interface DeviceView extends ConfigView, ProjectDataView {
}

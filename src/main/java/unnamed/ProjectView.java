package unnamed;

/** The LX home page's name for DeviceView. */
public interface ProjectView extends DeviceView {
}

package unnamed;

import com.velratia.earjoy.bean.ProjectInfo;

/** View of the device project's information (DevicePresenter). */
public interface ProjectDataView extends BaseView {
    /**
     * Called with the device project's information once it is loaded.
     */
    void setDataSuccess(ProjectInfo projectInfo, boolean showLoading, boolean allowAnim);
}

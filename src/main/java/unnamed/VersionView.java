package unnamed;

import com.velratia.earjoy.bean.update.VersionData;

/** View of the latest-version check (VersionPresenter). */
public interface VersionView extends BaseView {
    /**
     * Empty by default, so a view overrides it only if it shows the result.
     */
    default void loadVersionSuccess(VersionData data, boolean isNetError) {
    }
}

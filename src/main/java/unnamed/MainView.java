package unnamed;

import com.velratia.earjoy.bean.login.UserInfo;
import com.velratia.earjoy.bean.login.UserTokenVO;

/** View of the start screens' calls: tourist registration, user info, token refresh. */
public interface MainView extends BaseView {
    void setDataSuccess(String data, boolean isRefresh, boolean isLoadMore);

    /**
     * The defaults are empty, so a view overrides only the answers it receives.
     */
    default void setDataSuccess(UserInfo data, boolean isRefresh, boolean isLoadMore) {
    }

    default void setDataSuccess(UserTokenVO data, boolean isRefresh, boolean isLoadMore) {
    }
}

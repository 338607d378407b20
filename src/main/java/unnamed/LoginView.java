package unnamed;

import com.velratia.earjoy.bean.login.UserTokenVO;

/** View of the login call: the tokens, or the server's message. */
public interface LoginView extends BaseView {
    /**
     * Called with the token pair when the server answers code 0.
     */
    void setDataSuccess(UserTokenVO data, boolean isMoreData, boolean hasMoreData);

    void loadFail(String msg);
}

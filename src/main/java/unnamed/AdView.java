/*
 * Receives a loaded ad with first-load and refresh flags.
 */
package unnamed;

import com.velratia.earjoy.bean.adconfig.AdConfigInfoBean;

public interface AdView extends BaseView {
    void setDataSuccess(AdConfigInfoBean bean, boolean isFirst, boolean isRefresh);
}

package unnamed;

import com.velratia.earjoy.bean.adconfig.AdConfigData;

import java.util.List;

/** View of the interstitial ad configuration list (ProductPresenter). */
public interface ConfigView extends BaseView {
    void setDataSuccess(List<AdConfigData> data, boolean isCacheData, boolean isAll);
}

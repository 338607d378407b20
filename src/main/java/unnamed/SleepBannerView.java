/*
 * View contract for the sleep banner: either show a list of banners or hide them.
 */
package unnamed;

import com.velratia.earjoy.bean.sleep.SleepBannerBean;

import java.util.List;

public interface SleepBannerView extends BaseView {
    void setBannerSuccess(List<SleepBannerBean> list, boolean isFirst, boolean isLoop);

    void hideBanner();
}

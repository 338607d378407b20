/*
 * Reads the saved project key from SPUtils and sends it, URL-encoded, as the key query of a GET.
 * The reply is parsed with Gson into a BaseResponse of ProjectInfo, and the result goes to the
 * view as success or failure.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velratia.earjoy.bean.ProjectInfo;
import com.velratia.earjoy.net.api.Api;
import com.velratia.earjoy.net.base.ApiService;
import com.velratia.earjoy.net.base.BaseResponse;
import com.velratia.earjoy.utils.SPUtils;

import android.net.Uri;

import io.reactivex.disposables.Disposable;

/** Loads what the backend knows of the saved device project (SP KEY_DEVICE_PROJECT, "pid-uid"). */
public class DevicePresenter {
    private final ProjectDataView view;

    public DevicePresenter(ProjectDataView view) {
        this.view = view;
    }

    public void refreshData() {
        String key = SPUtils.getInstance().getString("KEY_DEVICE_PROJECT");
        // Uri.encode escapes characters such as & and spaces, so the whole key stays one query
        // value.
        ApiService.get(Api.BASE_API + Api.DEVICE_PROJECT + "?key=" + Uri.encode(key)).subscribe(new BaseObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                view.addNetDisposable(d);
            }

            @Override
            public void onNext(String text) {
                BaseResponse<ProjectInfo> response = new Gson().fromJson(text, new TypeToken<BaseResponse<ProjectInfo>>() {
                }.getType());
                // Only code 0 with data counts as success. Any other code, and any request error,
                // ends in loadFail() with no status code.
                if (response.code == 0 && response.data != null) {
                    view.setDataSuccess(response.data, false, false);
                } else {
                    view.loadFail();
                }
            }

            @Override
            public void onError(Throwable e) {
                view.loadFail();
            }
        });
    }
}

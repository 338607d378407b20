/*
 * Fetches the feedback categories from the backend and reports them to a FeedbackTypeView. The raw
 * response body is parsed with Gson into a BaseResponse. A code of 0 hands its data list to the
 * view; any other code, or an error in the stream, goes to loadFail.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velratia.earjoy.net.api.Api;
import com.velratia.earjoy.net.base.ApiService;
import com.velratia.earjoy.net.base.BaseResponse;
import com.velratia.earjoy.view.main.feedback.bean.FeedbackTypeBean;

import java.util.List;

import io.reactivex.disposables.Disposable;

/** Loads the feedback categories from the app backend. */
public class FeedbackTypePresenter {
    private final FeedbackTypeView view;

    public FeedbackTypePresenter(FeedbackTypeView view) {
        this.view = view;
    }

    public void refreshData() {
        ApiService.get(Api.BASE_API + Api.FEEDBACK_TYPES).subscribe(new BaseObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                // The subscription is handed to the view so the view can dispose of it.
                view.addNetDisposable(d);
            }

            @Override
            public void onNext(String body) {
                BaseResponse<List<FeedbackTypeBean>> response = new Gson().fromJson(body,
                        new TypeToken<BaseResponse<List<FeedbackTypeBean>>>() {
                        }.getType());
                if (response.code == 0) {
                    // Reported as both a refresh and a first load every time.
                    view.setDataSuccess(response.data, true, true);
                } else {
                    view.loadFail(response.code, response.msg);
                }
            }

            @Override
            public void onError(Throwable e) {
                // An HTTP failure passes its status code; any other throwable passes -1.
                view.loadFail(e instanceof ApiService.HttpError ? ((ApiService.HttpError) e).code : -1, e.getMessage());
            }
        });
    }
}

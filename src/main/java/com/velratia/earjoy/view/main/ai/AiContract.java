package com.velratia.earjoy.view.main.ai;

import androidx.lifecycle.Lifecycle;

import com.velratia.earjoy.bean.ai.MessageAiBean;
import com.velratia.earjoy.bean.ai.MsgAiInfo;
import com.velratia.earjoy.bean.ai.TokenInfoBean;
import com.velratia.earjoy.bean.ai.xf.ResponseData;

import java.util.List;

import unnamed.BaseView;
import io.reactivex.disposables.Disposable;

/**
 * Contracts pairing each AI screen's view with its presenter; presenters report results back
 * through the matching view callbacks.
 */
public interface AiContract {

  /**
   * The BaseView members are redeclared here so implementers see the required network and lifecycle
   * hooks in one place.
   */
  interface AiTokenView extends BaseView {
    @Override
    void addNetDisposable(Disposable disposable);

    @Override
    String getPageName();

    @Override
    Lifecycle getViewLifecycle();

    void loadTokenSuccess(TokenInfoBean tokenInfoBean, boolean isLoadMore);
  }

  interface AiTokenPresenter {
    void refreshData();
  }

  interface AiResultView extends BaseView {
    @Override
    void addNetDisposable(Disposable disposable);

    @Override
    String getPageName();

    @Override
    Lifecycle getViewLifecycle();

    void loadRecListSuccess(MsgAiInfo msgAiInfo, boolean isLoadMore, boolean hasMore, boolean isOnRefresh);

    /**
     * Called instead of loadRecListSuccess when the result request times out; msg is text to show
     * the user.
     */
    void timeOutError(String msg);
  }

  interface AiTranslatePresenter {
    void refreshData(String text, String fromKey, String toKey);
  }

  interface AiResultPresenter {
    /**
     * The messages, sent with the uid and its token, are the history the result request is built from.
     */
    void refreshData(String uid, String token, List<MessageAiBean> messages);
  }

  interface AiTranslateView extends BaseView {
    @Override
    void addNetDisposable(Disposable disposable);

    @Override
    String getPageName();

    @Override
    Lifecycle getViewLifecycle();

    void loadRecListSuccess(ResponseData bean, boolean isLoadMore, boolean hasMore, boolean isOnRefresh);
  }
}

/*
 * Declares the view and presenter callbacks for the AI screens. Each presenter interface takes one
 * kind of input: recorded audio bytes, an audio file with a language, text to speak, text to
 * translate, a chat history, or nothing for the token query. A paired view interface receives the
 * result on success. Every view extends BaseView and redeclares addNetDisposable, getPageName and
 * getViewLifecycle, so an implementation supplies those alongside its result callback.
 */
package com.velratia.earjoy.view.main.ai.gpt;

import android.content.Context;

import androidx.lifecycle.Lifecycle;

import com.velratia.earjoy.bean.ai.MessageAiBean;
import com.velratia.earjoy.bean.ai.MsgAiInfo;
import com.velratia.earjoy.bean.ai.TokenInfoBean;

import java.io.File;
import java.util.List;

import unnamed.BaseView;
import io.reactivex.disposables.Disposable;

public interface GPTContract {
    interface AiGPTAudioView extends BaseView {
        /**
         * Receives recognized text from the audio presenters; the byte-array presenter passes
         * false for all three flags.
         */
        void loadRecListSuccess(String data, boolean isLoadMore, boolean isRefresh, boolean isNoData);

        @Override
        void addNetDisposable(Disposable disposable);

        @Override
        String getPageName();

        @Override
        Lifecycle getViewLifecycle();
    }

    interface AiGPTTransView extends BaseView {
        void loadRecTransListSuccess(String data, boolean isLoadMore, boolean isRefresh, boolean isNoData);

        @Override
        void addNetDisposable(Disposable disposable);

        @Override
        String getPageName();

        @Override
        Lifecycle getViewLifecycle();
    }

    interface AiGPTTextToAudioView extends BaseView {
        void loadAudioListSuccess(File data);

        @Override
        void addNetDisposable(Disposable disposable);

        @Override
        String getPageName();

        @Override
        Lifecycle getViewLifecycle();


    }

    interface AiTokenView extends BaseView {
        void loadTokenSuccess(TokenInfoBean data, boolean isRefresh);

        @Override
        void addNetDisposable(Disposable disposable);


        @Override
        String getPageName();

        @Override
        Lifecycle getViewLifecycle();

    }

    interface AiResultView extends BaseView {
        /**
         * The flag order here is isRefresh then isLoadMore, the reverse of the audio and
         * translation callbacks, so callers must match arguments by position against this
         * signature.
         */
        void loadRecListSuccess(MsgAiInfo data, boolean isRefresh, boolean isLoadMore, boolean isNoData);

        void timeOutError(String errorMsg);

        @Override
        void addNetDisposable(Disposable disposable);

        @Override
        String getPageName();

        @Override
        Lifecycle getViewLifecycle();
    }

    interface AiResultPresenter {
        void refreshData(String content, String systemRole, List<MessageAiBean> messages);
    }

    interface AiGPTAudioPresenter {
        /**
         * Takes raw recorded audio; the shown implementation keeps the array and posts it
         * unchanged inside a JSON body.
         */
        void refreshData(byte[] audioBytes);
    }

    interface AiGPTAudioFilePresenter {
        void refreshData(File file, String lang);
    }

    interface AiGPTTextToAudioPresenter {
        void refreshData(Context context, String content);
    }

    interface AiGPTTransPresenter {
        void refreshData(Context context, String content, String targetLang, String sourceLang);
    }


    interface AiTokenPresenter {
        void refreshData();
    }
}

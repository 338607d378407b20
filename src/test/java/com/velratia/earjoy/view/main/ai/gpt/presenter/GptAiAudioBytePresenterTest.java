/*
 * Checks that GptAiAudioBytePresenter hands the text recognised from an uploaded audio clip to its
 * view. It also checks that the view is told of failure when no BackendStandIn is running. The
 * anonymous view records loadRecListSuccess data in recognised and loadFail in failed.
 * MainLooper.await then polls those fields.
 */
package com.velratia.earjoy.view.main.ai.gpt.presenter;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.Lifecycle;

import com.velratia.earjoy.MainLooper;
import com.velratia.earjoy.stub.BackendStandIn;
import com.velratia.earjoy.stub.SpokenAudio;
import com.velratia.earjoy.view.main.ai.gpt.GPTContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.disposables.Disposable;

@RunWith(RobolectricTestRunner.class)
public class GptAiAudioBytePresenterTest {
    /**
     * JUnit 4 builds a new instance for each test method, so recognised and failed start as null
     * and false in every test.
     */
    private String recognised;
    private boolean failed;
    private final GPTContract.AiGPTAudioView view = new GPTContract.AiGPTAudioView() {
        @Override
        public void loadRecListSuccess(String data, boolean isLoadMore, boolean isRefresh, boolean isNoData) {
            // Only the data argument is kept; the three paging flags are ignored by these
            // assertions.
            recognised = data;
        }

        @Override
        public void loadFail() {
            failed = true;
        }

        @Override
        public void addNetDisposable(Disposable disposable) {
        }

        @Override
        public String getPageName() {
            return "test";
        }

        @Override
        public Lifecycle getViewLifecycle() {
            return null;
        }
    };

    @Test
    public void signedAudioUploadReturnsRecognisedText() throws Exception {
        BackendStandIn backend = BackendStandIn.start();
        try {
            new GptAiAudioBytePresenter(view).refreshData(SpokenAudio.encode("turn up the volume"));
            // Ends only once loadRecListSuccess has stored a non-null string, so the comparison
            // below never sees the initial null.
            MainLooper.await(() -> recognised != null);
            assertEquals("turn up the volume", recognised);
        } finally {
            backend.stop();
        }
    }

    @Test
    public void uploadWithTheServiceUnreachableTellsTheViewItFailed() throws Exception {
        // No BackendStandIn is started here, so the test passes only when loadFail sets failed.
        new GptAiAudioBytePresenter(view).refreshData(SpokenAudio.encode("turn up the volume"));
        MainLooper.await(() -> failed);
    }
}

package com.velratia.earjoy.view.main.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.velratia.earjoy.MainLooper;
import com.velratia.earjoy.R;
import com.velratia.earjoy.stub.BackendStandIn;
import com.velratia.earjoy.view.main.feedback.bean.FeedbackTypeBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendStandIn.start();
    }

    @After
    public void stopBackend() throws Exception {
        // Undoes the IO scheduler swap made in the offline test, so later tests run on real IO
        // threads again.
        RxJavaPlugins.reset();
        backend.stop();
    }

    @Test
    public void typesComeFromServerAndTapReturnsChosenType() throws Exception {
        SelectFeedbackTypeActivity select = Robolectric.setupActivity(SelectFeedbackTypeActivity.class);
        MainLooper.await(() -> select.adapter.getItemCount() > 0);
        assertEquals(4, select.adapter.getItemCount());

        // A measure and layout pass binds view holders for the rows that load after the screen
        // appears, so position 2 has one to click.
        select.binding.recyclerView.measure(0, 0);
        select.binding.recyclerView.layout(0, 0, 1000, 2000);
        select.binding.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();

        ShadowActivity shadow = shadowOf(select);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The picker hands back the tapped bean under "problem_type"; the third row carries type
        // "3".
        FeedbackTypeBean chosen = (FeedbackTypeBean) shadow.getResultIntent().getSerializableExtra("problem_type");
        assertEquals("3", chosen.getType());
        assertTrue(select.isFinishing());
    }

    @Test
    public void offlineShowsNoNetworkLayoutAndReloadRetries() throws Exception {
        // With a TestScheduler as the IO scheduler, the reload's background work waits for
        // triggerActions, so the layout can be checked before any data arrives.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the device look offline; the saved info is restored before
        // the second reload.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        SelectFeedbackTypeActivity select = Robolectric.setupActivity(SelectFeedbackTypeActivity.class);
        assertEquals(View.VISIBLE, select.binding.noNetworkLayout.getVisibility());
        select.binding.reloadButton.performClick();
        assertEquals(View.VISIBLE, select.binding.noNetworkLayout.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        select.binding.reloadButton.performClick();
        // The layout hides as soon as an online reload starts, before any IO work has run.
        assertEquals(View.GONE, select.binding.noNetworkLayout.getVisibility());
        io.triggerActions();
        MainLooper.await(() -> select.adapter.getItemCount() == 4);
    }

    @Test
    public void failedLoadFallsBackToLocalTypes() throws Exception {
        // With the backend down the request fails, and the picker shows its three local types, the
        // first of type "7".
        backend.stop();
        SelectFeedbackTypeActivity select = Robolectric.setupActivity(SelectFeedbackTypeActivity.class);
        MainLooper.await(() -> select.adapter.getItemCount() > 0);
        assertEquals(3, select.adapter.getItemCount());
        assertEquals("7", select.adapter.getItem(0).getType());
    }

    @Test
    public void feedbackIsSubmittedWithChosenType() throws Exception {
        FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
        feedback.binding.feedbackType.performClick();
        Intent picker = shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals(SelectFeedbackTypeActivity.class.getName(), picker.getComponent().getClassName());
        FeedbackTypeBean type = new FeedbackTypeBean();
        type.setLabel("Function suggestion");
        type.setType("8");
        // Delivers the picker's result directly, as if type "8" had been chosen there.
        shadowOf(feedback).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("problem_type", type));
        assertEquals("Function suggestion", feedback.binding.feedbackType.getText().toString());

        feedback.binding.feedbackContent.setText("The left earbud drops out");
        feedback.binding.feedbackSubmit.performClick();
        MainLooper.await(feedback::isFinishing);

        // The backend records each submission as a map of its form fields.
        assertEquals(1, backend.feedback.size());
        Map<String, String> sent = backend.feedback.get(0);
        assertEquals("8", sent.get("type"));
        assertEquals("The left earbud drops out", sent.get("content"));
        assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFeedbackIsRefused() {
        FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
        // Whitespace-only content counts as empty: a toast appears, the submit button stays
        // enabled and nothing reaches the backend.
        feedback.binding.feedbackContent.setText("   ");
        feedback.binding.feedbackSubmit.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.binding.feedbackSubmit.isEnabled());
        assertTrue(backend.feedback.isEmpty());
    }
}

/*
 * Robolectric test for AiTranslateFragment inside a bare FragmentActivity, with a BackendStandIn
 * running and recording allowed. It dictates text and reads the saved result from the transAi
 * database. It then switches between phone and voice modes and reads the private audioRecord field
 * by reflection, checking that each recorder is released when it is replaced and when the host is
 * destroyed.
 */
package com.velratia.earjoy.view.main.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.AudioRecord;

import androidx.fragment.app.FragmentActivity;
import androidx.room.Room;

import com.velratia.earjoy.Earbuds;
import com.velratia.earjoy.Speech;
import com.velratia.earjoy.database.xf.XfMessageDatabase;
import com.velratia.earjoy.stub.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** AiTranslateFragment, the older headset translation page, in a plain host activity. */
@RunWith(RobolectricTestRunner.class)
public class AiTranslateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        // Recording permission is granted before the fragment is added, so the phone button can
        // create a recorder.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() throws Exception {
        // Returns the earbuds to a disconnected state, so later test classes do not inherit this
        // test's connection.
        Earbuds.fresh(); // disconnected again for the next class
        backend.stop();
    }

    /** The value of a private field of the page. */
    public static Object field(Object page, String name) throws Exception {
        // getDeclaredField looks only at the page's own class, so a field declared in a superclass
        // throws NoSuchFieldException.
        Field field = page.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(page);
    }

    @Test
    public void phoneSideReleasesItsRecorderAndKeepsTheLastWords() throws Exception {
        Earbuds.fresh();
        Earbuds.connect();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        AiTranslateFragment page = new AiTranslateFragment();
        // commitNow attaches the fragment at once, so its binding exists for the clicks below.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        // Two dictated pieces are stored as one joined result, which is what the latest row of
        // transAi must hold.
        Speech.dictate(page, "谢谢", "。");
        // A separate Room handle on the same database name reads what the page stored; it allows
        // main-thread queries and is closed once checked.
        XfMessageDatabase transAi = Room.databaseBuilder(app, XfMessageDatabase.class, "transAi").allowMainThreadQueries().build();
        assertEquals("谢谢。", transAi.messageDao().getLatestTen().get(0).getResult());
        transAi.close();

        // Phone mode creates a recorder; going to voice mode and back must create a new one and
        // leave the first in STATE_UNINITIALIZED.
        page.binding.btnPhone.performClick();
        AudioRecord first = (AudioRecord) field(page, "audioRecord");
        page.binding.layoutVoice.performClick();
        page.binding.btnPhone.performClick();
        assertNotSame(first, field(page, "audioRecord"));
        assertEquals(AudioRecord.STATE_UNINITIALIZED, first.getState());
        // Ending the host's lifecycle must release the second recorder too.
        host.pause().stop().destroy();
        assertEquals(AudioRecord.STATE_UNINITIALIZED, ((AudioRecord) field(page, "audioRecord")).getState());
    }
}

package cr.liquorcabinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import cr.liquorcabinet.Activities.CabinetActivity;
import cr.liquorcabinet.DB.DrinksDBHelper;
import cr.liquorcabinet.DB.ParametersDBHelper;
import cr.liquorcabinet.Fragments.CabinetFragment;
import cr.liquorcabinet.Fragments.HomeFragment;
import cr.liquorcabinet.SyncAPI.RestConnection;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import syncserver.SyncServer;

/**
 * The sync against a stand-in that refuses the app's account. RestConnection.BASE_URL is read once
 * per Robolectric sandbox, so this class asks for a sandbox of its own (the instrumented packages
 * are part of a sandbox's key; no other test class names RestConnection's) in which RestConnection
 * is loaded while the property names that stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cr.liquorcabinet.SyncAPI")
public class SyncFailedLoginTest extends AppTest {
    private SyncServer refusing;

    @After
    public void restoreSharedServer() {
        System.setProperty(SyncServer.SERVER_PROPERTY, System.getProperty(SyncServer.SHARED_PROPERTY));
        refusing.stop();
    }

    /** A login answered 401 syncs nothing (db_version 0, no dialog) and the app keeps working. */
    @Test
    public void refusedLoginSyncsNothing() throws Exception {
        SyncServer.startShared();
        refusing = new SyncServer(0, SyncServer.DEFAULT_EMAIL, "another-password", new File("stubs/syncserver"));
        refusing.start();
        System.setProperty(SyncServer.SERVER_PROPERTY, refusing.url());
        activity = Robolectric.buildActivity(CabinetActivity.class).setup().get();
        settle();
        db = new DrinksDBHelper(activity);

        assertEquals(refusing.url(), RestConnection.BASE_URL);
        assertNull(alert());
        assertEquals("0", new ParametersDBHelper(activity).getParameter("db_version").getValue());
        assertNull(db.getRecipesByServerId(860));
        click(view(shown(HomeFragment.class), R.id.goToCabinetButton));
        assertNotNull(shown(CabinetFragment.class));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabBarContainer).getVisibility());
    }
}

/*
 * Checks one start of the app end to end. startApp() from AppTest must leave the database file,
 * the copied_images and db_version parameters, the Home screen without the tab bar, and a synced
 * recipe.
 */
package cr.liquorcabinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cr.liquorcabinet.DB.DBConnection;
import cr.liquorcabinet.DB.ParametersDBHelper;
import cr.liquorcabinet.Fragments.HomeFragment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    /** The start creates the database, copies the images once, shows Home and syncs. */
    @Test
    public void startCreatesTheDatabaseShowsHomeAndSyncs() throws Exception {
        startApp();
        assertTrue(new File(DBConnection.DB_PATH, "lc.db").exists());
        assertNotNull(shown(HomeFragment.class));
        // Home shows no tab bar; it appears once the cabinet is opened.
        assertEquals(View.GONE, activity.findViewById(R.id.tabBarContainer).getVisibility());
        ParametersDBHelper parameters = new ParametersDBHelper(activity);
        // copied_images is 1 once the images have been copied; db_version 116 and recipe 860 come
        // from the sync.
        assertEquals("1", parameters.getParameter("copied_images").getValue());
        assertEquals("116", parameters.getParameter("db_version").getValue());
        assertEquals("Gin and Tonic", db.getRecipesByServerId(860).getName());
    }
}

/*
 * Checks the start-up sync by reading the database and the image files afterwards, and checks that
 * the sync password is only a setting. The first test prepares two image files before startApp()
 * so that their download shows, then checks steps, categories, and renamed, deleted and
 * passed-over rows. count() runs raw COUNT queries for rows the helper has no getter for. The last
 * test starts a second activity on the same database and expects no new dialog or rows.
 */
package cr.liquorcabinet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cr.liquorcabinet.Activities.CabinetActivity;
import cr.liquorcabinet.DB.ParametersDBHelper;
import cr.liquorcabinet.Models.Categoria;
import cr.liquorcabinet.Models.Ingredient;
import cr.liquorcabinet.Models.RecipeStep;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import syncserver.SyncServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends AppTest {

    /**
     * The start-up sync applies the changes (creates, update, deletes), fetches images and
     * says so; changes that name rows the app does not have are passed over, not the sync.
     */
    @Test
    public void startSyncAppliesChangesAndDownloadsImages() throws Exception {
        File glass = new File("/data/data/cr.liquorcabinet/images/highball.png");
        glass.setLastModified(0); // left by an earlier run; the download must replace it
        File shotGlass = new File("/data/data/cr.liquorcabinet/images/shotglass.png");
        shotGlass.delete(); // glass 5: its image is under .../000/000/005/
        startApp();

        // A completed sync shows a dialog titled Sync Completed, and db_version is then 116.
        assertEquals("Sync Completed", shadowOf(alert()).getTitle().toString());
        assertEquals("116", new ParametersDBHelper(activity).getParameter("db_version").getValue());
        List<String> steps = new ArrayList<>();
        for (RecipeStep s : db.getRecipeSteps(db.getRecipesByServerId(860).getId())) {
            steps.add(s.getTitle() + "|" + s.getAmount());
        }
        // Steps are title|amount in stored order; a step with no amount prints as null.
        assertEquals(List.of("Fill the glass with ice|null", "Gin|2 oz", "Tonic Water|4 oz", "Lime Wedge|1"), steps);
        List<String> categories = new ArrayList<>();
        for (Categoria c : db.getCategoryList()) {
            categories.add(c.getName() + " " + c.getCount());
        }
        // Category names with their recipe counts.
        assertEquals(List.of("Classics 6", "Highballs 4", "Tropical 3"), categories);
        // A nonzero modification time and bytes equal to the server's image of glass 11 show that
        // the old file was overwritten.
        assertNotEquals(0, glass.lastModified());
        assertArrayEquals(Files.readAllBytes(new File(
                "stubs/syncserver/system/glasses/image_urls/000/000/011/original/highball.png").toPath()),
                Files.readAllBytes(glass.toPath()));

        Ingredient soda = db.getIngredientBySERVER_ID(13); // UPDATE: renamed in place
        assertEquals("Club Soda", soda.getName());
        assertEquals("sodawater", soda.getOptionalAssetName());
        // Exactly one row with server id 13: the update changed the row rather than adding one.
        assertEquals(1, count("INGREDIENTS WHERE server_id = 13"));
        assertNull(db.getGarnishesByServerID(4)); // DELETEs: the garnish and its link to 913
        // Three garnishes remain once garnish 4 is deleted.
        assertEquals(3, count("GARNISHES"));
        assertEquals(0, count("GARNISHES_RECIPES WHERE RECIPE = " + db.getRecipesByServerId(913).getId()));

        // The deleted shot glass image is fetched again.
        assertTrue(shotGlass.isFile());
        // No category or ingredient link points at a missing row, so changes naming absent rows
        // left nothing dangling.
        assertEquals(0, count("CATEGORIES_RECIPES WHERE RECIPE NOT IN (SELECT Z_PK FROM RECIPES)"));
        assertEquals(0, count("INGREDIENTS_RECIPES WHERE INGREDIENT NOT IN (SELECT Z_PK FROM INGREDIENTS)"));
        assertNull(db.getRecipeStepByServerId(99)); // its drink is not here
        assertEquals(0, count("CATEGORIES WHERE Z_PK = 9")); // an UPDATE of a category not here
    }

    /** The sync account's password is a setting (pom.xml); no class of the app holds it. */
    @Test
    public void syncPasswordIsASettingNotCode() throws Exception {
        // The password reaches the tests as a system property and must equal the sync server's
        // default.
        String password = System.getProperty("liquorcabinet.password");
        assertEquals(SyncServer.DEFAULT_PASSWORD, password);
        // Each compiled class file is read as ISO-8859-1, which maps every byte to one char, so a
        // plain search finds the password if it is stored as single-byte text; the message names
        // the file.
        try (Stream<Path> files = Files.walk(Paths.get("target/classes/cr/liquorcabinet"))) {
            // The cast turns the stream's iterator method into an Iterable so a for-each can walk
            // it, and the try closes the walk.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
                assertFalse(file.toString(), bytes.contains(password));
            }
        }
    }

    /** A second start on the same database fetches nothing new and shows no dialog. */
    @Test
    public void secondStartFetchesNothingNew() throws Exception {
        startApp();
        AlertDialog first = alert();
        int recipes = db.getRecipesAll().size();

        // A second activity runs on the same database. alert() still returns the first dialog, so
        // no new one was shown, and the version, recipe count and single server id 2 row are
        // unchanged.
        activity = Robolectric.buildActivity(CabinetActivity.class).setup().get();
        settle();
        assertSame(first, alert());
        assertEquals("116", new ParametersDBHelper(activity).getParameter("db_version").getValue());
        assertEquals(recipes, db.getRecipesAll().size());
        assertEquals(1, count("INGREDIENTS WHERE server_id = 2"));
    }

    private int count(String fromWhere) {
        SQLiteDatabase sql = db.getReadableDatabase();
        // Try-with-resources closes the cursor before finally closes the database. COUNT(*) with
        // no matching rows still gives one row holding 0, so moveToFirst always has a row to read.
        try (Cursor c = sql.rawQuery("SELECT COUNT(*) FROM " + fromWhere, null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            sql.close();
        }
    }
}

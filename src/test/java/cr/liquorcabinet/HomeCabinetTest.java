/*
 * Robolectric tests that drive the app from Home and check what the user would see: keyword
 * search, the Cabinet button, the four bottom tabs, hidden tap counts on two Home views, bottle
 * selection in the Cabinet, and Back handling. Each test starts the app, directly or through
 * openCabinetOwning. It reaches a screen with clicks or editor actions and calls settle before
 * asserting on the fragments shown, view states, toasts, dialogs or started intents. The helpers
 * at the bottom read state back out of the views, walking bottle rows by child index and comparing
 * text colours and drawable resource ids with the constants above.
 */
package cr.liquorcabinet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cr.liquorcabinet.DB.DBConnection;
import cr.liquorcabinet.Fragments.CabinetFragment;
import cr.liquorcabinet.Fragments.DrinksCategoryListFragment;
import cr.liquorcabinet.Fragments.DrinksFragment;
import cr.liquorcabinet.Fragments.HomeFragment;
import cr.liquorcabinet.Fragments.IngredientFragment;
import cr.liquorcabinet.Fragments.ListFragment;
import cr.liquorcabinet.Fragments.RestockFragment;
import cr.liquorcabinet.Models.Ingredient;
import cr.liquorcabinet.Models.Recipe;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Home (search, way in, hidden taps), the bottom tabs, the cabinet's bottles and Back. */
@RunWith(RobolectricTestRunner.class)
public class HomeCabinetTest extends AppTest {
    // ingredient server ids of stubs/syncserver/changes.json
    private static final int VODKA = 1, GIN = 2, TONIC = 9, ORANGE_JUICE = 11, LIME_WEDGE = 15;
    /**
     * Opaque ARGB values as returned by TextView.getCurrentTextColor and matched against a
     * bottle's name label: the tests expect ORANGE for a selected bottle, GRAY for one that shares
     * no drink with the selection and WHITE otherwise.
     */
    private static final int GRAY = 0xFF8A8A8A, ORANGE = 0xFFFF8C00, WHITE = 0xFFFFFFFF;

    /** A keyword searched on Home opens the Drinks tab listing the drinks holding a matching ingredient. */
    @Test
    public void homeSearchShowsMatchingDrinks() throws Exception {
        startApp();
        search("rum");
        // Leaving Home through a search brings up the tab bar, which is GONE while Home is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabBarContainer).getVisibility());
        assertNotNull(shown(DrinksFragment.class));
        assertNull(shown(HomeFragment.class));
        // The results are held by the category list fragment inside the Drinks tab, not by
        // DrinksFragment itself.
        DrinksCategoryListFragment list = shown(DrinksCategoryListFragment.class);
        assertEquals("Drinks", this.<TextView>view(list, R.id.tvTitle).getText().toString());
        // Rum, Light Rum (Mojito, Daiquiri); none of the names holds "rum"
        assertEquals(List.of("Cuba Libre", "Daiquiri", "Mojito"), drinkNames(list));
    }

    /** A blank keyword gives an alert and stays on Home; another keyboard action does nothing. */
    @Test
    public void homeSearchNeedsAKeywordAndTheSearchAction() throws Exception {
        startApp();
        // A keyword made only of spaces counts as blank, just as an empty one would.
        search("   ");
        AlertDialog alert = alert();
        assertTrue(alert.isShowing());
        assertEquals("Empty keyword", shadowOf(alert).getTitle());
        assertNotNull(shown(HomeFragment.class));
        assertEquals(View.GONE, activity.findViewById(R.id.tabBarContainer).getVisibility());

        // The alert is dismissed first so the next step types into Home's box with no dialog on
        // top.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        EditText box = view(shown(HomeFragment.class), R.id.searchEditText);
        box.setText("rum");
        // DONE is used in place of SEARCH to show that only the search action triggers a lookup,
        // even with a valid keyword.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        assertNotNull(shown(HomeFragment.class));
        assertNull(shown(DrinksFragment.class));
    }

    /** Home's button opens the Cabinet; each tab shows its fragment and takes the selected look from the last one. */
    @Test
    public void homeButtonOpensCabinetAndTabsSwitch() throws Exception {
        startApp();
        click(view(shown(HomeFragment.class), R.id.goToCabinetButton));
        assertNotNull(shown(CabinetFragment.class));
        assertNull(shown(HomeFragment.class));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabBarContainer).getVisibility());
        // Arriving from Home's button already marks the Cabinet tab as selected, before any tab is
        // tapped.
        assertTab(R.id.cabinetLLID, R.id.cabinetTextTabId, R.id.cabinetTabIconId, R.drawable.cabinet_selected, true);

        click(R.id.drinksLLID);
        assertNotNull(shown(DrinksFragment.class));
        assertNull(shown(CabinetFragment.class));
        assertTab(R.id.drinksLLID, R.id.drinksTextTabId, R.id.drinksTabIconId, R.drawable.drinks_selected, true);
        // The tab left behind falls back to its "_new" icon, the grey label and no background.
        assertTab(R.id.cabinetLLID, R.id.cabinetTextTabId, R.id.cabinetTabIconId, R.drawable.cabinet_new, false);

        click(R.id.listLLID);
        assertNotNull(shown(ListFragment.class));
        assertTab(R.id.listLLID, R.id.listTextTabId, R.id.listTabIconId, R.drawable.list_selected, true);
        assertTab(R.id.drinksLLID, R.id.drinksTextTabId, R.id.drinksTabIconId, R.drawable.drinks_new, false);

        click(R.id.restockLLID);
        assertNotNull(shown(RestockFragment.class));
        assertTab(R.id.restockLLID, R.id.restockTextTabId, R.id.restockTabIconId, R.drawable.restock_selected, true);
        assertTab(R.id.listLLID, R.id.listTextTabId, R.id.listTabIconId, R.drawable.list_new, false);

        click(R.id.cabinetLLID);
        assertNotNull(shown(CabinetFragment.class));
        assertNull(shown(RestockFragment.class));
        assertTab(R.id.cabinetLLID, R.id.cabinetTextTabId, R.id.cabinetTabIconId, R.drawable.cabinet_selected, true);
        assertTab(R.id.restockLLID, R.id.restockTextTabId, R.id.restockTabIconId, R.drawable.restock_new, false);
    }

    /** The fifth tap on the welcome text, and only it, toasts the two database parameters; the count starts over. */
    @Test
    public void fiveTapsOnWelcomeToastTheDbParameters() throws Exception {
        startApp();
        View welcome = view(shown(HomeFragment.class), R.id.welcomeTextView);
        // Counts are taken relative to the toasts already shown after start, so earlier toasts
        // cannot shift the expected numbers.
        int before = ShadowToast.shownToastCount();
        tap(welcome, 4);
        assertEquals(before, ShadowToast.shownToastCount());
        tap(welcome, 1);
        assertEquals(before + 1, ShadowToast.shownToastCount());
        // The toast joins the two parameters in one string, separated by a newline and a space.
        assertEquals("DB Date Version: 0\n Version Number: 116", ShadowToast.getTextOfLatestToast());
        // Five further taps add exactly one toast, which shows that the counter went back to zero
        // after the fifth tap.
        tap(welcome, 5);
        assertEquals(before + 2, ShadowToast.shownToastCount());
    }

    /** Five taps on sendEmail copy the database to external storage as lcbk.db and offer it by e-mail. */
    @Test
    public void fiveTapsOnSendEmailMailTheDatabase() throws Exception {
        startApp();
        View sendEmail = view(shown(HomeFragment.class), R.id.sendEmail);
        // The expected copy lives at the root of external storage under the fixed name lcbk.db.
        File copy = new File(Environment.getExternalStorageDirectory(), "lcbk.db");
        tap(sendEmail, 4);
        // After four taps neither the file copy nor the mail chooser has happened yet.
        assertFalse(copy.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(sendEmail, 1);
        // The copy must match the app's database file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(DBConnection.DB_PATH, "lc.db").toPath()),
                Files.readAllBytes(copy.toPath()));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent as its EXTRA_INTENT, and the database copy
        // travels as EXTRA_STREAM.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(Uri.fromFile(copy), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Owned liquors fill the top row and mixers/garnishes the bottom; a tap selects a bottle, Deselect clears. */
    @Test
    public void cabinetShowsBottlesSelectsAndDeselects() throws Exception {
        CabinetFragment cabinet = openCabinetOwning(VODKA, GIN, TONIC, LIME_WEDGE);
        // Each row is ordered by name, so Gin comes before Vodka. Mixers and garnishes share the
        // bottom row, which is why Lime Wedge sits next to Tonic Water.
        assertEquals(List.of("Gin", "Vodka"), names(cabinet, R.id.contLiquor));
        assertEquals(List.of("Lime Wedge", "Tonic Water"), names(cabinet, R.id.contMixer));
        View deselect = view(cabinet, R.id.btnDeselect);
        // With no selection the Deselect button starts disabled.
        assertFalse(deselect.isEnabled());

        // Index 1 of the liquor row is Vodka because of the alphabetical order above.
        View vodka = bottle(cabinet, R.id.contLiquor, 1);
        click(vodka);
        assertEquals(ORANGE, nameColor(vodka));
        assertEquals(R.drawable.bottle_none_orange, imageRes(vodka));
        assertTrue(deselect.isEnabled());
        // Once a bottle is selected, the main button's description switches from make_now to
        // mix_it.
        assertEquals(activity.getString(R.string.mix_it), buttonText(cabinet));

        click(deselect);
        // The bottle view is fetched again after Deselect so the checks read whatever child now
        // sits at that index.
        vodka = bottle(cabinet, R.id.contLiquor, 1);
        assertEquals(WHITE, nameColor(vodka));
        assertEquals(R.drawable.bottle_none, imageRes(vodka));
        assertFalse(deselect.isEnabled());
        assertEquals(activity.getString(R.string.make_now), buttonText(cabinet));
    }

    /** A selection greys the bottles no drink shares with it, across both rows, and tapping again unselects. */
    @Test
    public void selectionGreysUnsharedBottlesAndTogglesOff() throws Exception {
        CabinetFragment cabinet = openCabinetOwning(VODKA, GIN, TONIC, ORANGE_JUICE);
        // The indices follow the alphabetical order of each row: Gin, Vodka on top and Orange
        // Juice, Tonic Water below.
        View gin = bottle(cabinet, R.id.contLiquor, 0);
        View vodka = bottle(cabinet, R.id.contLiquor, 1);
        View orangeJuice = bottle(cabinet, R.id.contMixer, 0);
        View tonic = bottle(cabinet, R.id.contMixer, 1);

        click(vodka); // vodka drinks: Screwdriver (orange juice), Moscow Mule
        assertEquals(GRAY, nameColor(gin));
        // A greyed bottle's image is also disabled, so it cannot be tapped into the selection.
        assertFalse(gin.findViewById(R.id.ivBottle).isEnabled());
        assertEquals(GRAY, nameColor(tonic));
        // Orange Juice stays white because it shares the Screwdriver with Vodka.
        assertEquals(WHITE, nameColor(orangeJuice));

        click(orangeJuice);
        assertEquals(ORANGE, nameColor(orangeJuice));
        // Both selected bottles stay orange together.
        assertEquals(ORANGE, nameColor(vodka));

        click(vodka); // orange juice stays selected: Screwdriver only
        assertEquals(WHITE, nameColor(vodka));
        assertEquals(R.drawable.bottle_none, imageRes(vodka));
        assertEquals(ORANGE, nameColor(orangeJuice));
        assertEquals(GRAY, nameColor(gin));
        assertEquals(activity.getString(R.string.mix_it), buttonText(cabinet));

        click(orangeJuice); // the last one off resets the cabinet
        assertEquals(WHITE, nameColor(bottle(cabinet, R.id.contLiquor, 0)));
        assertFalse(view(cabinet, R.id.btnDeselect).isEnabled());
        assertEquals(activity.getString(R.string.make_now), buttonText(cabinet));
    }

    /** A row with nothing owned gives way to its add button, which opens the ingredient screen. */
    @Test
    public void emptyRowShowsItsAddButton() throws Exception {
        // Only Tonic is owned, so the liquor row is empty while the mixer row has a bottle.
        CabinetFragment cabinet = openCabinetOwning(TONIC);
        assertEquals(View.GONE, view(cabinet, R.id.scrollLiquor).getVisibility());
        assertEquals(View.VISIBLE, view(cabinet, R.id.btnAddLiquor).getVisibility());
        assertEquals(View.VISIBLE, view(cabinet, R.id.scrollMixer).getVisibility());
        assertEquals(View.GONE, view(cabinet, R.id.btnAddMixer).getVisibility());

        click(view(cabinet, R.id.btnAddLiquor));
        assertNotNull(shown(IngredientFragment.class));
        // The cabinet's own content is hidden while the ingredient screen is shown over it.
        assertEquals(View.GONE, view(cabinet, R.id.cabinetView).getVisibility());
    }

    /** Back at the top level asks before exiting; "No" stays, "Yes!" finishes the activity. */
    @Test
    public void backAtTopLevelAsksToExit() throws Exception {
        startApp();
        // Back pressed on Home itself, the top level, should raise the Exit dialog.
        activity.onBackPressed();
        AlertDialog exit = alert();
        assertEquals("Exit", shadowOf(exit).getTitle().toString());
        // The negative button is the "No" choice and must leave the activity running.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // The positive button, "Yes!", finishes the activity.
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());
    }

    /** Back from Cabinet > add/remove returns to the cabinet with its tab bar, and only then asks to exit. */
    @Test
    public void backClosesIngredientScreenToCabinet() throws Exception {
        startApp();
        click(view(shown(HomeFragment.class), R.id.goToCabinetButton));
        CabinetFragment cabinet = shown(CabinetFragment.class);
        click(view(cabinet, R.id.btnAddRemove));
        assertNotNull(shown(IngredientFragment.class));
        // The ingredient screen hides the tab bar, and Back must bring it back.
        assertEquals(View.GONE, activity.findViewById(R.id.tabBarContainer).getVisibility());

        activity.onBackPressed();
        settle();
        assertNull(shown(IngredientFragment.class));
        assertEquals(View.VISIBLE, view(cabinet, R.id.cabinetView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabBarContainer).getVisibility());
        // The first Back only closes the ingredient screen, with no exit dialog.
        assertFalse(dialogShowing());

        activity.onBackPressed();
        // The second Back is now at the top level and asks to exit.
        assertTrue(dialogShowing());
    }

    /** Back from the searched drinks list returns to the Drinks categories. */
    @Test
    public void backClosesSearchResultsToDrinkCategories() throws Exception {
        startApp();
        search("rum");
        DrinksFragment drinks = shown(DrinksFragment.class);
        // While the search results are shown, the Drinks tab's own category container is hidden.
        assertEquals(View.GONE, view(drinks, R.id.drinksContainerId).getVisibility());

        activity.onBackPressed();
        settle();
        assertNull(shown(DrinksCategoryListFragment.class));
        assertEquals(View.VISIBLE, view(drinks, R.id.drinksContainerId).getVisibility());
        assertFalse(dialogShowing());
    }

    // ---- helpers ----

    private void search(String keyword) throws InterruptedException {
        EditText box = view(shown(HomeFragment.class), R.id.searchEditText);
        box.setText(keyword);
        // SEARCH is the one editor action that Home turns into a lookup.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    private boolean dialogShowing() {
        AlertDialog dialog = alert();
        // Null when no alert has been shown at all, which counts as no dialog.
        return dialog != null && dialog.isShowing();
    }

    private void tap(View view, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            // Each tap is a full click, so tap counters in the app see them as separate taps.
            click(view);
        }
    }

    /** Owns these ingredients, opens the Cabinet, and reloads it as a tab switch through Restock does. */
    private CabinetFragment openCabinetOwning(int... serverIds) throws Exception {
        startApp();
        for (int id : serverIds) {
            // The ids are server ids from the stub data. Each ingredient is marked as owned (1)
            // and saved before the Cabinet is first opened.
            Ingredient ingredient = db.getIngredientBySERVER_ID(id);
            ingredient.setIsInCabinet(1);
            db.save(ingredient);
        }
        click(view(shown(HomeFragment.class), R.id.goToCabinetButton));
        click(R.id.restockLLID);
        click(R.id.cabinetLLID);
        return shown(CabinetFragment.class);
    }

    private List<String> drinkNames(DrinksCategoryListFragment list) {
        // The group items of this adapter are Recipe objects, so group order gives the listed
        // drink order.
        ExpandableListAdapter adapter = this.<ExpandableListView>view(list, R.id.listviewTypesDCL).getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            names.add(((Recipe) adapter.getGroup(i)).getName());
        }
        return names;
    }

    private View bottle(CabinetFragment cabinet, int rowId, int index) {
        // Bottles are direct children of the row container, in display order.
        return this.<ViewGroup>view(cabinet, rowId).getChildAt(index);
    }

    private List<String> names(CabinetFragment cabinet, int rowId) {
        ViewGroup row = view(cabinet, rowId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            names.add(((TextView) row.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    private int nameColor(View bottle) {
        return ((TextView) bottle.findViewById(R.id.tvName)).getCurrentTextColor();
    }

    private int imageRes(View bottle) {
        // getCreatedFromResId returns the resource id the ImageView's drawable was loaded from, so
        // icons are compared as R.drawable ids.
        return shadowOf(((ImageView) bottle.findViewById(R.id.ivBottle)).getDrawable()).getCreatedFromResId();
    }

    private String buttonText(CabinetFragment cabinet) {
        return this.<TextView>view(cabinet, R.id.tvButtonDescription).getText().toString();
    }

    private void assertTab(int tabId, int labelId, int iconId, int iconRes, boolean selected) {
        // The selected colour comes from a colour resource, while an unselected label is expected
        // in the fixed grey 0xFF808080.
        int color = selected ? activity.getColor(R.color.tabBarSelected) : 0xFF808080;
        assertEquals(color, ((TextView) activity.findViewById(labelId)).getCurrentTextColor());
        ImageView icon = activity.findViewById(iconId);
        assertEquals(iconRes, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Only the selected tab has a background drawable; every other tab's background is null.
        assertEquals(selected, activity.findViewById(tabId).getBackground() != null);
    }
}

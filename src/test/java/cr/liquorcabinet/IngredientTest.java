/*
 * Robolectric tests for the ingredient screen opened from the Cabinet's add/remove button and for
 * the create-ingredient screen opened from it. They cover tapping rows to own or un-own
 * ingredients, the type tabs, search, section headers, the side index, sub-ingredient expansion,
 * taps made before the lists load, and creating custom ingredients with their validation alerts.
 * Results are checked in the views, by reading the group rows of each ExpandableListView's
 * adapter, and in db through the owned-ingredient and sub-ingredient queries. openIngredients and
 * openCreate each click their way forward and assert that the next screen is shown before
 * returning it.
 */
package cr.liquorcabinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cr.liquorcabinet.Activities.CabinetActivity;
import cr.liquorcabinet.Fragments.CabinetFragment;
import cr.liquorcabinet.Fragments.CreateIngredientFragment;
import cr.liquorcabinet.Fragments.HomeFragment;
import cr.liquorcabinet.Fragments.IngredientFragment;
import cr.liquorcabinet.Models.Ingredient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Every test enters through the Cabinet, so Back from the ingredient screen returns there and its
 * rows can be checked.
 */
@RunWith(RobolectricTestRunner.class)
public class IngredientTest extends AppTest {

    /** Tapping ingredients owns them in the DB, lists them under Owned, and the cabinet shows their bottles. */
    @Test
    public void tapOwnsIngredientsAndTheCabinetShowsThem() throws Exception {
        CabinetFragment cabinet = openCabinet();
        // With nothing owned yet, the liquor row shows its add button instead of bottles.
        assertEquals(View.VISIBLE, view(cabinet, R.id.btnAddLiquor).getVisibility());
        IngredientFragment screen = openIngredients(cabinet);
        for (String name : new String[] {"Gin", "Light Rum", "Tonic Water"}) {
            // Tapping a row in the All list toggles that ingredient's ownership in the database.
            tap(view(screen, R.id.listviewAll), name);
        }
        // The owned list comes back in name order and includes Light Rum, a sub-ingredient.
        assertEquals(Arrays.asList("Gin", "Light Rum", "Tonic Water"), names(db.getOwnedIngredientList()));
        click(view(screen, R.id.optionOwned));
        assertEquals(View.VISIBLE, view(screen, R.id.contentOwned).getVisibility());
        // Light Rum is not a group row of the Owned list, which holds only Gin and Tonic Water.
        assertEquals(Arrays.asList("Gin", "Tonic Water"), rows(view(screen, R.id.listviewOwned)));

        activity.onBackPressed();
        settle();
        assertNull(shown(IngredientFragment.class));
        assertEquals(View.GONE, view(cabinet, R.id.btnAddLiquor).getVisibility());
        // Back on the cabinet, Light Rum has its own bottle in the liquor row even though it is a
        // sub-ingredient.
        assertEquals(Arrays.asList("Gin", "Light Rum"), bottles(view(cabinet, R.id.contLiquor)));
        assertEquals(Arrays.asList("Tonic Water"), bottles(view(cabinet, R.id.contMixer)));
    }

    /** Type tabs list only their type, search finds sub-ingredients too, a second tap un-owns, an owned child half-checks its parent. */
    @Test
    public void tabsSearchAndUntap() throws Exception {
        IngredientFragment screen = openIngredients(openCabinet());
        click(view(screen, R.id.optionMixer));
        // Picking a type tab hides the All content.
        assertEquals(View.GONE, view(screen, R.id.contentAll).getVisibility());
        assertEquals(Arrays.asList("Club Soda", "Cola", "Ginger Beer", "Lime Juice", "Orange Juice", "Simple Syrup",
                "Tonic Water"), rows(view(screen, R.id.listviewMixer)));
        click(view(screen, R.id.optionGarnish));
        assertEquals(Arrays.asList("Lime Wedge", "Mint", "Salt"), rows(view(screen, R.id.listviewGarnish)));
        click(view(screen, R.id.optionLiquor));
        ExpandableListView liquor = view(screen, R.id.listviewLiquor);
        // The liquor tab lists only top-level liquors; Dark Rum and Light Rum do not appear as
        // group rows.
        assertEquals(Arrays.asList("Gin", "Rum", "Tequila", "Triple Sec", "Vodka"), rows(liquor));

        EditText search = view(screen, R.id.searchEditText);
        // Search ignores case: "RUM" matches Rum and its sub-ingredients, which then appear as
        // group rows of their own.
        search.setText("RUM");
        settle();
        assertEquals(Arrays.asList("Dark Rum", "Light Rum", "Rum"), rows(liquor));
        tap(liquor, "Rum");
        assertEquals(Arrays.asList("Rum"), names(db.getOwnedIngredientList()));
        tap(liquor, "Rum");
        // The second tap on the same row un-owns it, leaving the owned list empty.
        assertEquals(Arrays.asList(), names(db.getOwnedIngredientList()));

        click(view(screen, R.id.optionAll));
        // Switching back to All clears the search text.
        assertEquals("", search.getText().toString());
        ExpandableListView all = view(screen, R.id.listviewAll);
        tap(all, "Light Rum");
        View rumCheck = group(all, "Rum").findViewById(R.id.checkInStock);
        assertEquals(View.VISIBLE, rumCheck.getVisibility());
        // An owned child shows its parent's check at about 0.4 alpha, a half check, while the
        // parent itself stays un-owned, as the next line confirms.
        assertEquals(0.4f, rumCheck.getAlpha(), 0.01f);
        assertEquals(Arrays.asList("Light Rum"), names(db.getOwnedIngredientList()));
    }

    /** Each letter's section has its header, the side index jumps to a section, the expand control shows sub-ingredients. */
    @Test
    public void listSectionsIndexAndExpand() throws Exception {
        IngredientFragment screen = openIngredients(openCabinet());
        ExpandableListView all = view(screen, R.id.listviewAll);
        // Rum's group index doubles as the position where the "R" section starts.
        int rum = rows(all).indexOf("Rum");
        assertEquals("R", header(all, rum));
        assertEquals("S", header(all, rum + 1)); // Salt
        assertNull(header(all, rum + 2)); // Simple Syrup

        ViewGroup index = view(screen, R.id.sideIndexAll);
        // The side index has one TextView per letter; clicking the "R" entry should scroll the
        // list.
        for (int i = 0; i < index.getChildCount(); i++) {
            if (((TextView) index.getChildAt(i)).getText().toString().equals("R")) {
                click(index.getChildAt(i));
            }
        }
        // After the jump, the first visible row is Rum, the start of the R section.
        assertEquals(rum, all.getFirstVisiblePosition());

        click(group(all, "Rum").findViewById(R.id.expand_reduce));
        assertTrue(all.isGroupExpanded(rum));
        assertEquals(Arrays.asList("Dark Rum", "Light Rum"), names(db.getSubIngredientList("Rum")));
        // The adapter's child count for Rum matches the two sub-ingredients in the database.
        assertEquals(2, all.getExpandableListAdapter().getChildrenCount(rum));
    }

    /** A tab tapped before a screen's list has loaded is ignored; the lists then load. */
    @Test
    public void tabsBeforeTheListsLoadAreIgnored() throws Exception {
        startApp();
        List<Runnable> held = holdTasks(); // the next start makes both screens, hidden, and starts their loads
        // A fresh activity is built while tasks are held, so its screens are created but their
        // lists cannot load yet.
        activity = Robolectric.buildActivity(CabinetActivity.class).setup().get();
        settle();
        click(view(shown(HomeFragment.class), R.id.goToCabinetButton));
        IngredientFragment screen = openIngredients(shown(CabinetFragment.class));
        // This Mixer tap and the Liquor tap on the create screen both land before any list has
        // loaded.
        click(view(screen, R.id.optionMixer));
        CreateIngredientFragment create = openCreate(screen);
        click(view(create, R.id.optionLiquor2));
        // Only after the held tasks run do the lists fill; the checks below show the earlier taps
        // left each screen on its default content.
        release(held);

        assertTrue(rows(view(create, R.id.listviewTypes)).contains("Gin"));
        activity.onBackPressed();
        settle();
        assertEquals(View.VISIBLE, view(screen, R.id.contentAll).getVisibility());
        assertTrue(rows(view(screen, R.id.listviewAll)).contains("Gin"));
    }

    /** Custom ingredients of a picked type are saved owned under that type, and the e-mail offer sends a suggestion. */
    @Test
    public void createIngredientOfPickedType() throws Exception {
        IngredientFragment screen = openIngredients(openCabinet());
        CreateIngredientFragment create = openCreate(screen);
        click(view(create, R.id.optionLiquor2));
        // Tapping Gin in the type list picks it as the new ingredient's parent type.
        tap(view(create, R.id.listviewTypes), "Gin");
        assertEquals("Gin", ((TextView) view(create, R.id.selectedType)).getText().toString());
        ((EditText) view(create, R.id.edName)).setText("Old Tom Gin");
        click(view(create, R.id.btnAddIngredient));

        // A successful add is followed by the send_email alert offering to mail the suggestion.
        assertEquals(activity.getString(R.string.send_email), shadowOf(alert()).getTitle().toString());
        click(alert().getButton(AlertDialog.BUTTON_POSITIVE));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("New Ingredient Suggestion", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Whatever the answer to the alert, the create screen closes and the ingredient view is
        // shown again.
        assertNull(shown(CreateIngredientFragment.class));
        assertEquals(View.VISIBLE, view(screen, R.id.ingredientViewId).getVisibility());

        // The custom ingredient is stored as a sub-ingredient of the picked type, as a liquor and
        // already owned (1).
        Ingredient made = db.getSubIngredientList("Gin").get(0);
        assertEquals("Old Tom Gin", made.getName());
        assertEquals(Ingredient.TYPE_LIQUOR, made.getType());
        assertEquals(1, made.getIsInCabinet());

        create = openCreate(screen); // the same screen again: its type list still holds Gin
        tap(view(create, R.id.listviewTypes), "Gin");
        ((EditText) view(create, R.id.edName)).setText("Sloe Gin");
        click(view(create, R.id.btnAddIngredient));
        // Declining the e-mail offer still keeps the saved ingredient.
        click(alert().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(Arrays.asList("Old Tom Gin", "Sloe Gin"), names(db.getSubIngredientList("Gin")));
        ExpandableListView all = view(screen, R.id.listviewAll);
        // The All list's Gin group picks up both custom ingredients as children.
        assertEquals(2, all.getExpandableListAdapter().getChildrenCount(rows(all).indexOf("Gin")));
    }

    /** An empty or blank name, or no type picked, gives its alert and saves nothing. */
    @Test
    public void createIngredientErrors() throws Exception {
        CreateIngredientFragment create = openCreate(openIngredients(openCabinet()));
        // Owned and non-owned ingredient counts are summed so that any saved row, owned or not,
        // would change the total.
        int before = db.getOwnedIngredientList().size() + db.getIngredientList().size();
        EditText name = view(create, R.id.edName);
        // An empty name and a whitespace-only name both fail with name_error.
        for (String typed : new String[] {"", "   "}) {
            name.setText(typed);
            click(view(create, R.id.btnAddIngredient));
            assertAlert(R.string.name_error);
        }
        name.setText("Old Tom Gin");
        click(view(create, R.id.btnAddIngredient));
        // With a valid name but no type tapped, the type error is raised.
        assertAlert(R.string.type_error);
        assertNotNull(shown(CreateIngredientFragment.class));
        assertEquals(before, db.getOwnedIngredientList().size() + db.getIngredientList().size());
    }

    private void assertAlert(int message) throws InterruptedException {
        // Checks the shared title and the given message, then dismisses with the positive button
        // so the next click starts with no dialog.
        assertEquals(activity.getString(R.string.custom_ingredient_error), shadowOf(alert()).getTitle().toString());
        assertEquals(activity.getString(message), shadowOf(alert()).getMessage().toString());
        click(alert().getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private IngredientFragment openIngredients(CabinetFragment cabinet) throws InterruptedException {
        click(view(cabinet, R.id.btnAddRemove));
        IngredientFragment screen = shown(IngredientFragment.class);
        assertNotNull(screen);
        return screen;
    }

    private CreateIngredientFragment openCreate(IngredientFragment screen) throws InterruptedException {
        click(view(screen, R.id.btnCreate));
        CreateIngredientFragment create = shown(CreateIngredientFragment.class);
        assertNotNull(create);
        return create;
    }

    /** The tappable group row of an ingredient, under its section header. */
    private View group(ExpandableListView list, String name) {
        int g = rows(list).indexOf(name);
        ViewGroup row = (ViewGroup) list.getExpandableListAdapter().getGroupView(g, false, null, list);
        // The group view holds the section header before the row, so the last child is the row
        // itself.
        return row.getChildAt(row.getChildCount() - 1);
    }

    /** The names of a list's group rows, in order. */
    private List<String> rows(ExpandableListView list) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int g = 0; g < a.getGroupCount(); g++) {
            // Group items of these adapters are Ingredient objects.
            names.add(((Ingredient) a.getGroup(g)).getName());
        }
        return names;
    }

    private List<String> names(List<Ingredient> ingredients) {
        List<String> names = new ArrayList<>();
        for (Ingredient i : ingredients) {
            names.add(i.getName());
        }
        return names;
    }

    private List<String> bottles(ViewGroup row) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            // Reads each bottle's name label in row order.
            names.add(((TextView) row.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }
}

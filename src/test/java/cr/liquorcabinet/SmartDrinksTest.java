/*
 * Covers the smart-drinks search that the cabinet's Make now button opens, through the UI only. A
 * test gets the cabinet from openCabinet() and changes what is owned with toggle(), which taps
 * names on the add/remove screen and goes back. It may select a bottle with bottle(), then calls
 * makeNow() to press the button and get the SmartDrinksFragment. drinks() reads the Recipe names
 * of the Ready to mix or If you had list in shown order, and label() reads the button's caption,
 * make_now or mix_it. id() turns an ingredient name into the id string that
 * getOwnedIngredientIDS() returns, so owned ids can be checked directly.
 */
package cr.liquorcabinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cr.liquorcabinet.Fragments.CabinetFragment;
import cr.liquorcabinet.Fragments.DrinkDetailFragment;
import cr.liquorcabinet.Fragments.IngredientFragment;
import cr.liquorcabinet.Fragments.SmartDrinksFragment;
import cr.liquorcabinet.Models.Ingredient;
import cr.liquorcabinet.Models.Recipe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmartDrinksTest extends AppTest {

    /** Make now puts owned drinks under Ready to mix, those missing 1 then 2 under If you had; a drink opens its details. */
    @Test
    public void makeNowSplitsDrinksByWhatIsMissing() throws Exception {
        CabinetFragment cabinet = openCabinet();
        // Owned afterwards: Gin, Tonic Water and Vodka; each toggle() tap flips ownership, so
        // naming an ingredient again in a later call removes it.
        toggle(cabinet, "Gin", "Tonic Water", "Vodka");
        // With no bottle selected the button offers make_now.
        assertEquals(activity.getString(R.string.make_now), label(cabinet));
        SmartDrinksFragment smart = makeNow(cabinet);
        // The cabinet view is hidden while the results are up, and it is visible again after the
        // last Back below.
        assertEquals(View.GONE, view(cabinet, R.id.cabinetView).getVisibility());
        // Only drinks with nothing missing are ready; the If you had list holds drinks missing one
        // ingredient before those missing two.
        assertEquals(Arrays.asList("Gin and Tonic"), drinks(smart, R.id.listviewReadyToMix));
        assertEquals(Arrays.asList("Screwdriver", "Moscow Mule"), drinks(smart, R.id.listviewIfYouHad));
        // Ready to mix is not empty, so it is the tab shown first.
        assertEquals(View.VISIBLE, view(smart, R.id.contentReadyToMix).getVisibility());
        assertEquals(View.GONE, view(smart, R.id.contentIfYouHad).getVisibility());

        click(view(smart, R.id.optionIfYouHad));
        assertEquals(View.GONE, view(smart, R.id.contentReadyToMix).getVisibility());
        assertEquals(View.VISIBLE, view(smart, R.id.contentIfYouHad).getVisibility());
        ExpandableListView ifYouHad = view(smart, R.id.listviewIfYouHad);
        // A click is simulated on group 0 using a group view built from the adapter; the details
        // screen that opens names that drink.
        ifYouHad.performItemClick(ifYouHad.getExpandableListAdapter().getGroupView(0, false, null, ifYouHad), 0, 0);
        settle();
        DrinkDetailFragment details = shown(DrinkDetailFragment.class);
        assertEquals("Screwdriver", ((TextView) view(details, R.id.tvRecipeName)).getText().toString());

        // The first Back closes the details and shows the search again; the second closes the
        // search and shows the cabinet.
        activity.onBackPressed();
        settle();
        assertNull(shown(DrinkDetailFragment.class));
        assertEquals(View.VISIBLE, view(smart, R.id.containerSmartSearch).getVisibility());
        activity.onBackPressed();
        settle();
        assertNull(shown(SmartDrinksFragment.class));
        assertEquals(View.VISIBLE, view(cabinet, R.id.cabinetView).getVisibility());
    }

    /** With a bottle selected the button reads Mix it and only drinks with that bottle show, opening on If you had; an empty result then shows only no_drinks. */
    @Test
    public void mixItKeepsOnlyDrinksWithTheSelectedBottle() throws Exception {
        CabinetFragment cabinet = openCabinet();
        toggle(cabinet, "Gin", "Tonic Water", "Vodka");
        // Selecting a bottle turns the caption into mix_it and limits the results to drinks with
        // that bottle.
        click(bottle(cabinet, "Vodka"));
        assertEquals(activity.getString(R.string.mix_it), label(cabinet));
        SmartDrinksFragment smart = makeNow(cabinet);
        // Gin and Tonic drops out once Vodka is selected, so Ready to mix is empty and the screen
        // opens on If you had instead.
        assertTrue(drinks(smart, R.id.listviewReadyToMix).isEmpty());
        assertEquals(Arrays.asList("Screwdriver", "Moscow Mule"), drinks(smart, R.id.listviewIfYouHad));
        assertEquals(View.GONE, view(smart, R.id.contentReadyToMix).getVisibility());
        assertEquals(View.VISIBLE, view(smart, R.id.contentIfYouHad).getVisibility());
        activity.onBackPressed();
        settle();

        toggle(cabinet, "Salt"); // only in the margarita, which misses three
        // The second tap on Vodka deselects it before Salt is selected, so only Salt filters the
        // results.
        click(bottle(cabinet, "Vodka"));
        click(bottle(cabinet, "Salt"));
        assertEquals(activity.getString(R.string.mix_it), label(cabinet));
        smart = makeNow(cabinet);
        // No drink with Salt misses at most two, so neither list has a drink: no_drinks shows and
        // the If you had content is hidden.
        assertEquals(View.VISIBLE, view(smart, R.id.no_drinks).getVisibility());
        assertEquals(View.GONE, view(smart, R.id.contentIfYouHad).getVisibility());
    }

    /** An empty cabinet gives a toast, a cabinet that makes nothing shows no_drinks, and a later Make now with drinks shows them. */
    @Test
    public void emptyCabinetToastThenNoDrinksThenDrinksAgain() throws Exception {
        CabinetFragment cabinet = openCabinet();
        // With nothing owned, Make now only shows the empty_cabinet toast and opens no screen.
        click(view(cabinet, R.id.btnMakeNow));
        assertEquals(activity.getString(R.string.empty_cabinet), ShadowToast.getTextOfLatestToast());
        assertNull(shown(SmartDrinksFragment.class));

        // Owning only Salt makes no drink: no_drinks shows, Ready to mix is hidden and its tab
        // cannot be tapped.
        toggle(cabinet, "Salt");
        SmartDrinksFragment smart = makeNow(cabinet);
        assertEquals(View.VISIBLE, view(smart, R.id.no_drinks).getVisibility());
        assertEquals(View.GONE, view(smart, R.id.contentReadyToMix).getVisibility());
        assertFalse(view(smart, R.id.optionReadyToMix).isEnabled());
        activity.onBackPressed();
        settle();

        // the reused screen must undo the empty state
        toggle(cabinet, "Gin", "Tonic Water");
        smart = makeNow(cabinet);
        assertEquals(View.GONE, view(smart, R.id.no_drinks).getVisibility());
        assertEquals(View.VISIBLE, view(smart, R.id.contentReadyToMix).getVisibility());
        assertTrue(view(smart, R.id.optionReadyToMix).isEnabled());
        // Both tabs must be enabled again, not only the one shown.
        assertTrue(view(smart, R.id.optionIfYouHad).isEnabled());
        assertEquals(Arrays.asList("Gin and Tonic"), drinks(smart, R.id.listviewReadyToMix));
    }

    /** An owned child counts its parent but an owned parent not its children; garnishes are never missing; one-missing drinks sort by what is missing. */
    @Test
    public void childCountsForParentNotReverseAndGarnishesNeverMiss() throws Exception {
        CabinetFragment cabinet = openCabinet();
        // Five owned ingredients, among them Light Rum, whose parent is Rum.
        toggle(cabinet, "Light Rum", "Lime Juice", "Simple Syrup", "Tequila", "Triple Sec");
        List<String> ids = db.getOwnedIngredientIDS();
        // Owning the child Light Rum puts its parent Rum among the owned ids, but not its sibling
        // Dark Rum.
        assertTrue(ids.contains(id("Light Rum")));
        assertTrue(ids.contains(id("Rum")));
        assertFalse(ids.contains(id("Dark Rum")));
        SmartDrinksFragment smart = makeNow(cabinet);
        assertEquals(Arrays.asList("Daiquiri", "Margarita"), drinks(smart, R.id.listviewReadyToMix));
        // Drinks missing one ingredient are sorted by what is missing rather than by drink name,
        // so Mojito comes before Cuba Libre.
        assertEquals(Arrays.asList("Mojito", "Cuba Libre", "Moscow Mule"), drinks(smart, R.id.listviewIfYouHad));
        ExpandableListView ifYouHad = view(smart, R.id.listviewIfYouHad);
        // A group row shows the missing ingredient as its section title, Club Soda for the Mojito;
        // garnishes are never counted as missing.
        View mojitoRow = ifYouHad.getExpandableListAdapter().getGroupView(0, false, null, ifYouHad);
        assertEquals("Club Soda", ((TextView) mojitoRow.findViewById(R.id.sectionTitle)).getText().toString());
        activity.onBackPressed();
        settle();

        // Swaps Light Rum for its parent Rum; an owned parent does not count for its children, so
        // Light Rum's id is no longer owned.
        toggle(cabinet, "Light Rum", "Rum");
        ids = db.getOwnedIngredientIDS();
        assertTrue(ids.contains(id("Rum")));
        assertFalse(ids.contains(id("Light Rum")));
        smart = makeNow(cabinet);
        // Daiquiri leaves Ready to mix, so owning Rum alone does not make ready a drink that
        // needed the Light Rum owned before.
        assertEquals(Arrays.asList("Margarita"), drinks(smart, R.id.listviewReadyToMix));
        assertEquals(Arrays.asList("Cuba Libre", "Daiquiri", "Mojito", "Moscow Mule"),
                drinks(smart, R.id.listviewIfYouHad));
    }

    /** Taps each named ingredient on the add/remove screen (All tab), then goes back to the cabinet. */
    private void toggle(CabinetFragment cabinet, String... names) throws Exception {
        // Each tap on the All list flips that ingredient's ownership, and Back returns to the same
        // cabinet fragment the callers keep using.
        click(view(cabinet, R.id.btnAddRemove));
        IngredientFragment screen = shown(IngredientFragment.class);
        for (String name : names) {
            tap(view(screen, R.id.listviewAll), name);
        }
        activity.onBackPressed();
        settle();
    }

    /**
     * Fails at once if no smart-drinks screen is shown, as when only the empty-cabinet toast
     * appeared.
     */
    private SmartDrinksFragment makeNow(CabinetFragment cabinet) throws InterruptedException {
        click(view(cabinet, R.id.btnMakeNow));
        SmartDrinksFragment smart = shown(SmartDrinksFragment.class);
        assertNotNull(smart);
        return smart;
    }

    /**
     * The caption is the tvButtonDescription text inside the Make now button.
     */
    private String label(CabinetFragment cabinet) {
        View button = view(cabinet, R.id.btnMakeNow);
        return ((TextView) button.findViewById(R.id.tvButtonDescription)).getText().toString();
    }

    private View bottle(CabinetFragment cabinet, String name) {
        // The liquor row is searched before the mixer row; the first bottle whose tvName matches
        // is returned, else the test fails.
        for (int row : new int[] {R.id.contLiquor, R.id.contMixer}) {
            ViewGroup bottles = view(cabinet, row);
            for (int i = 0; i < bottles.getChildCount(); i++) {
                View b = bottles.getChildAt(i);
                if (((TextView) b.findViewById(R.id.tvName)).getText().toString().equals(name)) {
                    return b;
                }
            }
        }
        throw new AssertionError("no bottle " + name);
    }

    /** The drink names a smart-drinks list shows, in order. */
    private List<String> drinks(Fragment smart, int listId) {
        ExpandableListAdapter a = ((ExpandableListView) view(smart, listId)).getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        // A list that never got an adapter counts as empty rather than failing.
        for (int g = 0; a != null && g < a.getGroupCount(); g++) {
            names.add(((Recipe) a.getGroup(g)).getName());
        }
        return names;
    }

    /**
     * Parents are checked before their sub-ingredients. The id is returned as a String because
     * getOwnedIngredientIDS() returns strings, and an unknown name fails the test.
     */
    private String id(String ingredient) {
        for (Ingredient parent : db.getIngredientList()) {
            if (parent.getName().equals(ingredient)) {
                return String.valueOf(parent.getId());
            }
            for (Ingredient child : parent.getSubIngredients()) {
                if (child.getName().equals(ingredient)) {
                    return String.valueOf(child.getId());
                }
            }
        }
        throw new AssertionError("no ingredient " + ingredient);
    }
}

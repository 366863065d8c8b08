/*
 * Drives the restock (shopping list) screen through the UI, and calls the shopping-cart methods of
 * the database helper directly. Each test starts the app with startApp() from AppTest and reaches
 * the Restock tab through openRestock(). row() and names() read the ExpandableListView adapters,
 * whose groups are Ingredient objects. After each action the ingredient is reloaded by server id,
 * so the assertions see what was saved rather than an object the screen may still hold.
 * putOnList(), scratch() and flags() set and read the shopping-cart, scratched-off and cabinet
 * flags through db.
 */
package cr.liquorcabinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cr.liquorcabinet.Fragments.AddRestockIngredientsFragment;
import cr.liquorcabinet.Fragments.CabinetFragment;
import cr.liquorcabinet.Fragments.HomeFragment;
import cr.liquorcabinet.Fragments.RestockFragment;
import cr.liquorcabinet.Models.Ingredient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestockTest extends AppTest {

    /** Add opens the picker; the tapped ingredients are on the shopping list after Done. */
    @Test
    public void addPicksIngredientsOntoTheShoppingList() throws Exception {
        startApp();
        RestockFragment restock = openRestock();
        // Nothing has been put on the list in this test, so the empty view shows.
        assertEquals(View.VISIBLE, view(restock, R.id.emptyView).getVisibility());

        click(view(restock, R.id.btnAdd));
        AddRestockIngredientsFragment add = shown(AddRestockIngredientsFragment.class);
        assertNotNull(add);
        // While the picker is open the restock list and the tab bar are hidden; Done must bring
        // both back, as checked below.
        assertEquals(View.GONE, view(restock, R.id.ingredientViewId).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tabBarContainer).getVisibility());
        ExpandableListView picker = view(add, R.id.listviewAll);
        click(row(picker, "Gin"));
        click(row(picker, "Cola"));
        click(view(add, R.id.btnDone));

        assertNull(shown(AddRestockIngredientsFragment.class));
        assertEquals(View.VISIBLE, view(restock, R.id.ingredientViewId).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabBarContainer).getVisibility());
        // Cola comes before Gin although Gin was tapped first: the list is in name order, not tap
        // order.
        assertEquals(List.of("Cola", "Gin"), names(view(restock, R.id.listviewAll)));
        assertEquals(View.GONE, view(restock, R.id.emptyView).getVisibility());
    }

    /**
     * Picking an owned ingredient takes it out of the cabinet; a second tap restores both,
     * also from a row drawn while it was in the cart (another tab's).
     */
    @Test
    public void pickerTogglesCartAndRestoresTheCabinetFlag() throws Exception {
        startApp();
        // Gin (server id 2) is marked as owned before the screen opens, so the picker's first tap
        // has a cabinet flag to take away.
        Ingredient gin = ingredient(2);
        gin.setIsInCabinet(1);
        db.save(gin);
        RestockFragment restock = openRestock();
        click(view(restock, R.id.btnAdd));
        ExpandableListView picker = view(shown(AddRestockIngredientsFragment.class), R.id.listviewAll);

        // Each tap flips both flags together: into the cart means out of the cabinet, and the
        // second tap reverses both, as the reloads after each tap show.
        click(row(picker, "Gin"));
        assertEquals(1, ingredient(2).getShoppingCart());
        assertEquals(0, ingredient(2).getIsInCabinet());
        click(row(picker, "Gin"));
        assertEquals(0, ingredient(2).getShoppingCart());
        assertEquals(1, ingredient(2).getIsInCabinet());
        // A third tap puts Gin back in the cart, then Gin is tapped on the Liquor tab, whose row
        // was drawn while Gin was in the cart; that tap must still clear the cart flag and restore
        // the cabinet flag.
        click(row(picker, "Gin"));
        click(view(shown(AddRestockIngredientsFragment.class), R.id.optionLiquor));
        click(row(view(shown(AddRestockIngredientsFragment.class), R.id.listviewLiquor), "Gin"));
        assertEquals(0, ingredient(2).getShoppingCart());
        assertEquals(1, ingredient(2).getIsInCabinet());

        activity.onBackPressed(); // Back leaves the picker like Done
        settle();
        assertNull(shown(AddRestockIngredientsFragment.class));
        // Gin ended out of the cart, so the list is left empty.
        assertEquals(List.of(), names(view(restock, R.id.listviewAll)));
    }

    /** A tab tapped before the picker's list has loaded is ignored; the list then loads. */
    @Test
    public void tabBeforeThePickerLoadsIsIgnored() throws Exception {
        startApp();
        RestockFragment restock = openRestock();
        // Tasks are held from here until release(held), so the Liquor tab is tapped before the
        // picker's list has loaded.
        List<Runnable> held = holdTasks();
        click(view(restock, R.id.btnAdd));
        AddRestockIngredientsFragment add = shown(AddRestockIngredientsFragment.class);
        click(view(add, R.id.optionLiquor));
        release(held);
        // The All tab is still the one shown after release, so the early Liquor tap had no effect.
        assertEquals(View.VISIBLE, view(add, R.id.contentAll).getVisibility());
        assertTrue(names(view(add, R.id.listviewAll)).contains("Lime Juice"));
    }

    /** A tap scratches a row off (strike line), a second tap undoes it; Remove/Yes stocks the cabinet. */
    @Test
    public void scratchOffThenRemoveIntoTheCabinet() throws Exception {
        startApp();
        putOnList(2, 10, 13); // Gin, Cola, Club Soda
        RestockFragment restock = openRestock();
        ExpandableListView list = view(restock, R.id.listviewAll);
        // Name order again: Club Soda, Cola, Gin, whatever their server ids.
        assertEquals(List.of("Club Soda", "Cola", "Gin"), names(list));

        click(row(list, "Gin"));
        // A scratched row shows its strike line and the flag is saved as 1.
        assertEquals(View.VISIBLE, row(list, "Gin").findViewById(R.id.scrashedOff).getVisibility());
        assertEquals(1, ingredient(2).getScrashedOffShoppingCart());
        click(row(list, "Cola"));
        click(row(list, "Cola"));
        // Two taps undo the scratch: the line is INVISIBLE rather than GONE and the saved flag is
        // back to 0.
        assertEquals(View.INVISIBLE, row(list, "Cola").findViewById(R.id.scrashedOff).getVisibility());
        assertEquals(0, ingredient(10).getScrashedOffShoppingCart());

        // Remove asks first; only the positive button, labelled remove_yes, applies it.
        click(view(restock, R.id.btnRemove));
        AlertDialog dialog = alert();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.remove_yes),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));

        // Only the scratched Gin leaves the list and goes into the cabinet; the unscratched Cola
        // stays listed and is not stocked.
        assertEquals(List.of("Club Soda", "Cola"), names(list));
        assertEquals(1, ingredient(2).getIsInCabinet());
        assertEquals(0, ingredient(2).getShoppingCart());
        assertEquals(0, ingredient(10).getIsInCabinet());
        // Gin is then the first bottle on the cabinet's liquor row.
        click(R.id.cabinetLLID);
        ViewGroup liquors = view(shown(CabinetFragment.class), R.id.contLiquor);
        assertEquals("Gin", ((TextView) liquors.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
    }

    /** removeFromShoppingCart(1) stocks scratched-off items, (0) only drops them; others stay. */
    @Test
    public void removeFromShoppingCartWithOneAndWithZero() throws Exception {
        startApp();
        putOnList(2, 10, 13); // Gin, Cola, Club Soda
        scratch(2);
        scratch(10);
        Ingredient rum = ingredient(3); // scratched but not on the list: not touched
        rum.setScrashedOffShoppingCart(1);
        db.save(rum);

        // With 0, the scratched, listed Gin is dropped without being stocked (all three flags 0),
        // the unscratched Club Soda keeps only its cart flag, and the scratched Rum that was never
        // listed keeps its scratch flag.
        db.removeFromShoppingCart(0);
        assertEquals(List.of(0, 0, 0), flags(2));
        assertEquals(List.of(1, 0, 0), flags(13));
        assertEquals(List.of(0, 1, 0), flags(3));

        // Cola was dropped by the call above, so it is listed again before both it and Club Soda
        // are scratched.
        putOnList(10);
        scratch(10);
        scratch(13);
        // With 1, each scratched, listed ingredient ends as 0, 0, 1, meaning off the list,
        // unscratched and in the cabinet; Rum is still untouched and the restock list is left
        // empty.
        db.removeFromShoppingCart(1);
        assertEquals(List.of(0, 0, 1), flags(10));
        assertEquals(List.of(0, 0, 1), flags(13));
        assertEquals(List.of(0, 1, 0), flags(3));
        assertEquals(0, db.getRestockIngredientList().size());
    }

    /** Home's Cabinet button, then the Restock tab. */
    private RestockFragment openRestock() throws Exception {
        click(view(shown(HomeFragment.class), R.id.goToCabinetButton));
        click(R.id.restockLLID);
        return shown(RestockFragment.class);
    }

    /** The row (the view with the click handler) that shows that ingredient's name. */
    private View row(ExpandableListView list, String name) throws Exception {
        // The first loop selects the group whose Ingredient has this name so the list brings its
        // row on screen; if several groups share the name, the last one is selected. settle() runs
        // before the visible rows are read.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (name.equals(((Ingredient) adapter.getGroup(g)).getName())) {
                list.setSelectedGroup(g);
                settle();
            }
        }
        // Only views currently laid out in the list are searched, and the first whose
        // ingredientName matches wins. The walk up its parents stops at the first view with a
        // click listener, which is the one a tap must reach.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.ingredientName);
            if (text != null && name.equals(text.getText().toString())) {
                View v = text;
                while (!v.hasOnClickListeners()) {
                    v = (View) v.getParent();
                }
                return v;
            }
        }
        // No visible row has that name, so the test fails with the name in its message.
        throw new AssertionError(name + " is not shown");
    }

    /**
     * Group names in adapter order, which is the order the screen lists them.
     */
    private List<String> names(ExpandableListView list) {
        List<String> names = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            names.add(((Ingredient) adapter.getGroup(g)).getName());
        }
        return names;
    }

    private Ingredient ingredient(int serverId) {
        return db.getIngredientBySERVER_ID(serverId);
    }

    private void putOnList(int... serverIds) {
        for (int id : serverIds) {
            Ingredient i = ingredient(id);
            i.setShoppingCart(1);
            db.save(i);
        }
    }

    private void scratch(int serverId) {
        Ingredient i = ingredient(serverId);
        i.setScrashedOffShoppingCart(1);
        db.save(i);
    }

    /** SHOPPINGCART, SCRATCHEDOFFSHOPPINGCART, CABINET. */
    private List<Integer> flags(int serverId) {
        Ingredient i = ingredient(serverId);
        return List.of(i.getShoppingCart(), i.getScrashedOffShoppingCart(), i.getIsInCabinet());
    }
}

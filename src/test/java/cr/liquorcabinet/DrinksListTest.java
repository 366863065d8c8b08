/*
 * These Robolectric tests cover the Drinks tab (category rows with counts, the A–Z drinks list and
 * its side index, search, and ingredient filter chips) and the Lists tab (Favorites, preset lists
 * and restock). Each test opens the cabinet with openTab(), taps rows built straight from the
 * adapters, then checks titles, visibility and the names read back from expandable lists.
 * Favourites are set directly in the `db` store, so the lists must reflect stored state when they
 * are next opened. The seed has seven drinks, and the counts on category rows, such as "Classics
 * (6)", come from it.
 */
package cr.liquorcabinet;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cr.liquorcabinet.Fragments.AddFilterIngredientFragment;
import cr.liquorcabinet.Fragments.DrinksCategoryListFragment;
import cr.liquorcabinet.Fragments.DrinksFragment;
import cr.liquorcabinet.Fragments.ListFragment;
import cr.liquorcabinet.Models.Glass;
import cr.liquorcabinet.Models.Ingredient;
import cr.liquorcabinet.Models.Recipe;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The Drinks tab's categories, search and ingredient filters, and the Lists tab. */
@RunWith(RobolectricTestRunner.class)
public class DrinksListTest extends AppTest {

    /** Categories with counts and All; a category opens its drinks with A-Z headers and a side index. */
    @Test
    public void categoryOpensDrinksWithHeadersAndSideIndex() throws Exception {
        DrinksFragment drinks = openTab(R.id.drinksLLID, DrinksFragment.class);
        // All comes first and has no count; the other rows show each category's drink count.
        assertEquals(asList("All", "Classics (6)", "Highballs (4)", "Tropical (3)"), categories(drinks));
        click(categoryRow(drinks, "Classics (6)"));

        DrinksCategoryListFragment list = shown(DrinksCategoryListFragment.class);
        assertEquals("Classics", text(list, R.id.tvTitle));
        ExpandableListView drinkList = view(list, R.id.listviewTypesDCL);
        assertEquals(asList("Cuba Libre", "Daiquiri", "Gin and Tonic", "Margarita", "Mojito", "Screwdriver"),
                names(drinkList));
        // The list is sorted by name. Margarita at position 3 opens the M group and Mojito at 4
        // continues it, so only Margarita carries the header.
        assertEquals("M", header(drinkList, 3));
        assertNull(header(drinkList, 4));
        ViewGroup index = view(list, R.id.sideIndexTypesDCL);
        List<String> letters = new ArrayList<>();
        for (int i = 0; i < index.getChildCount(); i++) {
            letters.add(((TextView) index.getChildAt(i)).getText().toString());
        }
        // The side index has one entry per distinct first letter, in order: C, D, G, M, S for
        // these six drinks.
        assertEquals(asList("C", "D", "G", "M", "S"), letters);
        // Tapping "M" scrolls the list so that Margarita, the first M drink at position 3, is at
        // the top.
        click(index.getChildAt(3));
        assertEquals(3, drinkList.getFirstVisiblePosition());
    }

    /** All lists every drink under "Drinks", and Back returns to the categories. */
    @Test
    public void allListsEveryDrinkAndBackReturns() throws Exception {
        DrinksFragment drinks = openTab(R.id.drinksLLID, DrinksFragment.class);
        click(categoryRow(drinks, "All"));
        DrinksCategoryListFragment list = shown(DrinksCategoryListFragment.class);
        assertEquals("Drinks", text(list, R.id.tvTitle));
        // All shows all seven seeded drinks under the generic title.
        assertEquals(7, names(view(list, R.id.listviewTypesDCL)).size());

        activity.onBackPressed();
        settle();
        // Back removes the drinks list and shows the categories container again.
        assertNull(shown(DrinksCategoryListFragment.class));
        assertEquals(View.VISIBLE, view(drinks, R.id.drinksContainerId).getVisibility());
    }

    /** The Drinks tab's search action lists the drinks whose name or ingredient matches. */
    @Test
    public void searchListsMatchingDrinks() throws Exception {
        DrinksFragment drinks = openTab(R.id.drinksLLID, DrinksFragment.class);
        search(drinks, "rum");
        DrinksCategoryListFragment list = shown(DrinksCategoryListFragment.class);
        assertEquals("Drinks", text(list, R.id.tvTitle));
        // None of these names contains "rum", so they match through an ingredient.
        assertEquals(asList("Cuba Libre", "Daiquiri", "Mojito"), names(view(list, R.id.listviewTypesDCL)));
    }

    /** An ingredient picked on the filter screen becomes a chip that filters the list; tapping the chip removes it. */
    @Test
    public void filterChipFiltersAndTapRemovesIt() throws Exception {
        DrinksFragment drinks = openTab(R.id.drinksLLID, DrinksFragment.class);
        click(view(drinks, R.id.addFilterButtonId));
        pick(shown(AddFilterIngredientFragment.class), "Lime Juice");

        // Picking an ingredient closes the filter screen and opens the drinks list with the chip
        // already applied.
        assertNull(shown(AddFilterIngredientFragment.class));
        DrinksCategoryListFragment list = shown(DrinksCategoryListFragment.class);
        ViewGroup chips = view(list, R.id.filtersContainer);
        assertEquals(1, chips.getChildCount());
        assertEquals("Lime Juice", ((TextView) chips.getChildAt(0).findViewById(R.id.ingredientName)).getText().toString());
        ExpandableListView drinkList = view(list, R.id.listviewTypesDCL);
        // The filter runs over all drinks, not one category: Moscow Mule is listed though it is
        // not among the Classics.
        assertEquals(asList("Cuba Libre", "Daiquiri", "Margarita", "Mojito", "Moscow Mule"), names(drinkList));

        click(chips.getChildAt(0));
        // Removing the last chip hides the chip container and brings back all seven drinks.
        assertEquals(0, chips.getChildCount());
        assertEquals(View.GONE, chips.getVisibility());
        assertEquals(7, names(drinkList).size());
    }

    /** getRecipesWithFilters keeps a drink's full ingredients with one filter; a second filter (offered only among ingredients sharing a drink) keeps the drinks holding both, still with all their ingredients. */
    @Test
    public void secondFilterKeepsDrinksHoldingBoth() throws Exception {
        DrinksFragment drinks = openTab(R.id.drinksLLID, DrinksFragment.class);
        click(view(drinks, R.id.addFilterButtonId));
        pick(shown(AddFilterIngredientFragment.class), "Lime Juice");
        DrinksCategoryListFragment list = shown(DrinksCategoryListFragment.class);
        ExpandableListView drinkList = view(list, R.id.listviewTypesDCL);
        // Group 4 is Moscow Mule in the filtered, sorted list.
        Recipe mule = (Recipe) drinkList.getExpandableListAdapter().getGroup(4);
        // The filtered drink keeps its full ingredient string, including ingredients other than
        // the filter.
        assertTrue(mule.getIngredientsString(), mule.getIngredientsString().contains("Ginger Beer"));

        click(view(list, R.id.addFilterButtonId2));
        AddFilterIngredientFragment filter = shown(AddFilterIngredientFragment.class);
        // Only ingredients that share a drink with Lime Juice are offered: Vodka shares the Moscow
        // Mule, Gin shares none, and Lime Juice itself is left out.
        List<String> offered = names(view(filter, R.id.listviewAll));
        assertTrue(offered.contains("Vodka"));
        assertFalse(offered.contains("Gin"));
        assertFalse(offered.contains("Lime Juice"));
        pick(filter, "Vodka");

        // With two chips only the drinks holding both remain. The Mule's fresh Recipe object still
        // lists Ginger Beer.
        assertEquals(asList("Moscow Mule"), names(drinkList));
        mule = (Recipe) drinkList.getExpandableListAdapter().getGroup(0);
        assertTrue(mule.getIngredientsString(), mule.getIngredientsString().contains("Ginger Beer"));
        assertEquals(2, this.<ViewGroup>view(list, R.id.filtersContainer).getChildCount());
        // With two chips the filter line is set to INVISIBLE.
        assertEquals(View.INVISIBLE, view(list, R.id.filterLineId).getVisibility());
    }

    /** Back on the filter screen returns to the drinks list. */
    @Test
    public void backOnFilterScreenReturnsToDrinksList() throws Exception {
        DrinksFragment drinks = openTab(R.id.drinksLLID, DrinksFragment.class);
        click(categoryRow(drinks, "Tropical (3)"));
        DrinksCategoryListFragment list = shown(DrinksCategoryListFragment.class);
        click(view(list, R.id.addFilterButtonId2));
        assertNotNull(shown(AddFilterIngredientFragment.class));

        activity.onBackPressed();
        settle();
        assertNull(shown(AddFilterIngredientFragment.class));
        // Back on the filter screen keeps the same drinks list instance rather than building a new
        // one.
        assertSame(list, shown(DrinksCategoryListFragment.class));
        assertEquals(View.VISIBLE, view(list, R.id.drinksListContainerId).getVisibility());
        // The tab bar is visible again once the filter screen is gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabBarContainer).getVisibility());
    }

    /** After Add filter on the categories, a plain category tap shows that category's drinks. */
    @Test
    public void categoryTapAfterAddFilterShowsCategory() throws Exception {
        DrinksFragment drinks = openTab(R.id.drinksLLID, DrinksFragment.class);
        click(view(drinks, R.id.addFilterButtonId));
        // Backs out of the filter screen and then out of the drinks list it opened, returning to
        // the categories.
        click(view(shown(AddFilterIngredientFragment.class), R.id.btnBack));
        click(view(shown(DrinksCategoryListFragment.class), R.id.btnBack3));

        click(categoryRow(drinks, "Tropical (3)"));
        // A plain tap must open the category, not the filter screen again.
        assertNull(shown(AddFilterIngredientFragment.class));
        DrinksCategoryListFragment list = shown(DrinksCategoryListFragment.class);
        assertEquals("Tropical", text(list, R.id.tvTitle));
        // Tropical's three drinks, sorted, with no ingredient filter carried over.
        assertEquals(asList("Daiquiri", "Margarita", "Mojito"), names(view(list, R.id.listviewTypesDCL)));
    }

    /** Favorites shows the empty text, then the favourite drinks with Restock; a preset list shows its DRINKIDs' drinks; each title reads in full at 360dp. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void listsShowFavoritesAndPresetLists() throws Exception {
        ListFragment lists = openTab(R.id.listLLID, ListFragment.class);
        // Row 0 is Favorites. With no favourites, the empty template is shown.
        click(listRow(lists, 0));
        DrinksCategoryListFragment list = child(lists, DrinksCategoryListFragment.class);
        assertEquals(View.VISIBLE, view(list, R.id.no_favorites_template).getVisibility());
        click(view(list, R.id.btnBack3));

        // 860 is the Gin and Tonic and 523 the Moscow Mule; the list opened next must show both.
        favorite(860);
        favorite(523);
        click(listRow(lists, 0));
        assertEquals("Favorites", text(list, R.id.tvTitle));
        assertEquals(asList("Gin and Tonic", "Moscow Mule"), names(view(list, R.id.listviewTypesDCL)));
        assertEquals(View.GONE, view(list, R.id.no_favorites_template).getVisibility());
        // Restock is shown for Favorites and hidden for a preset list.
        assertEquals(View.VISIBLE, view(list, R.id.btnRestock).getVisibility());
        click(view(list, R.id.btnBack3));

        click(listRow(lists, 1));
        assertEquals("Cocktails by the Pool", text(list, R.id.tvTitle));
        assertEquals(asList("Cuba Libre", "Daiquiri", "Mojito"), names(view(list, R.id.listviewTypesDCL)));
        assertEquals(View.GONE, view(list, R.id.btnRestock).getVisibility());
        // Opens every preset list from index 1 and checks its title. A zero ellipsis count on the
        // title's last line means the text was not cut short at 360dp width.
        for (int i = 1; i < ListFragment.titleValues.length; i++) {
            click(view(list, R.id.btnBack3));
            click(listRow(lists, i));
            TextView title = view(list, R.id.tvTitle);
            assertEquals(ListFragment.titleValues[i], title.getText().toString());
            assertEquals(0, title.getLayout().getEllipsisCount(title.getLineCount() - 1));
        }
    }

    /** Restock all puts the favourites' ingredients on the shopping list and reports added, already listed, or both. */
    @Test
    public void restockAllReportsAddedAndAlreadyListed() throws Exception {
        ListFragment lists = openTab(R.id.listLLID, ListFragment.class);
        favorite(860);
        favorite(913);
        click(listRow(lists, 0));
        DrinksCategoryListFragment list = child(lists, DrinksCategoryListFragment.class);
        click(view(list, R.id.btnRestock));
        // Gin and Tonic (860) has three ingredients and Screwdriver (913) has two, so five are
        // added.
        assertEquals("5 ingredients were added to your shopping list.", shadowOf(alert()).getMessage());
        List<String> listed = new ArrayList<>();
        for (Ingredient i : db.getRestockIngredientList()) {
            listed.add(i.getName());
        }
        // The restock list holds exactly those five names, in this order.
        assertEquals(asList("Gin", "Lime Wedge", "Orange Juice", "Tonic Water", "Vodka"), listed);
        click(view(list, R.id.btnRestock));
        // A second restock finds all five already listed.
        assertEquals("All 5 ingredients were already on your shopping list.", shadowOf(alert()).getMessage());

        click(view(list, R.id.btnBack3));
        favorite(295);
        click(listRow(lists, 0));
        click(view(list, R.id.btnRestock));
        // With the Mojito (295) added, five new ingredients are counted and the five from before
        // are already listed, which selects the combined message.
        assertEquals("5 ingredients were added to your shopping list; 5 were already on it.",
                shadowOf(alert()).getMessage());
    }

    /** Two drinks made in the app get DRINKIDs of their own, so both show in search and in Favorites. */
    @Test
    public void twoDrinksMadeInAppBothShow() throws Exception {
        DrinksFragment drinks = openTab(R.id.drinksLLID, DrinksFragment.class);
        for (String name : asList("House Sour", "House Punch")) {
            Recipe recipe = new Recipe();
            recipe.setName(name);
            // Each drink is saved without a server id set, so save must give the two distinct ids
            // for both to be listed.
            recipe.setGlass(new Glass(25, "Any Glass"));
            recipe.setFavorite(1);
            db.save(recipe);
        }
        search(drinks, "House");
        List<String> both = asList("House Punch", "House Sour");
        // Both appear, sorted by name, with Punch before Sour.
        assertEquals(both, names(view(shown(DrinksCategoryListFragment.class), R.id.listviewTypesDCL)));

        click(R.id.listLLID);
        ListFragment lists = shown(ListFragment.class);
        click(listRow(lists, 0));
        // Both are favourites, so the Favorites list shows the same two.
        assertEquals(both, names(view(child(lists, DrinksCategoryListFragment.class), R.id.listviewTypesDCL)));
    }

    // ---- helpers ----

    /** Starts the app, goes from Home to the Cabinet, taps the tab and returns its fragment. */
    private <T extends Fragment> T openTab(int tabId, Class<T> type) throws Exception {
        openCabinet();
        click(tabId);
        return shown(type);
    }

    /** The visible fragment of that class among the parent's child fragments. */
    private <T extends Fragment> T child(Fragment parent, Class<T> type) {
        // Searches only the parent's child fragment manager and returns the first visible match,
        // or null if none.
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Marks the synced drink a favourite, saved as the detail view's star saves it. */
    private void favorite(int serverId) {
        // Reads the synced drink by server id, sets the flag and saves it, so lists opened
        // afterwards read it from storage.
        Recipe recipe = db.getRecipesByServerId(serverId);
        recipe.setFavorite(1);
        db.save(recipe);
    }

    /**
     * The text of the TextView with this id inside the fragment's view.
     */
    private String text(Fragment fragment, int id) {
        return this.<TextView>view(fragment, id).getText().toString();
    }

    private void search(DrinksFragment drinks, String keyword) throws Exception {
        EditText box = view(drinks, R.id.searchEditText);
        box.setText(keyword);
        // Fires the search action as the keyboard's search key would, then lets the UI settle
        // before the list is read.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    /**
     * Builds each category row fresh from the adapter and reads its label, including the count
     * suffix.
     */
    private List<String> categories(DrinksFragment drinks) {
        ListView list = view(drinks, R.id.drinkList);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(R.id.drinksTVId)).getText().toString());
        }
        return texts;
    }

    /**
     * Finds the row by its exact label text, count included, and builds that row's view.
     */
    private View categoryRow(DrinksFragment drinks, String text) {
        ListView list = view(drinks, R.id.drinkList);
        return list.getAdapter().getView(categories(drinks).indexOf(text), null, list);
    }

    /**
     * Builds the Lists tab row at this position; row 0 is Favorites and the preset lists follow.
     */
    private View listRow(ListFragment lists, int position) {
        ListView list = view(lists, R.id.categoryList);
        return list.getAdapter().getView(position, null, list);
    }

    /** The names of the list's groups (drinks or ingredients), in order. */
    private List<String> names(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            Object group = adapter.getGroup(i);
            names.add(group instanceof Recipe ? ((Recipe) group).getName() : ((Ingredient) group).getName());
        }
        return names;
    }

    /** Taps the ingredient's row on the filter screen's All tab. */
    private void pick(AddFilterIngredientFragment filter, String ingredient) throws Exception {
        // Finds the ingredient's group position by name, then clicks its group view with id 0 and
        // lets the UI settle.
        ExpandableListView list = view(filter, R.id.listviewAll);
        int group = names(list).indexOf(ingredient);
        list.performItemClick(list.getExpandableListAdapter().getGroupView(group, false, null, list), group, 0);
        settle();
    }
}

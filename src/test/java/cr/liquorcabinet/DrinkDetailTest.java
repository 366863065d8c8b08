/*
 * These Robolectric tests drive the drink detail screen through the running activity: open a drink
 * from the Drinks tab, click its views, then check the widgets and the `db` recipe store inherited
 * from AppTest. Helpers find list rows by their text and tap them, open the add-step and select
 * dialogs, and read back step titles, category names and the e-mail intent the screen starts. Each
 * test begins with startApp(), and openDrink() reuses a drinks list already on screen, which lets
 * a test press Back and reopen the same drink. The seeded data matters here: server id 860 is the
 * Gin and Tonic, 295 the Mojito, 913 the Screwdriver, and there are seven recipes in all.
 */
package cr.liquorcabinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;


import cr.liquorcabinet.Activities.CabinetActivity;
import cr.liquorcabinet.Fragments.DrinkDetailFragment;
import cr.liquorcabinet.Fragments.DrinksCategoryListFragment;
import cr.liquorcabinet.Fragments.DrinksFragment;
import cr.liquorcabinet.Fragments.SelectIngredientFragment;
import cr.liquorcabinet.Models.Categoria;
import cr.liquorcabinet.Models.Ingredient;
import cr.liquorcabinet.Models.Recipe;
import cr.liquorcabinet.Models.RecipeStep;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DrinkDetailTest extends AppTest {

    /**
     * The Gin and Tonic's stored steps, in display order. The first is a description step with no
     * ingredient; the other three are ingredients. Used both to check the view and to check that
     * Cancel puts the steps back.
     */
    private static final List<String> GIN_AND_TONIC =
            Arrays.asList("Fill the glass with ice", "Gin", "Tonic Water", "Lime Wedge");

    /** The details show name, steps, categories and tips; the star toggles FAVORITE; share e-mails the steps. */
    @Test
    public void detailsShowTheDrinkTheStarTogglesAndShareSendsAnEmail() throws Exception {
        startApp();
        DrinkDetailFragment d = openDrink("Gin and Tonic");
        assertEquals("Gin and Tonic", text(d, R.id.tvRecipeName));
        assertEquals(GIN_AND_TONIC, steps(d));
        assertEquals("Classics, Highballs", text(d, R.id.tvCategoryName));
        assertEquals("A crisp, bitter-sweet highball; the lime lifts the gin's botanicals.", text(d, R.id.recipeInfo));
        // The first tap on the tips icon shows the dark overlay and the second hides it again, so
        // the icon toggles it.
        click(view(d, R.id.ivTips));
        assertEquals(View.VISIBLE, view(d, R.id.blackBackground).getVisibility());
        click(view(d, R.id.ivTips));
        assertEquals(View.GONE, view(d, R.id.blackBackground).getVisibility());

        ImageButton star = view(d, R.id.btnFavorite);
        click(star);
        // The favourite flag is read back from the database by server id, so this checks that it
        // was stored, not only drawn.
        assertEquals(1, db.getRecipesByServerId(860).getFavorite());
        // Robolectric's drawable shadow reports which resource the drawable was built from, which
        // tells the filled star from the empty one.
        assertEquals(R.drawable.star_fill, shadowOf(star.getDrawable()).getCreatedFromResId());
        click(star);
        assertEquals(0, db.getRecipesByServerId(860).getFavorite());
        assertEquals(R.drawable.star_empty, shadowOf(star.getDrawable()).getCreatedFromResId());

        click(view(d, R.id.btnShare));
        Intent email = sentEmail();
        assertEquals("Liquor Cabinet: Gin and Tonic", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // Steps are numbered from 1. An ingredient step reads "title: amount" and a description
        // step is the bare title, so "1. Fill the glass with ice" has no colon and the lime
        // wedge's amount is "1".
        assertTrue(body, body.contains("1. Fill the glass with ice") && body.contains("2. Gin: 2 oz")
                && body.contains("4. Lime Wedge: 1"));
    }

    /** At rest the tips card clears the note and every step scrolls clear of both; notes open with Show; Cancel restores the stored text, Clear empties the field, Done saves NOTES. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void notesCancelClearAndDone() throws Exception {
        startApp();
        DrinkDetailFragment d = openDrink("Mojito");
        View tips = view(d, R.id.tipsContainer);
        // On screen the tips card must end at or above the top of the notes block, so the two do
        // not overlap.
        assertTrue(bottom(tips) <= top(view(d, R.id.notesContainer)));
        DragSortListView steps = view(d, R.id.listView);
        // Each pass scrolls by a full list height, and there are as many passes as rows, which is
        // more than enough to reach the end of the list.
        for (int i = 0; i < steps.getCount(); i++) {
            steps.scrollListBy(steps.getHeight());
        }
        settle();
        // After scrolling, the last step must be the last visible position.
        assertEquals(steps.getCount() - 1, steps.getLastVisiblePosition());
        // The bottom of the last child on screen must be at or above the tips card, so the card
        // never covers the final step.
        assertTrue(bottom(steps.getChildAt(steps.getChildCount() - 1)) <= top(tips));

        EditText notes = view(d, R.id.tvNotes);
        click(view(d, R.id.btnShowNotes));
        assertEquals(View.VISIBLE, view(d, R.id.notesOptions).getVisibility());
        assertEquals(View.GONE, view(d, R.id.btnShowNotes).getVisibility());
        notes.setText("Less syrup");
        click(view(d, R.id.btnCancel));
        // Cancel puts back the stored note, which is still empty for this drink, so the typed
        // "Less syrup" is dropped.
        assertEquals("", notes.getText().toString());
        assertEquals(View.GONE, view(d, R.id.notesOptions).getVisibility());
        assertEquals(View.VISIBLE, view(d, R.id.btnShowNotes).getVisibility());

        click(view(d, R.id.btnShowNotes));
        notes.setText("Less syrup");
        // Clear empties the field but keeps the notes panel open; only Done writes to the
        // database.
        click(view(d, R.id.btnClear));
        assertEquals("", notes.getText().toString());
        notes.setText("More mint");
        click(view(d, R.id.btnDone));
        assertEquals("More mint", db.getRecipesByServerId(295).getNotes());

        // Going back and reopening the drink builds the screen again from storage, which shows
        // that the saved note is loaded, not left over in the old view.
        activity.onBackPressed();
        settle();
        d = openDrink("Mojito");
        assertEquals("More mint", text(d, R.id.tvNotes));
    }

    /** Restocking flags the drink's ingredients for the shopping list; the alert counts new and already listed ones. */
    @Test
    public void restockFlagsIngredientsAndCountsThem() throws Exception {
        startApp();
        DrinkDetailFragment d = openDrink("Gin and Tonic");
        click(view(d, R.id.btnRestockIngredients));
        // The Gin and Tonic has three ingredient steps; the ice step is a description step, so it
        // adds nothing.
        assertAlert("Shopping list", "3 ingredients were added to your shopping list.");
        // Every ingredient of the drink (looked up through its local id, not its server id) must
        // now carry the shopping-cart flag 1.
        for (Ingredient i : db.getRecipesIngredientList(db.getRecipesByServerId(860).getId())) {
            assertEquals(i.getName(), 1, i.getShoppingCart());
        }
        click(view(d, R.id.btnRestockIngredients));
        // A second restock finds all three already flagged, so nothing new is counted.
        assertAlert("Shopping list", "All 3 ingredients were already on your shopping list.");

        activity.onBackPressed();
        settle();
        d = openDrink("Cuba Libre"); // shares the lime wedge with the gin and tonic
        click(view(d, R.id.btnRestockIngredients));
        // The Cuba Libre has four ingredients: three are new and one (the shared lime wedge) was
        // already listed, which selects the combined message.
        assertAlert("Shopping list", "3 ingredients were added to your shopping list; 1 were already on it.");
    }

    /** Edit changes name, glass and categories and adds an ingredient step and a description step; Save stores them. */
    @Test
    public void editSavesNameGlassCategoriesAndNewSteps() throws Exception {
        startApp();
        DrinkDetailFragment d = openDrink("Screwdriver");
        // Edit shows the Save and Cancel bar and makes the name field editable.
        click(view(d, R.id.btnEdit));
        assertEquals(View.VISIBLE, view(d, R.id.saveCancelContainer).getVisibility());
        assertTrue(view(d, R.id.tvRecipeName).isEnabled());
        ((EditText) view(d, R.id.tvRecipeName)).setText("Orange Screw ");
        pickInDialog(view(d, R.id.ivGlass), "Rocks");
        // Taps in the category dialog toggle: Tropical is added and Highballs, which was already
        // set, is removed, leaving "Classics, Tropical".
        pickInDialog(view(d, R.id.tvCategoryName), "Tropical", "Highballs");
        assertEquals("Classics, Tropical", text(d, R.id.tvCategoryName));
        addIngredientStep(d, "Triple Sec", "1/2 oz");
        addDescriptionStep(d, "Stir gently");
        click(view(d, R.id.btnSave));

        assertFalse(view(d, R.id.tvRecipeName).isEnabled());
        assertEquals(View.GONE, view(d, R.id.saveCancelContainer).getVisibility());
        // After Save the add row is gone from the list, and the two new steps follow the old ones
        // in the order they were added.
        assertEquals(Arrays.asList("Vodka", "Orange Juice", "Triple Sec", "Stir gently"), steps(d));
        Recipe saved = db.getRecipesByServerId(913);
        assertEquals("Orange Screw", saved.getName());
        // Choosing "Rocks" stores glass id 13.
        assertEquals(13, saved.getGlass_id());
        // Categories and steps are read back from the database by local id, so this checks what
        // was stored, not what the widgets show.
        assertEquals(Arrays.asList("Classics", "Tropical"), names(db.getCategory(saved.getId())));
        assertEquals(Arrays.asList("Vodka", "Orange Juice", "Triple Sec", "Stir gently"),
                titles(db.getRecipeSteps(saved.getId())));
        // An ingredient step also links the ingredient to the recipe, so "Triple Sec" is listed
        // among the recipe's ingredients.
        assertTrue(ingredientNames(saved.getId()).contains("Triple Sec"));
    }

    /** A dragged step keeps its new place and a removed step stays removed after Save and reopening. */
    @Test
    public void reorderedAndRemovedStepsStayAfterSaveAndReopen() throws Exception {
        startApp();
        DrinkDetailFragment d = openDrink("Gin and Tonic");
        click(view(d, R.id.btnEdit));
        DragSortListView list = view(d, R.id.listView);
        // Removing row 0 drops "Fill the glass with ice", leaving Gin, Tonic Water, Lime Wedge and
        // the add row. Moving row 2 to 0 then brings Lime Wedge to the front.
        list.removeItem(0);
        settle();
        list.moveItem(2, 0);
        settle();
        // In edit mode the adapter's last item is the add row, whose step has the title
        // "addStep47302115".
        assertEquals(Arrays.asList("Lime Wedge", "Gin", "Tonic Water", "addStep47302115"), steps(d));
        click(view(d, R.id.btnSave));

        activity.onBackPressed();
        settle();
        d = openDrink("Gin and Tonic");
        // The reopened drink shows the order and removal that were saved, and no add row in view
        // mode.
        assertEquals(Arrays.asList("Lime Wedge", "Gin", "Tonic Water"), steps(d));
    }

    /** Cancel puts back the stored steps, name, categories and glass; the glass dialog ticks only the tapped glass. */
    @Test
    public void cancelDropsTheEdit() throws Exception {
        startApp();
        DrinkDetailFragment d = openDrink("Gin and Tonic");
        click(view(d, R.id.btnEdit));
        ((EditText) view(d, R.id.tvRecipeName)).setText("Gin Fizz");
        click(view(d, R.id.ivGlass));
        Dialog glasses = ShadowDialog.getLatestDialog();
        ViewGroup rows = glasses.findViewById(R.id.listView);
        // The label's parent is the row already laid out inside the dialog's list, so the tick
        // counted below is read from the same views that were tapped.
        click((View) withText(rows, "Martini").getParent()); // the row on screen
        int ticks = 0;
        // Counts the rows on screen whose in-stock tick is visible; only the Martini row should be
        // ticked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            ticks += rows.getChildAt(i).findViewById(R.id.checkInStock).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, ticks);
        click(glasses.findViewById(R.id.btnDone));
        pickInDialog(view(d, R.id.tvCategoryName), "Tropical");
        addDescriptionStep(d, "Stir gently");
        DragSortListView list = view(d, R.id.listView);
        list.removeItem(0);
        settle();
        list.moveItem(2, 0);
        settle();
        // Cancel has to undo the name, glass, category, added step, removal and move all together.
        click(view(d, R.id.btnCancelEdit));

        assertEquals(GIN_AND_TONIC, steps(d));
        assertEquals("Gin and Tonic", text(d, R.id.tvRecipeName));
        assertEquals("Classics, Highballs", text(d, R.id.tvCategoryName));
        assertEquals(View.GONE, view(d, R.id.saveCancelContainer).getVisibility());
        click(view(d, R.id.btnEdit));
        // Saving right after entering edit mode stores the restored recipe, so the database shows
        // whether Cancel also dropped the Martini glass and the step changes.
        click(view(d, R.id.btnSave)); // saves the recipe as it now stands
        Recipe saved = db.getRecipesByServerId(860);
        // 11 is the glass stored before the edit; the Martini pick did not survive Cancel.
        assertEquals(11, saved.getGlass_id());
        assertEquals(GIN_AND_TONIC, titles(db.getRecipeSteps(saved.getId())));
    }

    /** A created drink is saved, the notify e-mail lists its steps without the add row, and it shows in the lists. */
    @Test
    public void createADrinkNotifyTheDeveloperAndFindItInTheLists() throws Exception {
        startApp();
        click(R.id.drinksLLID);
        DrinksFragment drinks = shown(DrinksFragment.class);
        click(view(drinks, R.id.btnCreate));
        DrinkDetailFragment d = shown(DrinkDetailFragment.class);
        // A new drink opens straight into edit mode with no Edit button, and with the placeholder
        // category text.
        assertEquals(View.GONE, view(d, R.id.btnEdit).getVisibility());
        assertEquals("No Categories Set", text(d, R.id.tvCategoryName));
        ((EditText) view(d, R.id.tvRecipeName)).setText("Lime Fizz");
        pickInDialog(view(d, R.id.tvCategoryName), "Tropical");
        addIngredientStep(d, "Lime Juice", "1 oz");
        addDescriptionStep(d, "Top with soda");
        click(view(d, R.id.btnSave));

        AlertDialog notify = alert();
        assertEquals("Notify developer?", shadowOf(notify).getTitle().toString());
        // The positive button accepts the offer to notify, which starts the e-mail chooser read
        // next.
        click(notify.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent email = sentEmail();
        assertEquals("Recipe Suggestion: Lime Fizz", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("feedback@recipes.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.contains("1. Lime Juice: 1 oz") && body.contains("2. Top with soda"));
        // The add row's title must not leak into the body, and with two steps there is no "3.".
        assertFalse(body, body.contains("addStep47302115") || body.contains("3."));

        // After saving a new drink the screen returns to the Drinks tab's categories.
        assertEquals(View.VISIBLE, view(drinks, R.id.drinksContainerId).getVisibility());
        Recipe created = findRecipe("Lime Fizz");
        // A drink created in the app gets a negative drink id, which sets it apart from drinks
        // with a server id.
        assertTrue(created.getDrinkId() < 0);
        assertEquals(Arrays.asList("Lime Juice", "Top with soda"), titles(db.getRecipeSteps(created.getId())));
        assertEquals(Arrays.asList("Tropical"), names(db.getCategory(created.getId())));
        // The new drink must show both under All and in its chosen category, so each row is opened
        // in turn.
        tapRow((AdapterView<?>) view(drinks, R.id.drinkList), "All");
        assertTrue(listedDrinks().contains("Lime Fizz"));
        activity.onBackPressed();
        settle();
        tapRow((AdapterView<?>) view(drinks, R.id.drinkList), "Tropical (3)");
        assertTrue(listedDrinks().contains("Lime Fizz"));
    }

    /** A created drink joins the lists on the UI thread, not in the task's background part, once. */
    @Test
    public void createdDrinkJoinsTheShownListsOnTheUiThread() throws Exception {
        startApp();
        click(R.id.drinksLLID);
        DrinksFragment drinks = shown(DrinksFragment.class);
        // Row 0 is the All category. Its recipe list is the list the screen shows, so its size
        // measures what the UI holds.
        Categoria all = (Categoria) ((AdapterView<?>) view(drinks, R.id.drinkList)).getItemAtPosition(0);
        int before = all.getRecipeList().size();
        // The test treats each entry of held as a task whose background part it can run directly,
        // and release(held) as letting the held tasks finish.
        List<Runnable> held = holdTasks();
        createDrink(drinks, "Lime Fizz");
        // Running only the background part here, while the lists are on screen, must leave the
        // shown list untouched, which the next assertion checks.
        for (Runnable task : held) {
            task.run(); // the background part, while the lists show
        }
        // The tasks were already run, so the list is emptied to keep release() from starting them
        // twice.
        held.clear();
        assertEquals(before, all.getRecipeList().size());
        release(held);
        // Only after release does the All list grow, by exactly one, and the drink is present
        // once.
        assertEquals(before + 1, all.getRecipeList().size());
        assertEquals(1, Collections.frequency(names(all), "Lime Fizz"));
    }

    /** A drink created before the Drinks tab has loaded its lists is listed once, with no crash. */
    @Test
    public void drinkCreatedBeforeTheListsLoadIsListedOnce() throws Exception {
        startApp();
        // Tasks are held before the activity is rebuilt, so the new Drinks tab's list loading
        // stays pending while the drink is created.
        List<Runnable> held = holdTasks(); // the next start makes the Drinks tab, whose loaders wait
        activity = Robolectric.buildActivity(CabinetActivity.class).setup().get();
        settle();
        click(R.id.drinksLLID);
        DrinksFragment drinks = shown(DrinksFragment.class);
        // The loaders' tasks fill the first `loaders` slots, so index `loaders` is the first task
        // that the save queued.
        int loaders = held.size();
        createDrink(drinks, "Lime Fizz");
        List<Throwable> failed = new ArrayList<>();
        // The save's task runs on its own thread and gets up to 500 ms before the loaders are
        // released, so its list update races the pending loads. Any exception it throws is
        // collected and checked below.
        Thread update = new Thread(held.remove(loaders)); // the first task the save started
        update.setUncaughtExceptionHandler((thread, e) -> failed.add(e));
        update.start();
        update.join(500);
        release(held);
        // The second join has no timeout and waits until the update thread has finished before the
        // lists are read.
        update.join();
        settle();

        // No exception may escape the update thread, and the new drink must appear once, not zero
        // or two times.
        assertEquals(List.of(), failed);
        Categoria all = (Categoria) ((AdapterView<?>) view(drinks, R.id.drinkList)).getItemAtPosition(0);
        assertEquals(1, Collections.frequency(names(all), "Lime Fizz"));
    }

    /** Save without a category shows the Select Category alert and stores nothing. */
    @Test
    public void createWithoutACategoryIsRefused() throws Exception {
        startApp();
        click(R.id.drinksLLID);
        click(view(shown(DrinksFragment.class), R.id.btnCreate));
        DrinkDetailFragment d = shown(DrinkDetailFragment.class);
        ((EditText) view(d, R.id.tvRecipeName)).setText("Plain Water");
        addDescriptionStep(d, "Pour water");
        click(view(d, R.id.btnSave));
        assertAlert("Select Category", "You must select at least one category to continue");
        // Still the seven seeded recipes: the refused save wrote nothing.
        assertEquals(7, db.getRecipesAll().size());
        // The screen stays in edit mode, so the user can pick a category and save again.
        assertEquals(View.VISIBLE, view(d, R.id.saveCancelContainer).getVisibility());
    }

    // ---- helpers


    /** Opens the Drinks tab, taps All, then taps the drink: its detail screen. */
    private DrinkDetailFragment openDrink(String name) throws Exception {
        DrinksCategoryListFragment list = shown(DrinksCategoryListFragment.class);
        // When a drinks list is already shown (after Back from a detail screen), it is reused;
        // otherwise the Drinks tab and its All row are opened first.
        if (list == null) {
            click(R.id.drinksLLID);
            tapRow((AdapterView<?>) view(shown(DrinksFragment.class), R.id.drinkList), "All");
            list = shown(DrinksCategoryListFragment.class);
        }
        tapRow((AdapterView<?>) view(list, R.id.listviewTypesDCL), name);
        DrinkDetailFragment d = shown(DrinkDetailFragment.class);
        // Fails the test here if the tap did not open a detail screen.
        assertNotNull(d);
        return d;
    }

    /** Creates a Tropical drink with one description step on the Drinks tab and declines the notify offer. */
    private void createDrink(DrinksFragment drinks, String name) throws Exception {
        click(view(drinks, R.id.btnCreate));
        DrinkDetailFragment d = shown(DrinkDetailFragment.class);
        ((EditText) view(d, R.id.tvRecipeName)).setText(name);
        pickInDialog(view(d, R.id.tvCategoryName), "Tropical");
        addDescriptionStep(d, "Top with soda");
        click(view(d, R.id.btnSave));
        // The negative button declines the notify offer, so no e-mail chooser is started.
        click(alert().getButton(AlertDialog.BUTTON_NEGATIVE));
    }

    /**
     * The names of the category's recipes, in list order, which lets callers count duplicates.
     */
    private List<String> names(Categoria category) {
        List<String> names = new ArrayList<>();
        for (Recipe r : category.getRecipeList()) {
            names.add(r.getName());
        }
        return names;
    }

    /**
     * Reads the shown drinks list's adapter items as Recipe objects and returns their names in
     * order.
     */
    private List<String> listedDrinks() {
        AdapterView<?> list = view(shown(DrinksCategoryListFragment.class), R.id.listviewTypesDCL);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Recipe) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /**
     * Opens the add-step dialog, chooses the ingredient type, types the amount, then picks the
     * ingredient from the picker list before pressing Done.
     */
    private void addIngredientStep(DrinkDetailFragment d, String ingredient, String amount) throws Exception {
        Dialog step = openAddStep(d);
        click(step.findViewById(R.id.btnIngredient));
        ((EditText) step.findViewById(R.id.edAmount)).setText(amount);
        // Done stays hidden until an ingredient is picked, even though an amount is filled in.
        assertEquals(View.GONE, step.findViewById(R.id.btnDone).getVisibility()); // no ingredient yet
        click(step.findViewById(R.id.selectIngredient));
        // The ingredient picker is shown as a fragment tagged "dialog" on the activity's fragment
        // manager.
        SelectIngredientFragment pick = (SelectIngredientFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        tapRow((AdapterView<?>) view(pick, R.id.listviewAll), ingredient);
        // The picked name replaces the picker button's text, and only then does Done appear.
        assertEquals(ingredient, ((TextView) step.findViewById(R.id.selectIngredient)).getText().toString());
        assertEquals(View.VISIBLE, step.findViewById(R.id.btnDone).getVisibility());
        click(step.findViewById(R.id.btnDone));
    }

    /**
     * Opens the add-step dialog, chooses the description type, types the text and presses Done.
     */
    private void addDescriptionStep(DrinkDetailFragment d, String description) throws Exception {
        Dialog step = openAddStep(d);
        click(step.findViewById(R.id.btnDescription));
        ((EditText) step.findViewById(R.id.edDescription)).setText(description);
        click(step.findViewById(R.id.btnDone));
    }

    /** Taps the add row, the last row of the steps in edit mode: the select_step_type dialog. */
    private Dialog openAddStep(DrinkDetailFragment d) throws Exception {
        DragSortListView list = view(d, R.id.listView);
        // The input adapter holds the steps themselves, with the add row as its last item in edit
        // mode.
        ListAdapter steps = list.getInputAdapter();
        // Builds the add row's view fresh and clicks it; this relies on the row setting its own
        // click listener, since the view is never attached to the list.
        click(steps.getView(steps.getCount() - 1, null, list));
        Dialog step = ShadowDialog.getLatestDialog();
        // A new add-step dialog opens with Done hidden until a step type and its content are
        // given.
        assertEquals(View.GONE, step.findViewById(R.id.btnDone).getVisibility());
        return step;
    }

    /** Taps the list's row that shows the text: its own click listener, else the list's item click. */
    private void tapRow(AdapterView<?> list, String text) throws Exception {
        // Each row is built fresh with getView and no recycled view, so rows that would be off
        // screen are searched too.
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, (ViewGroup) list);
            View label = withText(row, text);
            if (label != null) {
                // Walks from the matching label up to the row, then stops. The first view on that
                // path with its own click listener gets the click, so inner buttons win over the
                // row.
                for (View v = label; v != null; v = v == row ? null : (View) v.getParent()) {
                    if (v.hasOnClickListeners()) {
                        click(v);
                        return;
                    }
                }
                // If nothing on the path has a listener, the list's item click runs with the row,
                // its position and its id, as a real tap would.
                list.performItemClick(row, i, adapter.getItemId(i));
                settle();
                return;
            }
        }
        // The test fails when no row shows the exact text.
        fail("no row shows " + text);
    }

    /**
     * Depth-first search for a TextView whose full text equals the given string. Children are
     * searched in order and the first match is returned; the result is null when none matches.
     */
    private View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private List<String> steps(DrinkDetailFragment d) {
        // Uses the input adapter so that positions match the recipe's steps, including the add row
        // while editing.
        ListAdapter adapter = ((DragSortListView) view(d, R.id.listView)).getInputAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((RecipeStep) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    /**
     * Y coordinate of the view's top edge on screen. Used with bottom() to compare views from
     * different parents.
     */
    private int top(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return at[1];
    }

    private int bottom(View v) {
        return top(v) + v.getHeight();
    }

    private String text(DrinkDetailFragment d, int id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    /**
     * The share and notify buttons start a chooser; this unwraps it and checks that the inner
     * intent is a SEND, then returns it for its extras.
     */
    private Intent sentEmail() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /**
     * Checks that the alert is showing with this title and message, then presses its positive
     * button so the flow can go on.
     */
    private void assertAlert(String title, String message) throws Exception {
        AlertDialog dialog = alert();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /**
     * The first stored recipe with exactly this name. Fails the test if none exists; the return of
     * null after fail() is never reached.
     */
    private Recipe findRecipe(String name) {
        for (Recipe r : db.getRecipesAll()) {
            if (name.equals(r.getName())) {
                return r;
            }
        }
        fail("no recipe " + name);
        return null;
    }

    /**
     * Step titles in list order, so a saved step list can be compared with expected names.
     */
    private List<String> titles(List<RecipeStep> steps) {
        List<String> titles = new ArrayList<>();
        for (RecipeStep s : steps) {
            titles.add(s.getTitle());
        }
        return titles;
    }

    /** Opens the select dialog behind the view, taps the rows, then Done. */
    private void pickInDialog(View opener, String... rows) throws Exception {
        click(opener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (String row : rows) {
            tapRow((AdapterView<?>) dialog.findViewById(R.id.listView), row);
        }
        click(dialog.findViewById(R.id.btnDone));
    }

    /**
     * Category names in the order the database returns them.
     */
    private List<String> names(List<Categoria> categories) {
        List<String> names = new ArrayList<>();
        for (Categoria c : categories) {
            names.add(c.getName());
        }
        return names;
    }

    /**
     * Names of the ingredients linked to the recipe with this local id.
     */
    private List<String> ingredientNames(long recipeId) {
        List<String> names = new ArrayList<>();
        for (Ingredient i : db.getRecipesIngredientList(recipeId)) {
            names.add(i.getName());
        }
        return names;
    }
}

/*
 * Shows one category's recipes in a sticky-header expandable list with an alphabetic side index,
 * and opens a recipe's details, an ingredient filter screen, or a restock of favorites. setData,
 * setTag and hideFilter must run before the view is created, because onCreateView calls setupUI
 * and loadList, which read them. Tapping a row starts a LoadTask that reads the recipe's steps off
 * the UI thread, then fills and shows a single hidden detail fragment and hides the list.
 * Ingredient chips added through addFilter are kept in filters, and each change re-queries the
 * database and refreshes the adapter and index. Back hides this fragment and calls the parent's
 * CustomBackAction.
 */
package cr.liquorcabinet.Fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cr.liquorcabinet.Activities.CabinetActivity;
import cr.liquorcabinet.Adapters.DrinkListAdapter;
import cr.liquorcabinet.DB.DrinksDBHelper;
import cr.liquorcabinet.Models.Ingredient;
import cr.liquorcabinet.Models.Recipe;
import cr.liquorcabinet.Models.RecipeStep;
import cr.liquorcabinet.Models.Section;
import cr.liquorcabinet.R;
import cr.liquorcabinet.utils.UIUtils;
import cr.liquorcabinet.utils.stickyHeader.StickyListHeadersListView;

import java.util.LinkedList;

public class DrinksCategoryListFragment extends CustomFragment{

    private TextView tvTitle;
    private Button btnBack, btnRestock;
    private String categoryName;
    private View myView;
    private StickyListHeadersListView listViewTypes;
    private View sideIndexTypes;
    private Button btnAddFilter;
    private View filterLine, filtersContainer;
    private Fragment addFilter, drinkDetails;
    private TextView startFilteringTextView;
    private View drinksListContainerId;
    /**
     * Used as a prefix for the detail fragment's tag in setupUI, and compared with "list" in
     * loadList to choose the title layout.
     */
    private String tag = "defaultTag";
    /**
     * One-shot flag: when loadList finds it true, it resets it and opens the filter screen.
     */
    private boolean changeFilter = false;
    /**
     * Read only in setupUI, so hideFilter has an effect only if called before the view is created.
     */
    private Boolean hideFilter = false;

    /**
     * Set by setData and never replaced. It is the initial adapter data and the set that restock
     * walks, even while filters show other recipes.
     */
    LinkedList<Recipe> recipeLinkedList;
    LinkedList<Section> sectionsTypes;
    LinkedList<Ingredient> filters;

    DrinkListAdapter drinkListAdapter;
    DrinksDBHelper drinksDBHelper;

    // Load task
    private class LoadTask extends AsyncTask<Void, Integer, String>{

        /**
         * Each task holds the recipe of the tapped row, that row's spinner view, and the steps
         * read in the background.
         */
        Recipe recipe;
        ImageView ivLoadAnim;
        LinkedList<RecipeStep> steps;

        public LoadTask(Recipe recipe, ImageView v) {
            this.recipe = recipe;
            this.ivLoadAnim = v;
        }

        @Override
        protected void  onPreExecute (){
        }

        @Override
        protected String doInBackground(Void... params) {

            // Only this step runs off the UI thread; the detail fragment, which every task shares,
            // is given the recipe, filled and shown later in onPostExecute.
            steps = drinksDBHelper.getRecipeSteps(recipe.getId());

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            ((DrinkDetailFragment) drinkDetails).setData(recipe, DrinksCategoryListFragment.this, steps);
            ((CustomFragment) drinkDetails).setParentFragment(DrinksCategoryListFragment.this);
            ((DrinkDetailFragment) drinkDetails).loadData();

            // The detail fragment was already added hidden in setupUI, so it is only shown here
            // rather than added again.
            FragmentManager fm = getFragmentManager();
            fm.beginTransaction().show(drinkDetails).commit();

            // Records the detail view as the current child with both the interface and the
            // activity, so that back handling goes to it.
            childFragment = ((CustomFragment) drinkDetails);
            customFragmentInterface.setSelectedFragment(childFragment);
            ((CabinetActivity) getActivity()).setSelectedFragment(childFragment);
            // Hiding the list container leaves the detail fragment as the visible content until
            // CustomBackAction restores it.
            drinksListContainerId.setVisibility(View.GONE);

            // The spinner was started in onGroupClick and is stopped only after the details are
            // shown.
            ivLoadAnim.setVisibility(View.GONE);
            ivLoadAnim.clearAnimation();
        }

    }//End AsyncTask

    /**
     * Must be set before onCreateView, since setupUI builds the detail fragment's tag from it and
     * loadList reads it.
     */
    public void setTag(String tag){
        this.tag = tag;
    }

    @Override
    public boolean updateAlphabeticIndex(Object list) {
        // setup index
        LinkedList<Recipe> data = (LinkedList<Recipe>) list;
        // The unchecked cast requires a LinkedList of Recipe. The sections are rebuilt from
        // scratch on every call.
        sectionsTypes = UIUtils.setSectionsDataRecipes(data);
        UIUtils.createAlphabetIndex(getActivity(), sectionsTypes, listViewTypes, sideIndexTypes);

        return true;
    }

    @Override
    public boolean onBackPressed() {
        // reuse the back button action
        btnBack.performClick();
        return true;
    }

    @Override
    public boolean CustomBackAction() { // When coming from details
        ((CabinetActivity) getActivity()).showTabBar();

        ((CabinetActivity) getActivity()).setSelectedFragment(this);
        // Restores the list hidden by LoadTask or changeFilter.
        drinksListContainerId.setVisibility(View.VISIBLE);
        // With no child set, the next back press is handled by this fragment itself.
        childFragment = null;
        return true;
    }

    // CONSTRUCTOR
    public DrinksCategoryListFragment() {
        super();
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Get view and populate
        myView = inflater.inflate(R.layout.fragment_drinks_category_list,
                container, false);

        // A new helper is made each time the view is created.
        drinksDBHelper = new DrinksDBHelper(getActivity());

        // getUI must come first, because setupUI, setupEvents and loadList all use the view
        // references it fills.
        getUI();
        setupUI();
        setupEvents();

        loadList();

        return myView;
    }

    /**
     * Takes effect at the next loadList, which then opens the filter screen once.
     */
    public void setChangeFilter(boolean changeFilter) {
        this.changeFilter = changeFilter;
    }

    public void loadList() {

        // Requires setData to have been called; categoryName is dereferenced here and below.
        tvTitle.setText(categoryName);

        // setup list
        listViewTypes.setGroupIndicator(null); // Remove expand arrow

        // setup adapter
        drinkListAdapter = new DrinkListAdapter(getActivity(), recipeLinkedList);
        // Only the exact name "Favorites" turns on favorite mode and shows the restock button.
        if (categoryName.equals("Favorites")) {
            btnRestock.setVisibility(View.VISIBLE);
            drinkListAdapter.setFavoriteMode(true);
        }
        else {
            btnRestock.setVisibility(View.GONE);
            drinkListAdapter.setFavoriteMode(false);
        }
        listViewTypes.setAdapter(drinkListAdapter);

        // setup index
        updateAlphabeticIndex(recipeLinkedList);

        // empty view
        View empty = myView.findViewById(R.id.no_favorites_template);
        TextView tvDesc = (TextView) empty.findViewById(R.id.textDescription);
        UIUtils.setFontTabitha(getActivity(), tvDesc);
        // The template with the styled description is shown whenever the adapter has no groups.
        listViewTypes.setEmptyView(empty);

        // Group click listener
        ExpandableListView.OnGroupClickListener ogcl = new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Start anim
                ImageView ivLoadAnim = (ImageView) v.findViewById(R.id.ivLoadAnim);
                ivLoadAnim.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_anim);
                ivLoadAnim.startAnimation(animation);

                // Run thread
                LinkedList<Recipe> currentData = drinkListAdapter.getData();
                // Uses the adapter's current data, not recipeLinkedList, so the position matches
                // the filtered list. The thread pool lets tasks from several taps run at the same
                // time.
                new LoadTask(currentData.get(groupPosition), ivLoadAnim).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // Consuming the click keeps the group from expanding.
                return true;
            }

        };
        listViewTypes.setOnGroupClickListener(ogcl);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
        // The title sits to the right of the back button only when the tag is "list" and the
        // category is not Favorites. Otherwise, the rule is removed.
        if (tag.equals("list") && !categoryName.equals("Favorites")) {
            params.addRule(RelativeLayout.RIGHT_OF, btnBack.getId());
        } else {
            params.removeRule(RelativeLayout.RIGHT_OF);
        }
        tvTitle.setLayoutParams(params);

        // Cleared before the call so a later loadList won't reopen the filter screen.
        if (changeFilter){
            changeFilter = false;
            changeFilter();
        }

    }

    private void getUI(){

        tvTitle = (TextView) myView.findViewById(R.id.tvTitle);
        btnBack = (Button) myView.findViewById(R.id.btnBack3);
        btnRestock = (Button) myView.findViewById(R.id.btnRestock);
        btnAddFilter = (Button) myView.findViewById(R.id.addFilterButtonId2);
        btnAddFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFilter();
            }
        });
        startFilteringTextView = (TextView) myView.findViewById(R.id.startFilteringId);
        listViewTypes = (StickyListHeadersListView) myView.findViewById(R.id.listviewTypesDCL);
        sideIndexTypes = myView.findViewById(R.id.sideIndexTypesDCL);
        filterLine = myView.findViewById(R.id.filterLineId);
        filtersContainer = myView.findViewById(R.id.filtersContainer);
        // Filters start empty on each view creation.
        filters = new LinkedList<>();

        drinksListContainerId = myView.findViewById(R.id.drinksListContainerId);
    }
    private void setupUI(){

        UIUtils.setFontHoneyScriptSemiBold(getActivity(), tvTitle);
        UIUtils.setFontTabitha(getActivity(), btnBack);
        UIUtils.setFontTabitha(getActivity(), btnRestock);
        UIUtils.setFontTabitha(getActivity(), startFilteringTextView);

        // Hiding the filter line also relabels the back button as "Lists".
        if (hideFilter) {
            filterLine.setVisibility(View.GONE);
            btnBack.setText("Lists");
        }

        FragmentManager fm = getFragmentManager();
        drinkDetails = new DrinkDetailFragment();
        // The detail fragment is created once per view creation, added hidden under tag plus
        // "detailView", and reused by every LoadTask.
        fm.beginTransaction().add(R.id.mainContainerDCL2, drinkDetails, tag + "detailView").hide(drinkDetails).commit();

    }
    /**
     * Each call appends a chip and the ingredient without checking for duplicates, so the same
     * ingredient added twice gives two chips and two entries.
     */
    public void addFilter(Ingredient filter) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.selected_filter_template, (ViewGroup) filtersContainer, false);
        TextView tv = (TextView) v.findViewById(R.id.ingredientName);
        tv.setText(filter.getName());
        UIUtils.setFontTabitha(getActivity(), tv);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clicking the already added filter
                ((ViewGroup) v.getParent()).removeView(v);
                // The ingredient is read back from the view's tag set below. That tag is in place
                // by the time a click can happen.
                Ingredient i = (Ingredient) v.getTag(R.string.ingredient_key);
                filters.remove(i);
                handleFilter();
            }
        });
        ((ViewGroup) filtersContainer).addView(v);

        filters.add(filter);
        v.setTag(R.string.ingredient_key, filter);

        handleFilter();
    }

    private void handleFilter(){
        // With two or more filters the line becomes INVISIBLE and keeps its space; with zero or
        // one it is shown.
        if (filters.size() > 1){
            filterLine.setVisibility(View.INVISIBLE);
        }
        else {
            filterLine.setVisibility(View.VISIBLE);
        }
        LinkedList<Recipe> data;

        // With no filters the list falls back to every recipe in the database, not to the
        // category's recipeLinkedList.
        if (filters.size() == 0){
            // If no filters load all recipes
            startFilteringTextView.setVisibility(View.VISIBLE);
            filtersContainer.setVisibility(View.GONE);
            data = drinksDBHelper.getRecipesAll();
        } else {
            // fetch recipes for those filters
            startFilteringTextView.setVisibility(View.INVISIBLE);
            filtersContainer.setVisibility(View.VISIBLE);
            // The database query receives the whole filters list; the query itself is in
            // DrinksDBHelper.
            data = drinksDBHelper.getRecipesWithFilters(filters);
        }

        // fill out list
        drinkListAdapter.updateDataset(data);

        // setup index
        updateAlphabeticIndex(data);
    }

    private void setupEvents(){

        // back
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides this fragment first, then lets the parent restore its own view if one was
                // set.
                FragmentManager fm = getFragmentManager();
                fm.beginTransaction().hide(DrinksCategoryListFragment.this).commit();

                if (parentFragment != null) {
                    parentFragment.CustomBackAction();
                }
            }
        });

        // re-stock
        btnRestock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restockIngredientsEvent();
            }
        });
    }

    /**
     * Every ingredient not already in the shopping cart is marked and saved, and the two counts
     * feed the message.
     */
    private void restockIngredientsEvent(){
        // Go through all ingredients and add any missing ingredients to the shopping cart list
        int alreadyIn = 0, notIn = 0;

        // Walks the recipes given to setData, ignoring any active filters. Ingredients are fetched
        // again for each recipe.
        for (Recipe r : recipeLinkedList){
            LinkedList<Ingredient> ingredientList = drinksDBHelper.getRecipesIngredientList(r.getId());
            for (Ingredient i : ingredientList) {
                if (i.getShoppingCart() == 1){
                    alreadyIn++;
                    continue;
                }
                else {
                    notIn++;
                    i.setShoppingCart(1);
                    drinksDBHelper.save(i);
                }
            }
        }

        String message;
        Resources res = getResources();
        // Example: three newly added and two already present gives the two-count message with
        // notIn 3 and alreadyIn 2. An empty list leaves both counts at 0 and falls to the last
        // branch.
        if (alreadyIn > 0 && notIn > 0){
            message = String.format(res.getString(R.string.restocked_two_options), notIn, alreadyIn);
        } else if (alreadyIn > 0) {
            message = String.format(res.getString(R.string.restocked_all_already), alreadyIn);
        } else {
            message = String.format(res.getString(R.string.restocked_notin_already), notIn);
        }

        UIUtils.showAlert(getActivity(), message, res.getString(R.string.restocked));
    }

    /**
     * The filter fragment is created and added only once, then reused and reloaded on later calls.
     */
    public void changeFilter(){
        FragmentManager fm = getFragmentManager();
        ((CabinetActivity) getActivity()).hideTabBar();

        // check if we already have the fragment or not
        if (addFilter == null){
            addFilter = new AddFilterIngredientFragment();
            ((CustomFragment) addFilter).setParentFragment(this);
            // Passes the id of the single filter when exactly one is active. With zero or several
            // filters it passes 0L.
            if (filters.size()==1)
                ((AddFilterIngredientFragment) addFilter).setIngredient_id(filters.get(0).getId());
            else
                ((AddFilterIngredientFragment) addFilter).setIngredient_id(0L);
            fm.beginTransaction().add(R.id.mainContainerDCL2, addFilter).show(addFilter).commit();
        }
        else {
            if (filters.size()==1)
                ((AddFilterIngredientFragment) addFilter).setIngredient_id(filters.get(0).getId());
            else
                ((AddFilterIngredientFragment) addFilter).setIngredient_id(0L);
            ((AddFilterIngredientFragment) addFilter).reloadData();
            fm.beginTransaction().show(addFilter).commit();
        }

        // As in LoadTask, the list is hidden and the filter screen becomes the selected child, so
        // back goes to it.
        drinksListContainerId.setVisibility(View.GONE);
        childFragment = (CustomFragment) addFilter;
        customFragmentInterface.setSelectedFragment(childFragment);
    }

    // DATA
    public void setData(LinkedList<Recipe> recipesList, String categoryName){
        // Keeps the given list reference. It must be called before onCreateView, since loadList
        // uses both values.
        recipeLinkedList = recipesList;
        this.categoryName = categoryName;
    }

    public void hideFilter(){
        // Only has an effect before setupUI runs.
        this.hideFilter = true;
    }
}

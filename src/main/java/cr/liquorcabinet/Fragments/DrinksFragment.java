/*
 * Shows the drink categories, headed by a synthetic "All" entry, and opens a child list fragment
 * with the recipes of whichever category or free-text search the user picks. Recipe lists are
 * cached on the Categoria objects and filled lazily on the thread pool: a background loader fills
 * every category's cache, while each selection task waits for or loads the list it needs and then
 * hands it to the shared DrinksCategoryListFragment on the UI thread. The category list, the All
 * entry and the current child fragment are state shared by these tasks and CustomBackAction. A
 * recipe saved elsewhere is merged into the cached lists through updateDataCall.
 */
package cr.liquorcabinet.Fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cr.liquorcabinet.Activities.CabinetActivity;
import cr.liquorcabinet.Adapters.DrinksAdapter;
import cr.liquorcabinet.DB.DrinksDBHelper;
import cr.liquorcabinet.Models.Categoria;
import cr.liquorcabinet.Models.Recipe;
import cr.liquorcabinet.R;
import cr.liquorcabinet.utils.UIUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class DrinksFragment extends CustomFragment {
    private OnFragmentInteractionListener mListener;
    private View myView;
    private ListView listView;
    private DrinksAdapter listAdapter;

    /**
     * Category rows shown by listAdapter, with allCategoria at index 0; the same Categoria objects
     * hold the cached recipe lists that the tasks below read and fill.
     */
    private LinkedList<Categoria> data;
    /**
     * Categories of the most recently saved recipe, set by updateDataCall and read by
     * UpdateDataTask.checkCategoryContains.
     */
    private LinkedList<Categoria> catList;
    private Categoria allCategoria;
    private View drinksView;

    private Button addFilterButton;
    private Button btnCreate;
    private EditText searchEditText;
    private TextView startFilteringTextView;
    private TextView tvTitle;


    private DrinksDBHelper drinksDBHelper;
    Recipe addedRecipe;

    /**
     * Category name that makes LoadDrinksTask query the database with the search box text instead
     * of using a cached list.
     */
    private String CUSTOM_SEARCH = "custom_search";

    /**
     * Created by the first LoadDrinksTask and reused by every later one, so later selections
     * update this one instance instead of adding another fragment.
     */
    Fragment drinksCategoryFragment;
    /**
     * Text stored by setSearchData; setupUI replays it as a search and then sets it back to null
     * so it runs once.
     */
    private String searchData = null;

    /**
     * Set by changeFilter just before a selection and reset in LoadDrinksTask.onPostExecute, so
     * the child receives true for that one selection only.
     */
    private boolean changeFilter = false;


    /**
     * Always returns false without reading its argument.
     */
    public boolean updateAlphabeticIndex(Object drinksListAdapter) {

        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Closing a child: shows the category list again, drops the child reference, makes this
     * fragment the selected one and redraws the rows from data.
     */
    @Override
    public boolean CustomBackAction() {
        drinksView.setVisibility(View.VISIBLE);
        childFragment=null;
        customFragmentInterface.setSelectedFragment(this);
        listAdapter.notifyDataSetChanged();
        return true;
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        myView = inflater.inflate(R.layout.fragment_drinks, container, false);

        // The helper must exist before getUI runs, because setupList reads the categories through
        // it.
        drinksDBHelper = new DrinksDBHelper(getActivity());

        getUI();

        UIUtils.disableTransitions(this);

        return myView;
    }


    /**
     * Opens the All category with the flag set, so the child list gets changeFilter true for this
     * selection.
     */
    public void changeFilter() {
        changeFilter = true;
        categorySelected(allCategoria);

        return;
    }


    /**
     * The view fields are assigned here before setupUI, which reads every one of them.
     */
    private void getUI() {

        tvTitle = (TextView) myView.findViewById(R.id.tvTitle);

        drinksView = myView.findViewById(R.id.drinksContainerId);
        btnCreate = (Button) myView.findViewById(R.id.btnCreate);

        addFilterButton = (Button) myView.findViewById(R.id.addFilterButtonId);
        addFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFilter();
            }
        });

        searchEditText = (EditText) myView.findViewById(R.id.searchEditText);
        listView = (ListView) myView.findViewById(R.id.drinkList);
        startFilteringTextView = (TextView) myView.findViewById(R.id.startFilteringId);

        setupUI();
    }

    private void setupUI() {


        UIUtils.setFontHoneyScriptSemiBold(getActivity(), tvTitle);
        UIUtils.setFontTabitha(getActivity(), startFilteringTextView);
        UIUtils.setFontTabitha(getActivity(), btnCreate);

        // The search key runs a custom search on the box text and hides the keyboard; other editor
        // actions return false and are left to default handling.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Categoria cat = new Categoria();
                    cat.setName(CUSTOM_SEARCH);
                    categorySelected(cat);
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        // Replays a search stored by setSearchData, then clears it so it is not run again.
        if (searchData != null) {
            searchEditText.setText(searchData);
            Categoria cat = new Categoria();
            cat.setName(CUSTOM_SEARCH);
            categorySelected(cat);
            searchData = null;
        }

        setupList();

        // A second loader pass after the one setupList starts; each pass fills only caches still
        // unloaded, so lists already filled are kept.
        new LoadDataInBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Adds a DrinkDetailFragment in create mode over the main container, makes it the selected
        // child and hides the category list until CustomBackAction shows it again.
        btnCreate.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             FragmentManager fm = getFragmentManager();
                                             Fragment f = new DrinkDetailFragment();
                                             ((DrinkDetailFragment) f).setCreateMode(true);
                                             ((DrinkDetailFragment) f).setParentFragment(DrinksFragment.this);
                                             fm.beginTransaction()
                                                     .add(R.id.mainContainerDCL, f, "detailView"
                                                     )
                                                     .show(f)
                                                     .commit();
                                             childFragment = (CustomFragment) f;
                                             customFragmentInterface.setSelectedFragment(childFragment);
                                             drinksView.setVisibility(View.GONE);
                                         }
                                     }

        );


    }


    /**
     * LoadDrinksTask reads the search box text rather than searchValue, so the box is filled
     * before the search starts.
     */
    public void setSearchData(String searchValue) {

        searchData = searchValue;
        searchEditText.setText(searchValue);
        Categoria cat = new Categoria();
        cat.setName(CUSTOM_SEARCH);
        categorySelected(cat);
    }


    /**
     * Categories come from the database with the All entry put first, then a loader fills their
     * recipe caches.
     */
    private void setupList() {

        data = drinksDBHelper.getCategoryList();

        allCategoria = new Categoria("All");
        data.addFirst(allCategoria);


        listAdapter = new DrinksAdapter(getActivity(), data, this);
        listView.setAdapter(listAdapter);

        new LoadDataInBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Its result is unused and its pre and post hooks do nothing, so other code learns it has
     * finished only by polling allCategoria's list.
     */
    private class LoadDataInBackground extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... params) {

            DrinksDBHelper drinksDBHelper = new DrinksDBHelper(getActivity());
            for (final Categoria c : data) {

                // All is found by name; it counts as unloaded while its list is null and takes
                // every recipe, while any other category counts as unloaded while its list is
                // empty and takes the recipes of its own id.
                if (c.getName().equals("All")) {
                    if (c.getRecipeList() == null)
                        c.setRecipeList(drinksDBHelper.getRecipesAll());
                    continue;
                }

                if (c.getRecipeList().size() == 0) {
                    c.setRecipeList(drinksDBHelper.getRecipesByCategory(c.getId()));

                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {

        }


        @Override
        protected void onPostExecute(String result) {


        }

    }


    /**
     * Both values sit in fields read by UpdateDataTask, so a second call before a task's
     * onPostExecute changes what that task adds.
     */
    public void updateDataCall(Recipe addedRecipe, LinkedList<Categoria> catList) {
        this.addedRecipe = addedRecipe;
        this.catList = catList;
        new UpdateDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Waits off the UI thread until the All list is loaded, then merges addedRecipe into the
     * cached lists on the UI thread.
     */
    private class UpdateDataTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... params) {
            // wait until the background loader has filled the "All" list
            while (allCategoria.getRecipeList() == null) {
                try {
                    // Polls every 200 ms; the loop ends only once the All list has been set.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Adds the recipe on the UI thread, where the adapters read the lists, to each list that
         * does not hold it yet. A category whose list is still empty is left to be loaded from the
         * database, which holds the recipe.
         */
        @Override
        protected void onPostExecute(String result) {
            for (final Categoria c : data) {

                if (c.getName().equals("All")) {
                    if (!isListed(c)) {
                        c.getRecipeList().add(addedRecipe);
                    }
                    // Upper-casing makes order ignore case: plain compareTo puts "Mojito" before
                    // "gimlet" because 'M' sorts before 'g', but "GIMLET" sorts before "MOJITO".
                    // The All list is sorted even when the recipe was already in it.
                    Collections.sort(c.getRecipeList(), new Comparator<Recipe>() {
                        public int compare(Recipe a, Recipe b) {

                            return a.getName().toUpperCase().
                                    compareTo(b.getName().toUpperCase());
                        }
                    });

                    continue;
                }

                // Example: with catList holding ids 3 and 5, category 5 with 12 cached recipes
                // gains the new one and is sorted, while category 7, or category 5 with an empty
                // cache, is left as it is.
                if ((checkCategoryContains(c)) && c.getRecipeList().size() > 0 && !isListed(c)) {
                    c.getRecipeList().add(addedRecipe);
                    Collections.sort(c.getRecipeList(), new Comparator<Recipe>() {
                        public int compare(Recipe a, Recipe b) {

                            return a.getName().toUpperCase().
                                    compareTo(b.getName().toUpperCase());
                        }
                    });
                }
            }
        }

        /**
         * Linear scan of catList, true as soon as one entry has the same id as cat.
         */
        private boolean checkCategoryContains(Categoria cat) {
            for (Categoria categoria : catList) {
                if (categoria.getId() == cat.getId()) return true;
            }

            return false;
        }

        /** Whether the list holds the recipe already, as one loaded after the recipe was saved does. */
        private boolean isListed(Categoria cat) {
            for (Recipe recipe : cat.getRecipeList()) {
                if (recipe.getId() == addedRecipe.getId()) return true;
            }
            return false;
        }

        @Override
        protected void onPreExecute() {

        }

    }


    /**
     * The host must implement OnFragmentInteractionListener; attaching to any other context throws
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Each call starts its own task, so two quick selections run two tasks that both update the
     * one shared child fragment, and the one finishing last decides what it shows.
     */
    public void categorySelected(Categoria categoria) {

        new LoadDrinksTask(categoria).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Resolves the recipes and title for one selection off the UI thread, then shows them in the
     * shared child fragment.
     */
    private class LoadDrinksTask extends AsyncTask<Void, Integer, String> {

        /**
         * Shadows the outer data field: here it holds the recipes of one selection, not the
         * categories.
         */
        LinkedList<Recipe> data;
        Categoria categoria;
        String name;

        public LoadDrinksTask(Categoria categoria) {
            this.categoria = categoria;
        }

        @Override
        protected String doInBackground(Void... params) {


            // All waits for the loader and uses its cached list titled "Drinks"; a custom search
            // queries the database with the trimmed box text, also titled "Drinks"; any other
            // category loads its cache on first use and is titled with its own name.
            if (categoria.getName().equals("All")) {
                if (categoria.getRecipeList() == null) {
                    // wait until the background loader has filled the "All" list
                    while (categoria.getRecipeList() == null) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                }
                data = categoria.getRecipeList();
                name = "Drinks";
            } else if (categoria.getName().equals(CUSTOM_SEARCH)) {
                data = drinksDBHelper.getRecipesWithStringFilter(searchEditText.getText().toString().trim());
                name = "Drinks";
            } else {

                if (categoria.getRecipeList().size() == 0) {
                    categoria.setRecipeList(drinksDBHelper.getRecipesByCategory(categoria.getId()));

                }
                data = categoria.getRecipeList();
                name = categoria.getName();

            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // The adapter's flag stays true from before the worker starts until onPostExecute
            // clears it.
            listAdapter.isLoading = true;
        }


        @Override
        protected void onPostExecute(String result) {

            FragmentManager fm = getFragmentManager();

            // The first selection creates the child, sets its data and parent and adds it with a
            // slide animation; later ones give the same instance new data, call loadList and show
            // it.
            if (drinksCategoryFragment == null) {
                drinksCategoryFragment = new DrinksCategoryListFragment();
                ((DrinksCategoryListFragment) drinksCategoryFragment).setData(data, name);
                ((DrinksCategoryListFragment) drinksCategoryFragment).setChangeFilter(changeFilter);
                ((DrinksCategoryListFragment) drinksCategoryFragment).setTag("drinks");
                ((DrinksCategoryListFragment) drinksCategoryFragment).setParentFragment(DrinksFragment.this);

                UIUtils.setEnterEndSlideAnimation(drinksCategoryFragment);

                fm.beginTransaction()
                        .add(R.id.mainContainerDCL,
                                drinksCategoryFragment
                        ).show(drinksCategoryFragment)
                        .commit();
            } else {
                ((DrinksCategoryListFragment) drinksCategoryFragment).setData(data, name);
                ((DrinksCategoryListFragment) drinksCategoryFragment).setChangeFilter(changeFilter);
                ((DrinksCategoryListFragment) drinksCategoryFragment).loadList();
                fm.beginTransaction()
                        .show(drinksCategoryFragment)
                        .commit();
            }
            // Reset so a following selection that does not come from the filter button passes
            // false.
            changeFilter = false;
            // The child becomes the selected fragment both in the interface and in
            // CabinetActivity, and the category list stays hidden until CustomBackAction.
            childFragment = (CustomFragment) drinksCategoryFragment;
            customFragmentInterface.setSelectedFragment(childFragment);
            ((CabinetActivity) getActivity()).setSelectedFragment(childFragment);
            drinksView.setVisibility(View.GONE);

            listAdapter.isLoading = false;
            // Clears the loading mark on the selected category.
            categoria.setLoading(false);

        }

    }

    /**
     * Implemented by the host activity, as onAttach requires.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }


}

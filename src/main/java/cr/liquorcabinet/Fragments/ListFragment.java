/*
 * Shows a fixed list of recipe categories and opens the recipes of the tapped one in a child
 * fragment. The adapter is given this fragment and the two static arrays, and categorySelected
 * takes a list position, loads recipes from the database and shows a single reused
 * DrinksCategoryListFragment. While that child is shown, this fragment's own view is gone;
 * CustomBackAction makes it visible again and marks this fragment as selected.
 */
package cr.liquorcabinet.Fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cr.liquorcabinet.Adapters.ListAdapter;
import cr.liquorcabinet.DB.DrinksDBHelper;
import cr.liquorcabinet.Models.Recipe;
import cr.liquorcabinet.R;
import cr.liquorcabinet.utils.UIUtils;

import java.util.LinkedList;

public class ListFragment extends CustomFragment{

    /**
     * Row titles by list position. categorySelected uses the same position to look up the title it
     * passes to the child fragment.
     */
    public static String[] titleValues = {"Favorites","Cocktails by the Pool","Drinks for Brunch",
            "Drinks for a Lady", "Drinks for a Gentleman", "Drinks for the Holidays", "Community Favorites"};
    public static int[] imageValues = {R.drawable.fav2,R.drawable.coctails_by_pool,R.drawable.drinks_for_brunch,
            R.drawable.drinks_for_ladys, R.drawable.drinks_for_gentleman, R.drawable.drinks_for_holidays};

    private ListView listView;
    private View myView;
    private DrinksDBHelper drinksDBHelper;

    private View listFragmentView;

    private TextView tvTitle;

    private Fragment drinksCategoryFragment;

    @Override
    public boolean updateAlphabeticIndex(Object list){

        // The category list has no alphabet index, so this returns false.
        return false;
    }

    private void getUI()
    {
        tvTitle = (TextView) myView.findViewById(R.id.tvTitle);
        listView = (ListView)myView.findViewById(R.id.categoryList);
        listFragmentView = myView.findViewById(R.id.myViewL);

        // The adapter receives this fragment, so a row selection can come back through
        // categorySelected.
        listView.setAdapter(new ListAdapter(getActivity(), titleValues, imageValues, this));

        setupUI();
    }

    private void setupUI() {
        UIUtils.setFontHoneyScriptSemiBold(getActivity(), tvTitle);
    }

    @Override
    public boolean onBackPressed() {
        // Returns false, leaving the back press unhandled by this fragment.
        return false;
    }

    @Override
    public boolean CustomBackAction() {
        // Reverses categorySelected: shows this fragment's view again, forgets the child, and
        // makes this fragment the selected one.
        listFragmentView.setVisibility(View.VISIBLE);
        childFragment = null;
        customFragmentInterface.setSelectedFragment(this);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        drinksDBHelper = new DrinksDBHelper(getActivity());
        myView = inflater.inflate(R.layout.fragment_list, container, false);
        // Called before getUI builds the list.
        UIUtils.disableTransitions(this);
        getUI();
        return myView;
    }

    public void categorySelected(int position)
    {
        LinkedList<Recipe> recipeList;

        // Each position picks a query, and positions outside the cases use the default one. For
        // example, position 2 loads the brunch recipe ids, and "Drinks for Brunch" becomes the
        // title.
        switch(position)
        {
            case 0: recipeList = drinksDBHelper.getFavoritesRecipesList();
                break;
            case 1: recipeList = drinksDBHelper.getRecipesListById(Recipe.getRecipesIdCocktailsByThePool());
                break;
            case 2: recipeList = drinksDBHelper.getRecipesListById(Recipe.getRecipesIdDrinksForBrunch());
                break;
            case 3: recipeList = drinksDBHelper.getRecipesListById(Recipe.getRecipesIdDrinksForALady());
                break;
            case 4: recipeList = drinksDBHelper.getRecipesListById(Recipe.getRecipesIdDrinksForAGentleman());
                break;
            case 5: recipeList = drinksDBHelper.getRecipesListById(Recipe.getRecipesIdDrinksForHolidays());
                break;
            case 6: recipeList = drinksDBHelper.getRecipesListById(Recipe.getRecipesIdCocktailsByThePool());
                break;
            default: recipeList = drinksDBHelper.getRecipesListById(Recipe.getRecipesIdCocktailsByThePool());
                break;
        }

        // The child fragment manager keeps the category screen owned by this fragment, in its
        // mainContainerL container.
        FragmentManager fm = getChildFragmentManager();

        // The child is created and added only on the first selection. Later selections reuse it:
        // they reset its data, call loadList to refresh it, and show it again.
        if(drinksCategoryFragment == null) {
            drinksCategoryFragment = new DrinksCategoryListFragment();
            ((DrinksCategoryListFragment) drinksCategoryFragment).setData(recipeList,titleValues[position]);
            ((DrinksCategoryListFragment) drinksCategoryFragment).setTag("list");

            ((CustomFragment)drinksCategoryFragment).setParentFragment(this);
            fm.beginTransaction()
                    .add(R.id.mainContainerL, drinksCategoryFragment)
                    .show(drinksCategoryFragment)
                    .commit();
        }
        else {
            ((DrinksCategoryListFragment)drinksCategoryFragment).setData(recipeList,titleValues[position]);
            ((DrinksCategoryListFragment)drinksCategoryFragment).loadList();
            fm.beginTransaction()
                    .show(drinksCategoryFragment)
                    .commit();
        }

        // Recording the child and marking it selected directs back handling to it until
        // CustomBackAction resets childFragment.
        childFragment = (CustomFragment)drinksCategoryFragment;
        customFragmentInterface.setSelectedFragment(childFragment);
        ((DrinksCategoryListFragment)drinksCategoryFragment).hideFilter();

        listFragmentView.setVisibility(View.GONE);
    }
}

/*
 * Shows the user's owned ingredients as two rows of tappable bottle views, liquors in one and
 * mixers plus garnishes in the other, built from DrinksDBHelper queries. Tapping bottles builds a
 * selection of views, and each change restyles both rows: selected bottles turn orange, and
 * bottles whose ids are absent from the list getIngredientsFILTER returns are grayed. The make-now
 * button loads recipes for every owned ingredient, keeps only those containing all selected
 * ingredients, buckets them by missing-ingredient count and hands them to a SmartDrinksFragment.
 * Child fragments are added hidden when the view is created and later shown over the cabinet view;
 * CustomBackAction restores the cabinet and reloads stock.
 */
package cr.liquorcabinet.Fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cr.liquorcabinet.Activities.CabinetActivity;
import cr.liquorcabinet.DB.DrinksDBHelper;
import cr.liquorcabinet.Models.Ingredient;
import cr.liquorcabinet.Models.Recipe;
import cr.liquorcabinet.R;
import cr.liquorcabinet.utils.UIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class CabinetFragment extends CustomFragment {
    /**
     * Views found in getUI; contLiquor and contMixer are the LinearLayouts that receive bottle
     * views, and each scroll view wrapping them is hidden while its list is empty.
     */
    private View myView, mainContainer, cabinetView, scrollLiquor, scrollMixer, contLiquor, contMixer;
    private OnFragmentInteractionListener mListener;
    private DrinksDBHelper drinksDBHelper;
    private Fragment frgMakeNow;
    Fragment frgIngredients;
    private View btnMakeNow, btnAddRemove, btnAddLiquor, btnAddMixer, btnDeselect;
    private TextView tvButtonDescription,tvDeselect;
    /**
     * Selected bottle views, compared by identity; each view's Ingredient is read back from its
     * R.string.ingredient_key tag. Null until loadStock first runs from getUI, so click handlers
     * and makeit rely on onCreateView having completed.
     */
    private ArrayList<View> selectedIngredient = null;

    @Override
    public boolean onBackPressed() {
        // Always returns false, taking no back action of its own.
        return false;
    }

    @Override
    public boolean updateAlphabeticIndex(Object lvWithFilters) {
        return false;
    }

    /**
     * Returns from a child fragment to the cabinet. It reloads stock so the rows reflect the
     * current owned ingredients, clears the selection, shows the cabinet view and tab bar again,
     * clears the inherited childFragment and marks this fragment as selected. Always returns true.
     */
    public boolean CustomBackAction() {
        UIUtils.hideKeyboard(getActivity());
        loadStock();
        selectedIngredient = new ArrayList<View>();
        cabinetView.setVisibility(View.VISIBLE);
        ((CabinetActivity) getActivity()).showTabBar();
        childFragment = null;
        customFragmentInterface.setSelectedFragment(this);
        return true;
    }

    /**
     * Adds both child fragments to mainContainer and hides them at once, so showIngredient and
     * showMakeIt only need a show transaction. Each call adds new instances, so it runs once per
     * view creation.
     */
    private void createFragmentsInstances() {
        // ingredients
        frgIngredients = new IngredientFragment();
        FragmentManager fm = getFragmentManager();
        fm.beginTransaction().add(R.id.mainContainer, frgIngredients).hide(frgIngredients).commit();

        frgMakeNow = new SmartDrinksFragment();
        ((CustomFragment) frgMakeNow).setParentFragment(this);
        fm.beginTransaction().add(R.id.mainContainer, frgMakeNow).hide(frgMakeNow).commit();
    }

    /**
     * Hides the cabinet view and tab bar, then shows the ingredient fragment with a slide-up
     * animation. It records that fragment as childFragment and as the selected fragment, so later
     * back handling targets it.
     */
    private void showIngredient() {
        FragmentManager fm = getActivity().getFragmentManager();
        cabinetView.setVisibility(View.GONE);
        ((CabinetActivity) getActivity()).hideTabBar();
        ((CustomFragment) frgIngredients).setParentFragment(this);
        UIUtils.setSlideUpAnimation(frgIngredients);
        fm.beginTransaction().show(frgIngredients).commit();
        childFragment = (CustomFragment) frgIngredients;
        customFragmentInterface.setSelectedFragment(childFragment);
    }

    /**
     * rtm holds recipes with no missing ingredient and iyh those missing one or two, as built by
     * makeit. The data is set before the show transaction, and the tab bar stays visible here,
     * unlike in showIngredient.
     */
    private void showMakeIt(LinkedList<Recipe> rtm, LinkedList<Recipe> iyh) {
        FragmentManager fm = getActivity().getFragmentManager();
        cabinetView.setVisibility(View.GONE);

        ((CustomFragment) frgMakeNow).setParentFragment(this);
        ((SmartDrinksFragment) frgMakeNow).setData(rtm, iyh);
        fm.beginTransaction().show(frgMakeNow).commit();
        childFragment = (CustomFragment) frgMakeNow;
        customFragmentInterface.setSelectedFragment(childFragment);
        cabinetView.setVisibility(View.GONE);
    }

    public CabinetFragment() {
        // Required empty public constructor
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false; the fragment returns the view itself.
        myView = inflater.inflate(R.layout.fragment_cabinet, container, false);
        // The helper must exist before getUI, because getUI ends with loadStock, which queries it.
        drinksDBHelper = new DrinksDBHelper(getActivity());
        UIUtils.disableTransitions(this);
        getUI();
        createFragmentsInstances();

        return myView;
    }


    /**
     * Looks up all views, then applies fonts, wires listeners and builds the bottle rows;
     * setupEvents and loadStock need the buttons and containers found above.
     */
    private void getUI() {
        mainContainer = myView.findViewById(R.id.mainContainer);
        cabinetView = myView.findViewById(R.id.cabinetView);

        //buttons
        btnMakeNow = myView.findViewById(R.id.btnMakeNow);
        btnAddRemove = myView.findViewById(R.id.btnAddRemove);
        btnAddLiquor = myView.findViewById(R.id.btnAddLiquor);
        btnAddMixer = myView.findViewById(R.id.btnAddMixer);
        btnDeselect = myView.findViewById(R.id.btnDeselect);
        tvButtonDescription = (TextView) myView.findViewById(R.id.tvButtonDescription);
        tvDeselect=(TextView)myView.findViewById(R.id.tvDeselect);

        //content
        scrollLiquor = myView.findViewById(R.id.scrollLiquor);
        scrollMixer = myView.findViewById(R.id.scrollMixer);
        contLiquor = myView.findViewById(R.id.contLiquor);
        contMixer = myView.findViewById(R.id.contMixer);
        setupUI();
        setupEvents();
        loadStock();
    }

    private void setupUI() {
        UIUtils.setFontTabitha(getActivity(),tvButtonDescription);
        UIUtils.setFontTabitha(getActivity(),tvDeselect);
    }

    private void setupEvents() {
        // One listener shared by the three add buttons, all opening the ingredient fragment.
        View.OnClickListener showIngredients = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showIngredient();
            }
        };

        btnAddRemove.setOnClickListener(showIngredients);
        btnAddLiquor.setOnClickListener(showIngredients);
        btnAddMixer.setOnClickListener(showIngredients);


        // loadStock resets the selection as well, then rebuilds both rows so every highlight and
        // gray state is dropped.
        btnDeselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIngredient = new ArrayList<View>();
                loadStock();
            }
        });
        btnMakeNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeit();

            }
        });

    }

    /**
     * Keeps recipes that contain every selected ingredient. For each recipe it counts the recipe
     * ingredients whose id equals some selected id, stopping the inner search at the first match.
     * The recipe is kept when that count equals ids.size(). Example: with A and B selected, a
     * recipe with A, B, C counts 2 and stays, while one with A and C counts 1 and is dropped. An
     * empty ids list would keep every recipe, but makeit calls this only with a non-empty
     * selection.
     */
    private LinkedList<Recipe> mixItFilter(LinkedList<Recipe> recipes, ArrayList<Ingredient> ids) {
        LinkedList<Recipe> filteredList = new LinkedList<Recipe>();
        int existingCount=0;
        for (Recipe r : recipes) {
            existingCount = 0;
            for (Ingredient i : r.getIngredients()) {
                for (Ingredient id : ids) {
                    if (i.getId() == id.getId()) {
                        existingCount++;
                        break;
                    }
                }
            }
            if (existingCount == ids.size()) {
                filteredList.add(r);
            }
        }


        return filteredList;
    }

    /**
     * Builds the two lists for SmartDrinksFragment. With no owned ingredients it only shows a
     * toast and does not switch screens.
     */
    private void makeit() {
        //1 Get de ids of each stocked ingredient
        ArrayList<String> ids = drinksDBHelper.getOwnedIngredientIDS();
        if (ids.size() == 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.empty_cabinet), Toast.LENGTH_LONG).show();

        } else {
            //2 Get the recipes related to the stocked ingredient

            LinkedList<Recipe> recipesFullList = drinksDBHelper.getFilterRecipes(ids);
            //3 Now we start the filtering on the recipes related, in case the user selected some ingredients we
            //now deliver a new list having all the ingredients selected


                if(selectedIngredient.size()>0) {
                    // Narrowing happens only when bottles are selected; the tags turn the selected
                    // views back into Ingredients.
                    ArrayList<Ingredient> idsSelected = new ArrayList<>();
                    for (View view : selectedIngredient) {
                        idsSelected.add((Ingredient) view.getTag(R.string.ingredient_key));
                    }

                    recipesFullList = mixItFilter(recipesFullList,idsSelected);
                }


            //4 Get the recipes and place it in their respective list
            LinkedList<Recipe> readytoMix = new LinkedList<Recipe>();
            LinkedList<Recipe> ifYouHave = new LinkedList<Recipe>();
            LinkedList<Recipe> ifYouHave2Ingredient= new LinkedList<Recipe>();
            // Recipes missing three or more ingredients fall into no bucket and are dropped.
            // Example: missing counts 0, 1, 2 and 3 go to readytoMix, ifYouHave,
            // ifYouHave2Ingredient and nowhere.
            for (Recipe r : recipesFullList) {
                if (r.getMissingIngredientsCount() == 0) {
                    readytoMix.add(r);
                } else if (r.getMissingIngredientsCount() == 1) {
                    ifYouHave.add(r);
                }else if(r.getMissingIngredientsCount()==2){
                    ifYouHave2Ingredient.add(r);
                }
            }
            //5 Order the list by the name of the missing ingredient
            Collections.sort(ifYouHave, new Comparator<Recipe>() {
                @Override
                public int compare(Recipe e1, Recipe e2) {
                    return e1.getMissingIngredients().compareTo(e2.getMissingIngredients());
                }
            });
            // 6 Order list ifYouHave2Ingredient by name
              Collections.sort(ifYouHave2Ingredient, new Comparator<Recipe>() {
                @Override
                public int compare(Recipe e1, Recipe e2) {
                       return e1.getName().compareTo(e2.getName());
                }
            });
            // 7 Add both lists
            ifYouHave.addAll(ifYouHave2Ingredient);

            // The second list passed on holds all one-missing recipes first, then the two-missing
            // ones in name order.
            showMakeIt(readytoMix, ifYouHave);
        }
    }

    /**
     * Resets the screen to no selection: it dims and disables deselect, sets the make_now label,
     * and rebuilds each row from the owned ingredients of its types. A row with no owned
     * ingredients shows its add button in place of its scroll view.
     */
    public void loadStock() {

        btnDeselect.setAlpha(0.4f);
        btnDeselect.setEnabled(false);
        tvButtonDescription.setText(getResources().getString(R.string.make_now));
        selectedIngredient = new ArrayList<View>();


        // Shared by every bottle in both rows. Tapping a selected bottle unselects it. Tapping
        // another adds it and restyles both rows, since the selection affects liquor and mixer
        // bottles alike, then enables deselect and sets the label to the mix_it string.
        View.OnClickListener ingredientClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIngredient.indexOf(v) != -1) {
                    unSelectIngredient(v);
                } else {
                    selectedIngredient.add(v);
                    setSelectedIngredient(v, (ViewGroup) contLiquor);
                    setSelectedIngredient(v, (ViewGroup) contMixer);
                    btnDeselect.setAlpha(1f);
                    btnDeselect.setEnabled(true);
                    tvButtonDescription.setText(getResources().getString(R.string.mix_it));
                }

            }
        };

        // The liquor row uses the top bottle template; the mixer row below covers both mixer and
        // garnish types.
        LinkedList<Ingredient> data = drinksDBHelper.getOwnedIngredientList(new ArrayList<String>(Arrays.asList(Ingredient.TYPE_LIQUOR)));
        if (data.size() == 0) {
            btnAddLiquor.setVisibility(View.VISIBLE);
            scrollLiquor.setVisibility(View.GONE);
        } else {
            ((ViewGroup) contLiquor).removeAllViews();
            btnAddLiquor.setVisibility(View.GONE);
            scrollLiquor.setVisibility(View.VISIBLE);
            for (Ingredient i : data) {
                // Inflated against contLiquor for its layout params, but attached only by addView
                // below.
                View bottle = LayoutInflater.from(getActivity()).inflate(R.layout.bottle_template_top, (ViewGroup) contLiquor, false);
                TextView tv = (TextView) bottle.findViewById(R.id.tvName);
                tv.setText(i.getName());
                // Click handlers, makeit and the restyling methods use this tag to find the
                // bottle's ingredient.
                bottle.setTag(R.string.ingredient_key, i);

                bottle.setOnClickListener(ingredientClick);

                ImageView ivBottle = (ImageView) bottle.findViewById(R.id.ivBottle);
                // Images come from the app's private images folder, named by getOptionalAssetName.
                // createFromPath returns null when the file is missing or cannot be decoded, so
                // the placeholder is used.
                String uri = "/data/data/cr.liquorcabinet/images/" + i.getOptionalAssetName() + ".png";
                Drawable drawable = Drawable.createFromPath(uri);
                if (drawable != null) {
                    ivBottle.setImageDrawable(drawable);
                } else {
                    ivBottle.setImageResource(R.drawable.bottle_none);
                }
                ((LinearLayout) contLiquor).addView(bottle);
            }

        }
        data = drinksDBHelper.getOwnedIngredientList(new ArrayList<String>(Arrays.asList(Ingredient.TYPE_MIXER, Ingredient.TYPE_GARNISH)));
        if (data.size() == 0) {
            btnAddMixer.setVisibility(View.VISIBLE);
            scrollMixer.setVisibility(View.GONE);
        } else {

            ((ViewGroup) contMixer).removeAllViews();
            btnAddMixer.setVisibility(View.GONE);
            scrollMixer.setVisibility(View.VISIBLE);
            for (Ingredient i : data) {

                View bottle = LayoutInflater.from(getActivity()).inflate(R.layout.bottle_template, (ViewGroup) contMixer, false);
                TextView tv = (TextView) bottle.findViewById(R.id.tvName);
                tv.setText(i.getName());
                bottle.setTag(R.string.ingredient_key, i);

                bottle.setOnClickListener(ingredientClick);
                ImageView ivBottle = (ImageView) bottle.findViewById(R.id.ivBottle);
                // Same image lookup and placeholder as the liquor row.
                String uri = "/data/data/cr.liquorcabinet/images/" + i.getOptionalAssetName() + ".png";
                Drawable drawable = Drawable.createFromPath(uri);
                if (drawable != null) {
                    ivBottle.setImageDrawable(drawable);
                } else {
                    ivBottle.setImageResource(R.drawable.bottle_none);
                }
                ((LinearLayout) contMixer).addView(bottle);
            }


        }
    }

    /**
     * Removes v. While other bottles stay selected, both rows are fully restyled; otherwise
     * loadStock rebuilds them and resets the buttons and label.
     */
    private void unSelectIngredient(View v) {


        selectedIngredient.remove(v);

        if (selectedIngredient.size() > 0) {
            reloadSelection((ViewGroup) contMixer);
            reloadSelection((ViewGroup) contLiquor);
        } else {
            loadStock();

        }


    }

    /**
     * Restyles every bottle in container from scratch against the whole selection. Selected
     * bottles get orange text and the _orange image, or the orange placeholder. The rest get white
     * text and the normal image, and are then grayed with their image disabled if their id is not
     * in the list getIngredientsFILTER returns. Unlike setSelectedIngredient, this also undoes
     * earlier graying.
     */
    private void reloadSelection(ViewGroup container) {
        int childcount = container.getChildCount();
        ArrayList<Ingredient> ids = new ArrayList<>();
        ArrayList<Integer> idsSelecteds;

        for (View view : selectedIngredient) {
            ids.add((Ingredient) view.getTag(R.string.ingredient_key));
        }
        idsSelecteds = drinksDBHelper.getIngredientsFILTER(ids);
        for (int i = 0; i < childcount; i++) {
            View v = container.getChildAt(i);
            Ingredient ingredient = (Ingredient) v.getTag(R.string.ingredient_key);


            if (selectedIngredient.indexOf(v) != -1) {
                TextView tv = (TextView) v.findViewById(R.id.tvName);
                // getColor with a Theme exists from API 23; older versions fall back to the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    tv.setTextColor(getActivity().getResources().getColor(R.color.orange, getActivity().getTheme()));
                } else {
                    tv.setTextColor(getActivity().getResources().getColor(R.color.orange));
                }

                ImageView ivBottle = (ImageView) v.findViewById(R.id.ivBottle);
                String uri = "/data/data/cr.liquorcabinet/images/" + ingredient.getOptionalAssetName() + "_orange.png";
                ivBottle.setEnabled(true);
                ivBottle.setAlpha(1f);
                Drawable drawable = Drawable.createFromPath(uri);
                if (drawable != null) {
                    ivBottle.setImageDrawable(drawable);
                } else {
                    ivBottle.setImageResource(R.drawable.bottle_none_orange);
                }
            } else {
                TextView tv = (TextView) v.findViewById(R.id.tvName);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    tv.setTextColor(getActivity().getResources().getColor(R.color.white, getActivity().getTheme()));
                } else {
                    tv.setTextColor(getActivity().getResources().getColor(R.color.white));
                }
                ImageView ivBottle = (ImageView) v.findViewById(R.id.ivBottle);
                String uri = "/data/data/cr.liquorcabinet/images/" + ingredient.getOptionalAssetName() + ".png";
                ivBottle.setEnabled(true);
                ivBottle.setAlpha(1f);
                Drawable drawable = Drawable.createFromPath(uri);
                if (drawable != null) {
                    ivBottle.setImageDrawable(drawable);
                } else {
                    ivBottle.setImageResource(R.drawable.bottle_none);
                }

                //gray
                Ingredient tagged = (Ingredient) v.getTag(R.string.ingredient_key);

                // The int cast boxes the argument to Integer, the list's element type, so equals
                // can match by value.
                if (idsSelecteds.indexOf((int) tagged.getId()) == -1) {
                    tv = (TextView) v.findViewById(R.id.tvName);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        tv.setTextColor(getActivity().getResources().getColor(R.color.gray_side_text, getActivity().getTheme()));
                    } else {
                        tv.setTextColor(getActivity().getResources().getColor(R.color.gray_side_text));
                    }

                    ImageView ivBottle1 = (ImageView) v.findViewById(R.id.ivBottle);
                    ivBottle1.setAlpha(0.4f);
                    ivBottle1.setEnabled(false);
                }
            }
        }

    }

    /**
     * Applies one new selection to container. For each child that is the tapped bottle or already
     * selected, it restyles the tapped bottle, not the child, to orange. Any other child whose id
     * is missing from the filter list is grayed. Children already grayed or present in the list
     * are left as they are, so no bottle is restored here.
     */
    private void setSelectedIngredient(View bottle, ViewGroup container) {

        int childcount = container.getChildCount();
        ArrayList<Ingredient> ids = new ArrayList<Ingredient>();
        ArrayList<Integer> idsSelecteds;
        for (View view : selectedIngredient) {
            ids.add((Ingredient) view.getTag(R.string.ingredient_key));
        }
        idsSelecteds = drinksDBHelper.getIngredientsFILTER(ids);
        for (int i = 0; i < childcount; i++) {
            View v = container.getChildAt(i);
            Ingredient ingredient = (Ingredient) bottle.getTag(R.string.ingredient_key);
            if (v == bottle || selectedIngredient.indexOf(v) != -1) {
                TextView tv = (TextView) bottle.findViewById(R.id.tvName);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    tv.setTextColor(getActivity().getResources().getColor(R.color.orange, getActivity().getTheme()));
                } else {
                    tv.setTextColor(getActivity().getResources().getColor(R.color.orange));
                }

                ImageView ivBottle = (ImageView) bottle.findViewById(R.id.ivBottle);
                String uri = "/data/data/cr.liquorcabinet/images/" + ingredient.getOptionalAssetName() + "_orange.png";
                ivBottle.setEnabled(true);
                ivBottle.setAlpha(1f);
                Drawable drawable = Drawable.createFromPath(uri);
                if (drawable != null) {
                    ivBottle.setImageDrawable(drawable);
                } else {
                    ivBottle.setImageResource(R.drawable.bottle_none_orange);
                }
            } else {
                //gray
                Ingredient tagged = (Ingredient) v.getTag(R.string.ingredient_key);

                // Children without an ingredient tag are skipped.
                if (tagged != null) {
                    if (idsSelecteds.indexOf((int) tagged.getId()) == -1) {
                        TextView tv = (TextView) v.findViewById(R.id.tvName);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            tv.setTextColor(getActivity().getResources().getColor(R.color.gray_side_text, getActivity().getTheme()));
                        } else {
                            tv.setTextColor(getActivity().getResources().getColor(R.color.gray_side_text));
                        }

                        ImageView ivBottle = (ImageView) v.findViewById(R.id.ivBottle);
                        ivBottle.setAlpha(0.4f);
                        ivBottle.setEnabled(false);
                    }
                }
            }

        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener; otherwise attaching fails with a
        // RuntimeException.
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
        // Dropped on detach so the fragment keeps no reference to the host.
        mListener = null;
    }

    /**
     * Callback contract the host activity must implement, checked in onAttach.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

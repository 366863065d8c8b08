/*
 * Lets the user pick one ingredient and hands it to the parent drink-category list as a filter.
 * Four tabs (all, liquor, mixer, garnish) each own a content panel, a sticky-header list with its
 * adapter, a sections list and a side alphabet index, and selectedOption decides which set every
 * listener and refresh works on. Lists are read from DrinksDBHelper, either across all ingredients
 * or only those related to ingredient_id. Search text is filtered through the selected tab's
 * adapter, and tapping a row passes that ingredient to the parent and closes the screen through
 * the back button's handler.
 */
package cr.liquorcabinet.Fragments;

import android.app.FragmentManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cr.liquorcabinet.Adapters.SelectIngredientAdapter;
import cr.liquorcabinet.DB.DrinksDBHelper;
import cr.liquorcabinet.Models.Ingredient;
import cr.liquorcabinet.Models.Section;
import cr.liquorcabinet.R;
import cr.liquorcabinet.utils.UIUtils;
import cr.liquorcabinet.utils.stickyHeader.StickyListHeadersListView;

import java.util.LinkedList;

public class AddFilterIngredientFragment extends CustomFragment {
    private View myView, contentAll, contentLiquor, contentMixer,contentGarnish, currentContent;
    private View ingredientView, sideIndexAll, sideIndexLiquor, sideIndexMixer, sideIndexGarnish;
    private TextView tvTitle, optionAll, optionLiquor, optionMixer, optionGarnish, selectedOption;
    private Button btnBack;
    private EditText searchEditText;
    /**
     * Zero means no restriction; any other value switches every query to the related-ingredient
     * lists. setupListAll reads it during onCreateView, so it must be set before then to affect
     * the first list; a later change shows up at the next tabClick or reloadData.
     */
    private long ingredient_id = 0;
    public void setIngredient_id(long ingredient_id) {
        this.ingredient_id = ingredient_id;
    }
    /**
     * One list, sections list and adapter per tab; the name suffix tells which tab each belongs
     * to.
     */
    StickyListHeadersListView listViewAll, listViewLiquor, listViewMixer, listViewGarnish;
    LinkedList<Section> sectionsAll, sectionsLiquor, sectionsMixer, sectionsGarnish;
    DrinksDBHelper drinksDBHelper;
    SelectIngredientAdapter adapterAll,adapterLiquor, adapterMixer, adapterGarnish;

    /**
     * Routes the system back key through btnBack's click handler so both paths hide this fragment
     * and notify the parent the same way; returning true marks the press as handled.
     */
    @Override
    public boolean onBackPressed() {
        btnBack.performClick();
        return true;
    }

    /**
     * Does nothing and returns false.
     */
    @Override
    public boolean CustomBackAction() {
        return false;
    }

    public AddFilterIngredientFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        myView = inflater.inflate(R.layout.fragment_add_filter_ingredient, container, false);
        drinksDBHelper = new DrinksDBHelper(getActivity());
        getUI();
        return myView;
    }

    /**
     * Order matters: all views must be found before fonts and listeners are set, and setupTabs
     * runs last so selectedOption is set only after the lists and adapters it points at exist.
     */
    private void getUI() {
        ingredientView=myView.findViewById(R.id.ingredientViewId);
        btnBack = (Button)myView.findViewById(R.id.btnBack);
        tvTitle = (TextView)myView.findViewById(R.id.tvTitle);
        searchEditText=(EditText)myView.findViewById(R.id.searchEditText);

        optionAll=(TextView) myView.findViewById(R.id.optionAll);
        optionLiquor=(TextView) myView.findViewById(R.id.optionLiquor);
        optionMixer=(TextView) myView.findViewById(R.id.optionMixer);
        optionGarnish=(TextView) myView.findViewById(R.id.optionGarnish);

        contentAll=(View)myView.findViewById(R.id.contentAll);
        contentLiquor=myView.findViewById(R.id.contentLiquor);
        contentMixer=myView.findViewById(R.id.contentMixer);
        contentGarnish=myView.findViewById(R.id.contentGarnish);

        sideIndexAll=myView.findViewById(R.id.sideIndexAll);
        sideIndexLiquor=myView.findViewById(R.id.sideIndexLiquor);
        sideIndexMixer=myView.findViewById(R.id.sideIndexMixer);
        sideIndexGarnish=myView.findViewById(R.id.sideIndexGarnish);

        listViewAll=(StickyListHeadersListView)myView.findViewById(R.id.listviewAll);
        listViewLiquor=(StickyListHeadersListView)myView.findViewById(R.id.listviewLiquor);
        listViewMixer=(StickyListHeadersListView)myView.findViewById(R.id.listviewMixer);
        listViewGarnish=(StickyListHeadersListView)myView.findViewById(R.id.listviewGarnish);

        setupUI();
        setupEvents();
        setupListAll();
        setupTabs();
    }

    /**
     * Unfiltered list for the All tab; in related mode the type argument is passed as null.
     */
    private LinkedList<Ingredient> getData() {
        return ingredient_id==0? drinksDBHelper.getIngredientList() : drinksDBHelper.getRelatedIngredientListByType(ingredient_id, null);
    }

    /**
     * Same choice as getData(), narrowed to one ingredient type such as Ingredient.TYPE_LIQUOR.
     */
    private LinkedList<Ingredient> getData(String type) {
        return ingredient_id==0? drinksDBHelper.getIngredientListByType(type) : drinksDBHelper.getRelatedIngredientListByType(ingredient_id, type);
    }

    /**
     * Only the All tab is loaded from the database here; the other three start on empty lists with
     * empty indexes and are filled the first time their tab is clicked in tabClick.
     */
    private void setupListAll() {
        final LinkedList<Ingredient> data = getData();
        sectionsAll = UIUtils.setSectionsData(data);
        listViewAll.setGroupIndicator(null);
        adapterAll = new SelectIngredientAdapter(getActivity(),data, this);
        listViewAll.setAdapter(adapterAll);
        UIUtils.createAlphabetIndex(getActivity(), sectionsAll, listViewAll, sideIndexAll);

        LinkedList<Ingredient> dataLiquor = new LinkedList<>();
        adapterLiquor = new SelectIngredientAdapter(getActivity(), dataLiquor, this);
        listViewLiquor.setAdapter(adapterLiquor);
        sectionsLiquor = UIUtils.setSectionsData(dataLiquor);
        listViewLiquor.setGroupIndicator(null);
        UIUtils.createAlphabetIndex(getActivity(), sectionsLiquor, listViewLiquor, sideIndexLiquor);

        LinkedList<Ingredient> dataMixer = new LinkedList<>();
        adapterMixer = new SelectIngredientAdapter(getActivity(), dataMixer, this);
        listViewMixer.setAdapter(adapterMixer);
        sectionsMixer = UIUtils.setSectionsData(dataMixer);
        listViewMixer.setGroupIndicator(null);
        UIUtils.createAlphabetIndex(getActivity(), sectionsMixer, listViewMixer, sideIndexMixer);

        LinkedList<Ingredient> dataGarnish = new LinkedList<>();
        adapterGarnish = new SelectIngredientAdapter(getActivity(), dataGarnish, this);
        listViewGarnish.setAdapter(adapterGarnish);
        sectionsGarnish = UIUtils.setSectionsData(dataGarnish);
        listViewGarnish.setGroupIndicator(null);

        UIUtils.createAlphabetIndex(getActivity(), sectionsGarnish, listViewGarnish, sideIndexGarnish);
        // One listener serves all four lists, so it finds the data through selectedOption rather
        // than through the parent view.
        ExpandableListView.OnGroupClickListener ogcl = new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                final LinkedList<Ingredient> currentData;
                if(selectedOption == optionAll){
                    currentData= adapterAll.getData();
                }else if(selectedOption == optionLiquor){
                    currentData= adapterLiquor.getData();
                }else if(selectedOption == optionMixer){
                    currentData= adapterMixer.getData();
                }else{
                    currentData= adapterGarnish.getData();
                }

                // Example: tapping the third row while the Mixer tab is selected gives
                // groupPosition 2, so the ingredient is adapterMixer.getData().get(2).
                Ingredient selectIngredient = currentData.get(groupPosition);
                ((DrinksCategoryListFragment)parentFragment).addFilter(selectIngredient);
                // Closes the screen after a pick; returning true consumes the click so the group
                // does not expand.
                btnBack.performClick();
                return true;
            }
        };

        listViewAll.setOnGroupClickListener(ogcl);
        listViewLiquor.setOnGroupClickListener(ogcl);
        listViewMixer.setOnGroupClickListener(ogcl);
        listViewGarnish.setOnGroupClickListener(ogcl);
    }

    /**
     * Sets the starting state that tabClick compares against: All is the selected tab and
     * contentAll the panel to hide on the first switch.
     */
    private void setupTabs(){
        View.OnClickListener ocl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabClick((TextView) v);
            }
        };
        currentContent=contentAll;
        selectedOption=optionAll;
        optionAll.setOnClickListener(ocl);
        optionLiquor.setOnClickListener(ocl);
        optionMixer.setOnClickListener(ocl);
        optionGarnish.setOnClickListener(ocl);
    }

    /**
     * Clicking the already selected tab does nothing. Otherwise the old label turns gray and the
     * new one black, the old panel is hidden, the new tab's data is re-read from the database, its
     * panel shown and its sections and alphabet index rebuilt.
     */
    private void tabClick(TextView option){
        final LinkedList<Ingredient> data;
        if(option!=selectedOption){
            // The Resources.getColor overload that takes a Theme exists only from API 23 (M), so
            // older devices use the one-argument form.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                selectedOption.setTextColor(getActivity().getResources().getColor(R.color.gray_side_text,getActivity().getTheme()));
                option.setTextColor(getActivity().getResources().getColor(R.color.black,getActivity().getTheme()));
            }else{
                selectedOption.setTextColor(getActivity().getResources().getColor(R.color.gray_side_text));
                option.setTextColor(getActivity().getResources().getColor(R.color.black));
            }
            // Hidden while currentContent still points at the old panel, before it is reassigned
            // below.
            currentContent.setVisibility(View.GONE);
            selectedOption=option;
            if(option==optionAll){
                data = getData();
                adapterAll.updateDataset(data);

                contentAll.setVisibility(View.VISIBLE);
                sectionsAll = UIUtils.setSectionsData(data);
                UIUtils.createAlphabetIndex(getActivity(), sectionsAll, listViewAll, sideIndexAll);

                currentContent=contentAll;
            }else if(option==optionLiquor){
                data = getData(Ingredient.TYPE_LIQUOR);
                adapterLiquor.updateDataset(data);

                currentContent=contentLiquor;
                contentLiquor.setVisibility(View.VISIBLE);
                sectionsLiquor = UIUtils.setSectionsData(data);
                UIUtils.createAlphabetIndex(getActivity(), sectionsLiquor, listViewLiquor, sideIndexLiquor);

            }else if(option==optionMixer){
                data = getData(Ingredient.TYPE_MIXER);
                adapterMixer.updateDataset(data);

                currentContent=contentMixer;
                contentMixer.setVisibility(View.VISIBLE);
                sectionsMixer = UIUtils.setSectionsData(data);
                UIUtils.createAlphabetIndex(getActivity(), sectionsMixer, listViewMixer, sideIndexMixer);
            } else if(option==optionGarnish){
                data = getData(Ingredient.TYPE_GARNISH);
                adapterGarnish.updateDataset(data);

                currentContent=contentGarnish;
                contentGarnish.setVisibility(View.VISIBLE);
                sectionsGarnish = UIUtils.setSectionsData(data);
                UIUtils.createAlphabetIndex(getActivity(), sectionsGarnish, listViewGarnish, sideIndexGarnish);
            }
            // Runs after selectedOption changes, so the watcher's onTextChanged filters the new
            // tab's adapter with empty text instead of leaving the old query applied.
            searchEditText.setText("");
        }
    }

    /**
     * Re-reads the selected tab's data from the database and rebuilds its index without changing
     * tabs or clearing the search text.
     */
    public void reloadData() {
        final LinkedList<Ingredient> data;
        if(selectedOption==optionAll){
            data = getData();
            adapterAll.updateDataset(data);

            contentAll.setVisibility(View.VISIBLE);
            sectionsAll = UIUtils.setSectionsData(data);
            UIUtils.createAlphabetIndex(getActivity(), sectionsAll, listViewAll, sideIndexAll);

            currentContent=contentAll;
        }else if(selectedOption==optionLiquor){
            data = getData(Ingredient.TYPE_LIQUOR);
            adapterLiquor.updateDataset(data);

            currentContent=contentLiquor;
            contentLiquor.setVisibility(View.VISIBLE);
            sectionsLiquor = UIUtils.setSectionsData(data);
            UIUtils.createAlphabetIndex(getActivity(), sectionsLiquor, listViewLiquor, sideIndexLiquor);

        }else if(selectedOption==optionMixer){
            data = getData(Ingredient.TYPE_MIXER);
            adapterMixer.updateDataset(data);

            currentContent=contentMixer;
            contentMixer.setVisibility(View.VISIBLE);
            sectionsMixer = UIUtils.setSectionsData(data);
            UIUtils.createAlphabetIndex(getActivity(), sectionsMixer, listViewMixer, sideIndexMixer);
        } else if(selectedOption==optionGarnish){
            data = getData(Ingredient.TYPE_GARNISH);
            adapterGarnish.updateDataset(data);

            currentContent=contentGarnish;
            contentGarnish.setVisibility(View.VISIBLE);
            sectionsGarnish = UIUtils.setSectionsData(data);
            UIUtils.createAlphabetIndex(getActivity(), sectionsGarnish, listViewGarnish, sideIndexGarnish);
        }
    }

    /**
     * Applies the custom fonts to the back button, the title and the four tab labels.
     */
    private void setupUI() {
        UIUtils.setFontTabitha(getActivity(), btnBack);
        UIUtils.setFontHoneyScriptSemiBold(getActivity(), tvTitle);
        UIUtils.setFontTabitha(getActivity(), optionAll);
        UIUtils.setFontTabitha(getActivity(), optionLiquor);
        UIUtils.setFontTabitha(getActivity(), optionMixer);
        UIUtils.setFontTabitha(getActivity(), optionGarnish);
    }

    /**
     * The watcher filters only the selected tab's adapter; the other tabs keep their unfiltered
     * data until tabClick reloads them.
     */
    private void setupEvents() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence cs, int i, int i2, int i3) {
                if(selectedOption==optionAll){
                    adapterAll.getFilter().filter(cs);
                }else if(selectedOption==optionLiquor){
                    adapterLiquor.getFilter().filter(cs);
                }else if(selectedOption==optionMixer){
                    adapterMixer.getFilter().filter(cs);
                }else if(selectedOption==optionGarnish){
                    adapterGarnish.getFilter().filter(cs);
                }
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });
        // The fragment is hidden, not removed, so the instance and its views stay with the
        // FragmentManager; the parent's CustomBackAction runs only when a parent is set.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                fm.beginTransaction().hide(AddFilterIngredientFragment.this).commit();
                if(parentFragment!=null)
                    parentFragment.CustomBackAction();
            }
        });
    }

    /**
     * Rebuilds the sections and alphabet index of the selected tab only from the given list, which
     * must be a LinkedList of Ingredient because of the unchecked cast. The adapters receive this
     * fragment when they are built; the method returns true for every call.
     */
    @Override
    public boolean updateAlphabeticIndex(Object list) {
        LinkedList<Ingredient> data = (LinkedList<Ingredient>) list;
        if(selectedOption==optionAll){
            sectionsAll = UIUtils.setSectionsData(data);
            UIUtils.createAlphabetIndex(getActivity(), sectionsAll, listViewAll, sideIndexAll);
        }else if(selectedOption==optionLiquor){
            sectionsLiquor = UIUtils.setSectionsData(data);
            UIUtils.createAlphabetIndex(getActivity(), sectionsLiquor, listViewLiquor, sideIndexLiquor);
        }else if(selectedOption==optionMixer){
            sectionsMixer = UIUtils.setSectionsData(data);
            UIUtils.createAlphabetIndex(getActivity(), sectionsMixer, listViewMixer, sideIndexMixer);
        }else if(selectedOption==optionGarnish){
            sectionsGarnish = UIUtils.setSectionsData(data);
            UIUtils.createAlphabetIndex(getActivity(), sectionsGarnish, listViewGarnish, sideIndexGarnish);
        }
        return true;
    }
}

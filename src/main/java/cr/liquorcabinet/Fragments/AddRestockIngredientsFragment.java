/*
 * Shows the ingredient catalogue in four tabbed, alphabetically indexed lists for picking restock
 * items: all, liquor, mixer and garnish. onCreateView inflates the layout, opens a DrinksDBHelper,
 * and wires fonts, the Done button and the tab listeners. loadData then reads the ingredient list
 * on a background thread and splits it by type into three lists. Back on the UI thread, it builds
 * one IngredientsSelectRestockAdapter and one side index per tab. Tab taps hide the current
 * content, show the chosen one and rebuild its index, but are ignored until the adapters exist;
 * Done and the back key both hide the fragment and call the parent's CustomBackAction.
 */
package cr.liquorcabinet.Fragments;

import android.app.FragmentManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cr.liquorcabinet.Adapters.IngredientsSelectRestockAdapter;
import cr.liquorcabinet.DB.DrinksDBHelper;
import cr.liquorcabinet.Models.Ingredient;
import cr.liquorcabinet.Models.Section;
import cr.liquorcabinet.R;
import cr.liquorcabinet.utils.UIUtils;
import cr.liquorcabinet.utils.stickyHeader.StickyListHeadersListView;

import java.util.LinkedList;

public class AddRestockIngredientsFragment extends CustomFragment {
    private TextView optionAll, optionLiquor, optionMixer, optionGarnish;

    private TextView selectedOption;

    DrinksDBHelper drinksDBHelper;

    /**
     * dataAll is the list the helper returns; the three typed lists hold the same Ingredient
     * objects as dataAll, filtered by type.
     */
    LinkedList<Ingredient> dataAll, dataLiquor, dataMixer, dataGarnish;
    IngredientsSelectRestockAdapter adapterAll, adapterLiquor, adapterMixer, adapterGarnish;
    /**
     * Sections are recomputed from the matching data list each time a tab is shown or
     * updateAlphabeticIndex runs.
     */
    LinkedList<Section> sectionsAll,sectionsLiquor,sectionsMixer,sectionsGarnish;

    private View ingredientView;

    private TextView tvTitle;

    StickyListHeadersListView listViewAll;
    StickyListHeadersListView listViewLiquor;
    StickyListHeadersListView listViewMixer;
    StickyListHeadersListView listViewGarnish;

    private View contentAll, contentLiquor, contentMixer, contentGarnish;
    private View sideIndexAll, sideIndexLiquor, sideIndexMixer, sideIndexGarnish;
    /**
     * currentContent and selectedOption track the visible tab; tabClick dereferences both, so
     * setupTabs must set them before the first tap.
     */
    private View currentContent;
    private Button btnDone;

    private View myView;

    @Override
    public boolean onBackPressed() {
        // Back is routed through the Done button so both paths hide the fragment and notify the
        // parent the same way; true is returned after that click has run.
        btnDone.performClick();
        return true;
    }

    public boolean CustomBackAction(){
        return false;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate layout
        myView = inflater.inflate(R.layout.fragment_add_restock_ingredients, container, false);
        // The helper is kept for the background query and is shared by every adapter built in
        // setupListAll.
        drinksDBHelper = new DrinksDBHelper(getActivity());

        // getUI must run before loadData, because setupListAll, which loadData triggers, sets
        // adapters on the list and side index views looked up here.
        getUI();
        return myView;
    }

    /** Casting UI from Layout. **/
    private void getUI(){
        ingredientView = myView.findViewById(R.id.ingredientViewId);

        btnDone = (Button) myView.findViewById(R.id.btnDone);
        tvTitle = (TextView) myView.findViewById(R.id.tvTitle);

        optionAll = (TextView) myView.findViewById(R.id.optionAll);
        optionLiquor = (TextView) myView.findViewById(R.id.optionLiquor);
        optionMixer = (TextView) myView.findViewById(R.id.optionMixer);
        optionGarnish = (TextView) myView.findViewById(R.id.optionGarnish);

        contentAll = myView.findViewById(R.id.contentAll);
        contentLiquor = myView.findViewById(R.id.contentLiquor);
        contentMixer = myView.findViewById(R.id.contentMixer);
        contentGarnish = myView.findViewById(R.id.contentGarnish);

        sideIndexAll = myView.findViewById(R.id.sideIndexAll);
        sideIndexLiquor = myView.findViewById(R.id.sideIndexLiquor);
        sideIndexMixer = myView.findViewById(R.id.sideIndexMixer);
        sideIndexGarnish = myView.findViewById(R.id.sideIndexGarnish);


        listViewAll = (StickyListHeadersListView) myView.findViewById(R.id.listviewAll);

        listViewLiquor = (StickyListHeadersListView) myView.findViewById(R.id.listviewLiquor);

        listViewMixer = (StickyListHeadersListView) myView.findViewById(R.id.listviewMixer);

        listViewGarnish = (StickyListHeadersListView) myView.findViewById(R.id.listviewGarnish);


        // Fonts, the Done listener and the tab listeners are attached only after every view field
        // above has been looked up, since each of these uses them.
        setupUI();
        setupEvents();

       setupTabs();


    }

     /** This method loads all the data needed in the content views. **/
    public void loadData(){
        // THREAD_POOL_EXECUTOR runs the query alongside other AsyncTasks rather than queued on the
        // default serial executor; until onPostExecute builds the adapters, adapterAll stays null
        // and tab taps are ignored.
        new LoadDataInBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private class LoadDataInBackground extends AsyncTask<Void, Integer, String> {

        LinkedList<Ingredient> lData;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread, which is why the list views are populated here
            // and not in doInBackground.
            setupListAll();
        }

        @Override
        protected String doInBackground(Void... params) {
            lData = drinksDBHelper.getIngredientTypesList();
            // dataAll shares the list object returned by the helper rather than a copy, and the
            // typed lists are replaced with new empty ones on every load, so repeated loads do not
            // accumulate items.
            dataAll = lData;
            dataLiquor = new LinkedList<Ingredient>();
            dataMixer = new LinkedList<Ingredient>();
            dataGarnish = new LinkedList<Ingredient>();

            // Each ingredient goes into at most one typed list by comparing its type with the
            // three Ingredient constants; one matching none appears only under All. For example,
            // five ingredients typed liquor, liquor, mixer, garnish and something else give lists
            // of sizes 5, 2, 1 and 1.
            for(Ingredient i: lData){
                if(i.getType().equals(Ingredient.TYPE_LIQUOR)){
                    dataLiquor.add(i);
                }else if(i.getType().equals(Ingredient.TYPE_MIXER)){
                    dataMixer.add(i);
                }else if(i.getType().equals(Ingredient.TYPE_GARNISH)){
                    dataGarnish.add(i);
                }
            }
            // onPostExecute does not read its result argument, so null is enough here.
            return null;
        }
    }

    /** This method handles the creation of the list views and add it to its placeholders
     * It also creates the data needed for the UI side index layout.
     * Called after all necessary data has been loaded. **/
    private void setupListAll(){
        // Every tab gets its own adapter, sections and side index over its own list, all sharing
        // one DrinksDBHelper; an empty typed list still gets an adapter, so tabClick can call
        // updateDataset on it.
        sectionsAll = UIUtils.setSectionsData(dataAll);
        listViewAll.setGroupIndicator(null);
        adapterAll = new IngredientsSelectRestockAdapter(getActivity(), dataAll,drinksDBHelper);
        listViewAll.setAdapter(adapterAll);

        UIUtils.createAlphabetIndex(getActivity(),sectionsAll,listViewAll,sideIndexAll);
        adapterLiquor = new IngredientsSelectRestockAdapter(getActivity(), dataLiquor,drinksDBHelper);
        listViewLiquor.setAdapter(adapterLiquor);
        sectionsLiquor = UIUtils.setSectionsData(dataLiquor);
        listViewLiquor.setGroupIndicator(null);
        UIUtils.createAlphabetIndex(getActivity(),sectionsLiquor,listViewLiquor,sideIndexLiquor);
        adapterMixer = new IngredientsSelectRestockAdapter(getActivity(), dataMixer,drinksDBHelper);
        listViewMixer.setAdapter(adapterMixer);
        sectionsMixer = UIUtils.setSectionsData(dataMixer);
        listViewMixer.setGroupIndicator(null);
        UIUtils.createAlphabetIndex(getActivity(),sectionsMixer,listViewMixer,sideIndexMixer);

        adapterGarnish = new IngredientsSelectRestockAdapter(getActivity(), dataGarnish,drinksDBHelper);
        listViewGarnish.setAdapter(adapterGarnish);
        sectionsGarnish = UIUtils.setSectionsData(dataGarnish);
        listViewGarnish.setGroupIndicator(null);
        UIUtils.createAlphabetIndex(getActivity(),sectionsGarnish,listViewGarnish,sideIndexGarnish);
    }

    /** Click Listener for the tab options **/
    private void setupTabs(){

        View.OnClickListener ocl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabClick((TextView) v);
            }
        };

        // The All tab is the starting selection, so the first tap on another tab hides contentAll
        // and grays optionAll.
        currentContent = contentAll;
        selectedOption = optionAll;

        optionAll.setOnClickListener(ocl);
        optionLiquor.setOnClickListener(ocl);
        optionMixer.setOnClickListener(ocl);
        optionGarnish.setOnClickListener(ocl);

    }

    /** Switches the visible content to the clicked tab **/
    private void tabClick(TextView option){

        // Views are compared by reference, so tapping the tab that is already selected does
        // nothing; nor does a tap before the load has built the adapters.
        if(option != selectedOption && adapterAll != null){

            // Resources.getColor with a theme argument exists from API 23 (M); older devices use
            // the one-argument form. The previous tab turns gray and the tapped one black.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                selectedOption.setTextColor(getActivity().getResources()
                        .getColor(R.color.gray_side_text, getActivity().getTheme()));
                option.setTextColor(getActivity().getResources()
                        .getColor(R.color.black, getActivity().getTheme()));
            } else {
                selectedOption.setTextColor(getActivity().getResources()
                        .getColor(R.color.gray_side_text));
                option.setTextColor(getActivity().getResources()
                        .getColor(R.color.black));
            }


            // The old content is hidden with GONE so it takes no layout space; this has to happen
            // before currentContent is reassigned below.
            currentContent.setVisibility(View.GONE);

            selectedOption = option;
            // Each branch pushes the tab's list into its adapter again and rebuilds its sections
            // and side index, so the tab is refreshed from its list's current contents each time
            // it is shown.
            if(option == optionAll){
                adapterAll.updateDataset(dataAll);
                contentAll.setVisibility(View.VISIBLE);
                sectionsAll = UIUtils.setSectionsData(dataAll);
                UIUtils.createAlphabetIndex(getActivity(),sectionsAll,listViewAll,sideIndexAll);
                currentContent = contentAll;
            }else if(option == optionLiquor){
                adapterLiquor.updateDataset(dataLiquor);
                currentContent = contentLiquor;
                contentLiquor.setVisibility(View.VISIBLE);
                sectionsLiquor = UIUtils.setSectionsData(dataLiquor);
                UIUtils.createAlphabetIndex(getActivity(),sectionsLiquor,listViewLiquor,sideIndexLiquor);
            }else if(option == optionMixer){
                adapterMixer.updateDataset(dataMixer);
                currentContent = contentMixer;
                contentMixer.setVisibility(View.VISIBLE);
                sectionsMixer = UIUtils.setSectionsData(dataMixer);
                UIUtils.createAlphabetIndex(getActivity(),sectionsMixer,listViewMixer,sideIndexMixer);
            }else if(option == optionGarnish){
                adapterGarnish.updateDataset(dataGarnish);
                currentContent = contentGarnish;
                contentGarnish.setVisibility(View.VISIBLE);
                sectionsGarnish = UIUtils.setSectionsData(dataGarnish);
                UIUtils.createAlphabetIndex(getActivity(),sectionsGarnish,listViewGarnish,sideIndexGarnish);
            }
        }
    }

    /** Applies the custom fonts **/
    private void setupUI(){
        UIUtils.setFontTabitha(getActivity(),btnDone);
        UIUtils.setFontHoneyScriptSemiBold(getActivity(),tvTitle);

        UIUtils.setFontTabitha(getActivity(),optionAll);
        UIUtils.setFontTabitha(getActivity(),optionLiquor);
        UIUtils.setFontTabitha(getActivity(),optionMixer);
        UIUtils.setFontTabitha(getActivity(),optionGarnish);
    }

    /** Done hides this fragment and notifies the parent **/
    private void setupEvents(){
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is hidden, not removed or popped, so its views and loaded lists
                // stay in place for the next time it is shown.
                FragmentManager fm = getFragmentManager();
                fm.beginTransaction().hide(AddRestockIngredientsFragment.this).commit();
                // parentFragment comes from CustomFragment; the notification is skipped when none
                // is set.
                if(parentFragment!=null) {
                    parentFragment.CustomBackAction();
                }

            }
        });
    }

    /**
     * Rebuilds the sections and side index for whichever tab is selected, relying on setupTabs
     * having set selectedOption; if it matches none of the four tabs, nothing is rebuilt. Returns
     * true on every path.
     */
    public boolean updateAlphabeticIndex(Object list){

        if(selectedOption == optionAll){
            sectionsAll = UIUtils.setSectionsData(dataAll);
            UIUtils.createAlphabetIndex(getActivity(),sectionsAll,listViewAll,sideIndexAll);
        }else if(selectedOption == optionLiquor){
            sectionsLiquor = UIUtils.setSectionsData(dataLiquor);
            UIUtils.createAlphabetIndex(getActivity(),sectionsLiquor,listViewLiquor,sideIndexLiquor);
        }else if(selectedOption == optionMixer){
            sectionsMixer = UIUtils.setSectionsData(dataMixer);
            UIUtils.createAlphabetIndex(getActivity(),sectionsMixer,listViewMixer,sideIndexMixer);
        }else if(selectedOption == optionGarnish){
            sectionsGarnish = UIUtils.setSectionsData(dataGarnish);
            UIUtils.createAlphabetIndex(getActivity(),sectionsGarnish,listViewGarnish,sideIndexGarnish);
        }
        return true;
    }
}

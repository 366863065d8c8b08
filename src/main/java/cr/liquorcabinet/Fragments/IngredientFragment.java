/*
 * Lists ingredients in five tabs (all, liquor, mixer, garnish and owned), each with its own
 * sticky-header list, adapter and alphabet side index, plus a search box that filters the tab that
 * is showing. onCreateView builds the views, wires events, starts a background load and adds a
 * hidden create-ingredient fragment. When the load finishes, the per-type lists are swapped in and
 * setupListAll builds every adapter. Tab state lives in selectedOption and currentContent, which
 * tabClick, the search watcher, updateAlphabeticIndex and CustomBackAction all branch on. The
 * create button hands control to the child fragment, and its return comes back through
 * CustomBackAction.
 */
package cr.liquorcabinet.Fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cr.liquorcabinet.Adapters.IngredientListAdapter;
import cr.liquorcabinet.DB.DrinksDBHelper;
import cr.liquorcabinet.Models.Ingredient;
import cr.liquorcabinet.Models.Section;
import cr.liquorcabinet.R;
import cr.liquorcabinet.utils.UIUtils;
import cr.liquorcabinet.utils.stickyHeader.StickyListHeadersListView;

import java.util.LinkedList;

public class IngredientFragment extends CustomFragment {

    private View myView;
    DrinksDBHelper drinksDBHelper;

    private EditText searchEditText;

    private TextView optionAll;
    private TextView optionLiquor;
    private TextView optionMixer;
    private TextView optionGarnish;
    private TextView optionOwned;
    private TextView selectedOption;

    private View contentAll;
    private View contentLiquor;
    private View contentMixer;
    private View contentGarnish;
    private View contentOwned;
    private View currentContent;

    IngredientListAdapter adapterAll;
    IngredientListAdapter adapterLiquor;
    IngredientListAdapter adapterMixer;
    IngredientListAdapter adapterGarnish;
    IngredientListAdapter adapterOwned;

    StickyListHeadersListView listViewAll;
    StickyListHeadersListView listViewLiquor;
    StickyListHeadersListView listViewMixer;
    StickyListHeadersListView listViewGarnish;
    StickyListHeadersListView listViewOwned;

    LinkedList<Ingredient> dataAll;
    LinkedList<Ingredient> dataLiquor;
    LinkedList<Ingredient> dataMixer;
    LinkedList<Ingredient> dataGarnish;

    LinkedList<Section> sectionsAll;
    LinkedList<Section> sectionsLiquor;
    LinkedList<Section> sectionsMixer;
    LinkedList<Section> sectionsGarnish;
    LinkedList<Section> sectionsOwned;

    private View ingredientView;

    private Button btnCreate;
    private Button btnBack;

    private View sideIndexAll;
    private View sideIndexLiquor;
    private View sideIndexMixer;
    private View sideIndexGarnish;
    private View sideIndexOwned;

    private TextView tvTitle;

    Fragment createIngredientFragment;

    private CabinetFragment.OnFragmentInteractionListener mListener;

    /**
     * Needed so the framework can re-create the fragment by reflection.
     */
    public IngredientFragment() {
        // Required empty public constructor
    }

    @Override
    public boolean onBackPressed() {
       // Runs the same hide-and-notify-parent path as the on-screen back button, then reports the
       // press as handled.
       btnBack.performClick();
        return(true);
    }

    @Override
    public boolean CustomBackAction() {
        // Runs when the create-ingredient child hands control back. The selected tab's adapter is
        // reset to its full list, which drops any search filter still applied to it.
        UIUtils.hideKeyboard(getActivity());
        if(selectedOption == optionAll) adapterAll.updateDataset(dataAll);
        else if(selectedOption == optionLiquor)  adapterLiquor.updateDataset(dataLiquor);
        else if(selectedOption == optionMixer) adapterMixer.updateDataset(dataMixer);
        else if(selectedOption == optionGarnish) adapterGarnish.updateDataset(dataGarnish);
        else if(selectedOption == optionOwned){
            // The owned list is rebuilt from dataAll by its cabinet flag rather than reused, so it
            // reflects the current flags.
            LinkedList<Ingredient> data = updateOwnedList();
            adapterOwned.updateDataset(data);
            sectionsOwned = UIUtils.setSectionsData(data);
            UIUtils.createAlphabetIndex(getActivity(),sectionsOwned, listViewOwned,sideIndexOwned);
        }


        // Makes this fragment the selected one again and shows its views, which
        // showCreateIngredient had hidden.
        customFragmentInterface.setSelectedFragment(this);
        ingredientView.setVisibility(View.VISIBLE);
        childFragment = null;
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.fragment_ingredient, container, false);
        // Must exist before getUI, because the adapters built after the load receive this helper.
        drinksDBHelper = new DrinksDBHelper(getActivity());
        getUI();
        // Runs after getUI, so the data load has already started while the child fragment is being
        // added.
        createFragmentsInstances();
        return myView;
    }

    private void createFragmentsInstances() {
        createIngredientFragment = new CreateIngredientFragment();
        FragmentManager fm = this.getFragmentManager();
        // The child is added once and kept hidden; showCreateIngredient later only shows it, so
        // its state lasts between visits.
        fm.beginTransaction()
                .add(R.id.mainContainerIngredient, createIngredientFragment)
                .hide(createIngredientFragment)
                .commit();
    }

    private void showCreateIngredient() {
        FragmentManager fm = this.getFragmentManager();
        // Hides this fragment's own content so only the create screen is visible inside the shared
        // container.
        ingredientView.setVisibility(View.GONE);
        ((CustomFragment)createIngredientFragment).setParentFragment(this);
        fm.beginTransaction()
                .show(createIngredientFragment)
                .commit();
        // Recording the child and marking it selected directs back handling to it until
        // CustomBackAction clears childFragment.
        childFragment = (CustomFragment)createIngredientFragment;
        customFragmentInterface.setSelectedFragment(childFragment);
    }

    private void getUI() {
        ingredientView = myView.findViewById(R.id.ingredientViewId);

        btnCreate = (Button) myView.findViewById(R.id.btnCreate);
        btnBack = (Button) myView.findViewById(R.id.btnBack);

        tvTitle = (TextView) myView.findViewById(R.id.tvTitle);
        searchEditText = (EditText) myView.findViewById(R.id.searchEditText);

        optionAll = (TextView) myView.findViewById(R.id.optionAll);
        optionLiquor = (TextView) myView.findViewById(R.id.optionLiquor);
        optionMixer = (TextView) myView.findViewById(R.id.optionMixer);
        optionGarnish = (TextView) myView.findViewById(R.id.optionGarnish);
        optionOwned = (TextView) myView.findViewById(R.id.optionOwned);

        contentAll = myView.findViewById(R.id.contentAll);
        contentLiquor = myView.findViewById(R.id.contentLiquor);
        contentMixer = myView.findViewById(R.id.contentMixer);
        contentGarnish = myView.findViewById(R.id.contentGarnish);
        contentOwned = myView.findViewById(R.id.contentOwned);

        sideIndexAll = myView.findViewById(R.id.sideIndexAll);
        sideIndexLiquor = myView.findViewById(R.id.sideIndexLiquor);
        sideIndexMixer = myView.findViewById(R.id.sideIndexMixer);
        sideIndexGarnish = myView.findViewById(R.id.sideIndexGarnish);
        sideIndexOwned = myView.findViewById(R.id.sideIndexOwned);

        listViewAll = (StickyListHeadersListView) myView.findViewById(R.id.listviewAll);
        listViewLiquor = (StickyListHeadersListView) myView.findViewById(R.id.listviewLiquor);
        listViewMixer = (StickyListHeadersListView) myView.findViewById(R.id.listviewMixer);
        listViewGarnish = (StickyListHeadersListView) myView.findViewById(R.id.listviewGarnish);
        listViewOwned = (StickyListHeadersListView) myView.findViewById(R.id.listviewOwned);
        // Fonts and listeners are set up before the load starts.
        setupUI();
        setupEvents();

        // The task's onPostExecute is posted to the UI thread and cannot run before this method
        // returns. That means setupTabs below has already set selectedOption and currentContent
        // when the adapters are built.
        new LoadDataInBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        setupTabs();
    }

    /**
     * Keeps entries of dataAll whose getIsInCabinet() is exactly 1, in their original order, into
     * a new list. For example, three ingredients flagged 1, 0 and 1 give a two-item list of the
     * first and third. It needs dataAll to be loaded first.
     */
    private LinkedList<Ingredient> updateOwnedList(){
        LinkedList<Ingredient> dataOwned = new LinkedList<Ingredient>();
        for(Ingredient i: dataAll){
            if(i.getIsInCabinet()==1)   dataOwned.add(i);
        }
        return dataOwned;
    }

    private void setupListAll( LinkedList<Ingredient> data) {
        // The list is stored even if the fragment is detached. The adapters are built only when an
        // activity is available.
        dataAll = data;
        if (getActivity() != null) {
            // Only the All tab gets its sections and alphabet index here. The other tabs build
            // theirs in tabClick when they are first selected.
            sectionsAll = UIUtils.setSectionsData(data);
            listViewAll.setGroupIndicator(null);
            adapterAll = new IngredientListAdapter(getActivity(), dataAll, drinksDBHelper,this);
            listViewAll.setAdapter(adapterAll);
            UIUtils.createAlphabetIndex(getActivity(),sectionsAll, listViewAll,sideIndexAll);

            // Every load creates new adapters for all five lists, replacing the adapters from any
            // earlier load.
            adapterLiquor = new IngredientListAdapter(getActivity(), dataLiquor, drinksDBHelper,this);
            listViewLiquor.setAdapter(adapterLiquor);
            listViewLiquor.setGroupIndicator(null);

            adapterMixer = new IngredientListAdapter(getActivity(), dataMixer, drinksDBHelper,this);
            listViewMixer.setAdapter(adapterMixer);
            listViewMixer.setGroupIndicator(null);

            adapterGarnish = new IngredientListAdapter(getActivity(), dataGarnish, drinksDBHelper, this);
            listViewGarnish.setAdapter(adapterGarnish);
            listViewGarnish.setGroupIndicator(null);

            // The owned adapter starts with the owned items, so a reload keeps them shown.
            LinkedList<Ingredient> dataOwned = updateOwnedList();
            adapterOwned = new IngredientListAdapter(getActivity(), dataOwned, drinksDBHelper,this);
            listViewOwned.setAdapter(adapterOwned);
            listViewOwned.setGroupIndicator(null);
        }
    }

    @Override
    public boolean updateAlphabeticIndex(Object list){

        // The caller must pass a LinkedList of Ingredient; the cast is unchecked. The sections and
        // side index are rebuilt only for the selected tab, from exactly this list (for example, a
        // filtered result), not from the tab's full data.
        LinkedList<Ingredient> data = (LinkedList<Ingredient>)list;
        if(selectedOption == optionAll){
            sectionsAll = UIUtils.setSectionsData(data);
            UIUtils.createAlphabetIndex(getActivity(),sectionsAll, listViewAll,sideIndexAll);
        }
        else if(selectedOption == optionLiquor){
            sectionsLiquor = UIUtils.setSectionsData(data);
            UIUtils.createAlphabetIndex(getActivity(),sectionsLiquor, listViewLiquor,sideIndexLiquor);
        }
        else if(selectedOption == optionMixer){
            sectionsMixer = UIUtils.setSectionsData(data);
            UIUtils.createAlphabetIndex(getActivity(),sectionsMixer, listViewMixer,sideIndexMixer);
        }
        else if(selectedOption == optionGarnish){
            sectionsGarnish = UIUtils.setSectionsData(data);
            UIUtils.createAlphabetIndex(getActivity(),sectionsGarnish, listViewGarnish,sideIndexGarnish);
        }
        else if(selectedOption == optionOwned){
            sectionsOwned = UIUtils.setSectionsData(data);
            UIUtils.createAlphabetIndex(getActivity(),sectionsOwned, listViewOwned,sideIndexOwned);
        }
        // Always returns true, unlike the base behaviour seen in other fragments that return
        // false.
        return true;
    }


    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * Reads all ingredients off the UI thread and splits them by type into the task's own lists,
     * which replace the fragment's lists on the UI thread in onPostExecute, so a reload never
     * changes a list that a tab is showing.
     */
    private class LoadDataInBackground extends AsyncTask<Void, Integer, String> {

        /**
         * Runs on the UI thread. The outer fields must be named through IngredientFragment.this
         * because the task's own fields shadow them.
         */
        @Override
        protected void onPostExecute(String result) {
            IngredientFragment.this.dataLiquor = dataLiquor;
            IngredientFragment.this.dataMixer = dataMixer;
            IngredientFragment.this.dataGarnish = dataGarnish;
            // setupListAll sets dataAll, so all four fragment lists are replaced in the same
            // UI-thread step.
            setupListAll(lData);
        }

        @Override
        protected void onPreExecute() { }

        LinkedList<Ingredient> lData, dataLiquor, dataMixer, dataGarnish;
        @Override
        protected String doInBackground(Void... params) {

            // Uses its own helper rather than the fragment's drinksDBHelper.
            DrinksDBHelper dbHelper = new DrinksDBHelper(getActivity());
            lData = dbHelper.getIngredientList();
            dataLiquor = new LinkedList<Ingredient>();
            dataMixer = new LinkedList<Ingredient>();
            dataGarnish = new LinkedList<Ingredient>();
            // Each ingredient is checked against the three type constants in order. One matching
            // none of them appears only in the All list, and is still in the owned list if its
            // cabinet flag is 1.
            for(Ingredient i:lData)
            {
                if(i.getType().equals(Ingredient.TYPE_LIQUOR)){
                    dataLiquor.add(i);
                }
                else if(i.getType().equals(Ingredient.TYPE_MIXER)){
                    dataMixer.add(i);
                }
                else if(i.getType().equals(Ingredient.TYPE_GARNISH)){
                    dataGarnish.add(i);
                }
            }
                    // The result string is not read by onPostExecute.
                    return "completed";
        }
    }

    /**
     * Public way to reload from the database. Each call starts a new task on the thread pool, so
     * overlapping calls can finish in any order, and the last to finish sets the lists.
     */
    public void updateDataCall(){
        new LoadDataInBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setupTabs() {
        // All five tab labels share one listener, which passes the clicked label to tabClick.
        View.OnClickListener ocl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabClick((TextView) v);
            }
        };
        // Initial state matches the layout: the All tab is selected and its content is the visible
        // one.
        currentContent = contentAll;
        selectedOption = optionAll;
        optionAll.setOnClickListener(ocl);
        optionLiquor.setOnClickListener(ocl);
        optionMixer.setOnClickListener(ocl);
        optionGarnish.setOnClickListener(ocl);
        optionOwned.setOnClickListener(ocl);
    }

    /**
     * Clicking the already-selected tab does nothing and keeps the search text; so does a click
     * before the load has built the adapters.
     */
    private void tabClick(TextView option) {
        if (option != selectedOption && adapterAll != null) {

            // The theme-aware getColor overload exists from API 23 onward. Older versions use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                selectedOption.setTextColor(getActivity().getResources().getColor(R.color.gray_side_text, getActivity().getTheme()));
                option.setTextColor(getActivity().getResources().getColor(R.color.black, getActivity().getTheme()));
            } else {
                selectedOption.setTextColor(getActivity().getResources().getColor(R.color.gray_side_text));
                option.setTextColor(getActivity().getResources().getColor(R.color.black));
            }
            // The old content is hidden before selectedOption changes, so currentContent still
            // points at the tab being left.
            currentContent.setVisibility(View.GONE);
            selectedOption = option;

            if (option == optionAll){
                // Each tab is reset to its full list, and its sections are recomputed on every
                // switch. Any filter applied earlier to that tab's adapter is therefore undone.
                adapterAll.updateDataset(dataAll);
                contentAll.setVisibility(View.VISIBLE);
                sectionsAll = UIUtils.setSectionsData(dataAll);
                UIUtils.createAlphabetIndex(getActivity(),sectionsAll, listViewAll,sideIndexAll);
                currentContent = contentAll;
            }
            else if (option == optionLiquor) {
                adapterLiquor.updateDataset(dataLiquor);
                currentContent = contentLiquor;
                contentLiquor.setVisibility(View.VISIBLE);
                sectionsLiquor = UIUtils.setSectionsData(dataLiquor);
                UIUtils.createAlphabetIndex(getActivity(),sectionsLiquor, listViewLiquor,sideIndexLiquor);
            }
            else if (option == optionMixer){
                adapterMixer.updateDataset(dataMixer);
                currentContent = contentMixer;
                contentMixer.setVisibility(View.VISIBLE);
                sectionsMixer = UIUtils.setSectionsData(dataMixer);
                UIUtils.createAlphabetIndex(getActivity(),sectionsMixer, listViewMixer,sideIndexMixer);
            }
            else if (option == optionGarnish){
                adapterGarnish.updateDataset(dataGarnish);
                currentContent = contentGarnish;
                contentGarnish.setVisibility(View.VISIBLE);
                sectionsGarnish = UIUtils.setSectionsData(dataGarnish);
                UIUtils.createAlphabetIndex(getActivity(),sectionsGarnish, listViewGarnish,sideIndexGarnish);
            }
            else if(option == optionOwned){
                LinkedList<Ingredient> data = updateOwnedList();
                adapterOwned.updateDataset(data);
                sectionsOwned = UIUtils.setSectionsData(data);
                UIUtils.createAlphabetIndex(getActivity(),sectionsOwned, listViewOwned,sideIndexOwned);
                currentContent = contentOwned;
                contentOwned.setVisibility(View.VISIBLE);
            }

            // Clearing the text fires the watcher's onTextChanged. Because selectedOption was
            // already updated, the empty filter goes to the new tab's adapter.
            searchEditText.setText("");
        }
    }

    private void setupUI() {
        UIUtils.setFontTabitha(getActivity(), btnCreate);
        UIUtils.setFontTabitha(getActivity(), btnBack);
        UIUtils.setFontHoneyScriptSemiBold(getActivity(), tvTitle);
        UIUtils.setFontTabitha(getActivity(), optionAll);
        UIUtils.setFontTabitha(getActivity(), optionLiquor);
        UIUtils.setFontTabitha(getActivity(), optionMixer);
        UIUtils.setFontTabitha(getActivity(), optionGarnish);
        UIUtils.setFontTabitha(getActivity(), optionOwned);
    }

    private void setupEvents() {
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs to standard output on each press.
                System.out.println("Create new ingredient");
                UIUtils.hideKeyboard(getActivity());
                showCreateIngredient();
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Typing before the load has built the adapters is ignored; adapterAll stands in
                // for all five adapters, since they are created together.
                if (adapterAll != null) {
                    if (selectedOption == optionAll) adapterAll.getFilter().filter(cs);
                    else if (selectedOption == optionLiquor) adapterLiquor.getFilter().filter(cs);
                    else if (selectedOption == optionMixer) adapterMixer.getFilter().filter(cs);
                    else if(selectedOption == optionGarnish) adapterGarnish.getFilter().filter(cs);
                    else if(selectedOption == optionOwned) adapterOwned.getFilter().filter(cs);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                // Hides this fragment through the host's manager, the same manager that added it.
                // The parent is then told so it can restore its own view.
                fm.beginTransaction().hide(IngredientFragment.this).commit();

                // Without a parent set, the fragment is only hidden and nothing else is notified.
                if(parentFragment!=null)   parentFragment.CustomBackAction();
            }
        });
    }

}

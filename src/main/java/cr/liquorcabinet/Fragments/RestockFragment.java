/*
 * Shows the restock list of ingredients under four tabs (all, liquor, mixer, garnish), each with
 * its own sticky-header list, adapter and alphabet side index. onCreateView inflates the layout
 * and creates the database helper, then getUI finds the views and runs the setup steps in a fixed
 * order, ending with a hidden AddRestockIngredientsFragment. reloadData is the central path: it
 * recolors the tab labels, hides the old panel, queries the database for the chosen type, fills
 * that tab's adapter and rebuilds its index. The add button swaps in the child fragment and
 * CustomBackAction swaps it back out, while the remove button asks a yes/no question before
 * changing the data.
 */
package cr.liquorcabinet.Fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cr.liquorcabinet.Activities.CabinetActivity;
import cr.liquorcabinet.Adapters.IngredientsRestockAdapter;
import cr.liquorcabinet.DB.DrinksDBHelper;
import cr.liquorcabinet.Models.Ingredient;
import cr.liquorcabinet.Models.Section;
import cr.liquorcabinet.R;
import cr.liquorcabinet.utils.UIUtils;
import cr.liquorcabinet.utils.stickyHeader.StickyListHeadersListView;

import java.util.LinkedList;

public class RestockFragment extends CustomFragment {
    /**
     * Marks the active tab, compared by reference (==) against the four option views in reloadData
     * and updateAlphabeticIndex; it must be non-null before reloadData runs because its color is
     * set first.
     */
    public TextView selectedOption;
    private TextView optionAll, optionLiquor, optionMixer,optionGarnish;
    /**
     * currentContent is the panel now visible, hidden by reloadData before the new panel is shown.
     */
    private View currentContent, contentAll,contentLiquor,contentMixer,contentGarnish,myView, ingredientView;
    private View sideIndexAll,sideIndexLiquor,sideIndexMixer,sideIndexGarnish;
    IngredientsRestockAdapter adapterLiquor,adapterAll,adapterMixer,adapterGarnish;
    DrinksDBHelper drinksDBHelper;
    StickyListHeadersListView listViewAll,listViewLiquor,listViewMixer,listViewGarnish;
    /**
     * Section lists for each tab, rebuilt from fresh data on every reload or index update.
     */
    LinkedList<Section> sectionsAll,sectionsLiquor,sectionsMixer,sectionsGarnish;
    private Button btnAdd,btnRemove;
    private TextView tvTitle;
    /**
     * Created once in createFragmentInstances and kept hidden until showAdd reveals it.
     */
    Fragment frgManageRestock;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView= inflater.inflate(R.layout.fragment_restock, container, false);
        drinksDBHelper=new DrinksDBHelper(getActivity());
        // Runs only after myView and drinksDBHelper are set, because getUI ends in setupTabs,
        // which loads data from the database.
        getUI();
        UIUtils.disableTransitions(this);
        return myView;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean CustomBackAction() {
        // Undoes showAdd: brings the list back and reloads the current tab so ingredients added in
        // the child appear, then shows the tab bar and makes this fragment the selected one again.
        ingredientView.setVisibility(View.VISIBLE);

        reloadData(selectedOption);

        ((CabinetActivity) getActivity()).showTabBar();
        childFragment=null;
        customFragmentInterface.setSelectedFragment(this);
        return true;
    }

    private void showAdd(){
        FragmentManager fm = getFragmentManager();

        // Hides the list and shows the child fragment in its place; commit only schedules the
        // transaction, while loadData is called on the fragment directly.
        ingredientView.setVisibility(View.GONE);
        ((CustomFragment) frgManageRestock).setParentFragment(this);

        fm.beginTransaction().show(frgManageRestock).commit();

        ((AddRestockIngredientsFragment) frgManageRestock).loadData();

        ((CabinetActivity) getActivity()).hideTabBar();

        // Records the child in childFragment and with the interface, so CustomBackAction can later
        // clear it.
        childFragment= (CustomFragment) frgManageRestock;
        customFragmentInterface.setSelectedFragment(childFragment);
    }

    private void getUI() {
        ingredientView=myView.findViewById(R.id.ingredientViewId);
        btnRemove = (Button) myView.findViewById(R.id.btnRemove);
        btnAdd = (Button) myView.findViewById(R.id.btnAdd);
        tvTitle=(TextView)myView.findViewById(R.id.tvTitle);

        optionAll = (TextView) myView.findViewById(R.id.optionAll);
        optionLiquor=(TextView)myView.findViewById(R.id.optionLiquor);
        optionMixer=(TextView)myView.findViewById(R.id.optionMixer);
        optionGarnish=(TextView)myView.findViewById(R.id.optionGarnish);
        contentAll =myView.findViewById(R.id.contentAll);
        contentLiquor =myView.findViewById(R.id.contentLiquor);
        contentMixer =myView.findViewById(R.id.contentMixer);
        contentGarnish =myView.findViewById(R.id.contentGarnish);
        sideIndexAll=myView.findViewById(R.id.sideIndexAll);
        sideIndexLiquor=myView.findViewById(R.id.sideIndexLiquor);
        sideIndexMixer=myView.findViewById(R.id.sideIndexMixer);
        sideIndexGarnish=myView.findViewById(R.id.sideIndexGarnish);
        listViewAll =(StickyListHeadersListView)myView.findViewById(R.id.listviewAll);
        listViewLiquor=(StickyListHeadersListView)myView.findViewById(R.id.listviewLiquor);
        listViewMixer=(StickyListHeadersListView)myView.findViewById(R.id.listviewMixer);
        listViewGarnish=(StickyListHeadersListView)myView.findViewById(R.id.listviewGarnish);

        // Order matters: setupListAll must create the adapters before setupTabs calls reloadData,
        // which writes into them.
        setupUI();
        setupEvents();
        setupListAll();
        setupTabs();
        createFragmentInstances();
    }

    private void createFragmentInstances() {
        FragmentManager fm = getFragmentManager();

        frgManageRestock = new AddRestockIngredientsFragment();
        ((CustomFragment) frgManageRestock).setParentFragment(this);
        // Adds the child to the mainViewRestock container and hides it in the same transaction, so
        // it is never visible before showAdd.
        fm.beginTransaction().add(R.id.mainViewRestock, frgManageRestock).hide(frgManageRestock).commit();
    }

    private void setupListAll() {

        // get root view
        View empty = myView.findViewById(R.id.emptyView);
        // get TextView
        TextView tvDesc = (TextView) empty.findViewById(R.id.textDescription);
        UIUtils.setFontTabitha(getActivity(), tvDesc);


        listViewAll.setEmptyView(empty);
        listViewLiquor.setEmptyView(empty);
        listViewMixer.setEmptyView(empty);
        listViewGarnish.setEmptyView(empty);

        // All four adapters start on this same empty list; real data only arrives through
        // updateDataset in reloadData.
        LinkedList<Ingredient> data=new LinkedList<>();

        listViewAll.setGroupIndicator(null);

        adapterAll =new IngredientsRestockAdapter(getActivity(), data,drinksDBHelper,this);
        listViewAll.setAdapter(adapterAll);

        adapterLiquor=new IngredientsRestockAdapter(getActivity(), data,drinksDBHelper,this);
        listViewLiquor.setAdapter(adapterLiquor);
        listViewLiquor.setGroupIndicator(null);

        adapterMixer=new IngredientsRestockAdapter(getActivity(), data,drinksDBHelper,this);
        listViewMixer.setAdapter(adapterMixer);
        listViewMixer.setGroupIndicator(null);

        adapterGarnish=new IngredientsRestockAdapter(getActivity(), data,drinksDBHelper,this);
        listViewGarnish.setAdapter(adapterGarnish);
        listViewGarnish.setGroupIndicator(null);

    }

    private void setupTabs() {

        // One listener serves all four tabs; it casts the clicked view to TextView, so it fits
        // only the option labels.
        View.OnClickListener ocl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabClick((TextView) v);
            }
        };
        // Seeds the current panel and tab before the first load. On that first call option equals
        // selectedOption, so optionAll is first set gray and then black again, and contentAll is
        // hidden and shown again.
        currentContent = contentAll;
        selectedOption = optionAll;

        optionAll.setOnClickListener(ocl);
        optionLiquor.setOnClickListener(ocl);
        optionMixer.setOnClickListener(ocl);
        optionGarnish.setOnClickListener(ocl);
        reloadData(selectedOption);
    }

    private void tabClick(TextView option) {

        // Clicking the tab that is already active does nothing, so the list is not queried again.
        if (option != selectedOption) {
            reloadData(option);
        }
    }

    /**
     * Also flags the cabinet for update on every call. For example, on the Liquor tab a click on
     * Mixer turns optionLiquor gray and optionMixer black, hides contentLiquor, loads TYPE_MIXER
     * rows into adapterMixer, and shows contentMixer.
     */
    public void reloadData(TextView option){
        ((CabinetActivity) getActivity()).setUpdateCabinet(true);

        // The getColor form that takes a theme exists from API level 23 (M), and older devices use
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            selectedOption.setTextColor(
                    getActivity().getResources().getColor(R.color.gray_side_text,getActivity().getTheme()));
            option.setTextColor(
                    getActivity().getResources().getColor(R.color.black,getActivity().getTheme()));
        }
        else {
            selectedOption.setTextColor(
                    getActivity().getResources().getColor(R.color.gray_side_text));
            option.setTextColor(
                    getActivity().getResources().getColor(R.color.black));
        }

        if(currentContent!=null)
            currentContent.setVisibility(View.GONE);
        // Set only after the old label has been recolored and the old panel hidden. If option
        // matches none of the four tabs, no branch runs and no panel is shown.
        selectedOption = option;

        if(option==optionAll) {
            // The All tab uses the unfiltered restock query, while the other tabs filter by
            // ingredient type.
            LinkedList<Ingredient> data=drinksDBHelper.getRestockIngredientList();
            adapterAll.updateDataset(data);

            contentAll.setVisibility(View.VISIBLE);

            // Sections are built from the same list given to the adapter, so the side index
            // matches the rows shown.
            sectionsAll = UIUtils.setSectionsData(data);
            UIUtils.createAlphabetIndex(getActivity(), sectionsAll, listViewAll,sideIndexAll);

            currentContent = contentAll;
        }
        else if(option==optionLiquor){
            LinkedList<Ingredient> data=drinksDBHelper.getRestockIngredientListByType(Ingredient.TYPE_LIQUOR);
            adapterLiquor.updateDataset(data);

            currentContent = contentLiquor;
            contentLiquor.setVisibility(View.VISIBLE);

            sectionsLiquor = UIUtils.setSectionsData(data);
            UIUtils.createAlphabetIndex(getActivity(), sectionsLiquor, listViewLiquor,sideIndexLiquor);
        }
        else if(option==optionMixer){
            LinkedList<Ingredient> data=drinksDBHelper.getRestockIngredientListByType(Ingredient.TYPE_MIXER);
            adapterMixer.updateDataset(data);

            currentContent = contentMixer;
            contentMixer.setVisibility(View.VISIBLE);

            sectionsMixer = UIUtils.setSectionsData(data);
            UIUtils.createAlphabetIndex(getActivity(), sectionsMixer, listViewMixer,sideIndexMixer);
        }
        else if(option==optionGarnish){
            LinkedList<Ingredient> data=drinksDBHelper.getRestockIngredientListByType(Ingredient.TYPE_GARNISH);
            adapterGarnish.updateDataset(data);

            currentContent = contentGarnish;
            contentGarnish.setVisibility(View.VISIBLE);
            sectionsGarnish = UIUtils.setSectionsData(data);
            UIUtils.createAlphabetIndex(getActivity(), sectionsGarnish, listViewGarnish,sideIndexGarnish);
        }
    }

    private void setupUI() {

        UIUtils.setFontTabitha(getActivity(), btnRemove);
        UIUtils.setFontTabitha(getActivity(),btnAdd);

        UIUtils.setFontHoneyScriptSemiBold(getActivity(),tvTitle);

        UIUtils.setFontTabitha(getActivity(),optionAll);
        UIUtils.setFontTabitha(getActivity(),optionLiquor);
        UIUtils.setFontTabitha(getActivity(),optionMixer);
        UIUtils.setFontTabitha(getActivity(),optionGarnish);
    }

    private void setupEvents() {
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                System.out.println("Create new ingredient");
                showAdd();
            }
        });

        btnRemove.setOnClickListener(new View.OnClickListener() {
            // Both dialog answers call removeIngredients, the positive one with 1 and the negative
            // one with 0, and each dismisses the dialog itself.
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setTitle(getResources().getString(R.string.remove_title));
                builder.setMessage(getResources().getString(R.string.remove_msg));
                builder.setPositiveButton(R.string.remove_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                removeIngredients(1);
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton(R.string.remove_no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                removeIngredients(0);
                                dialog.dismiss();
                            }
                        });

                // Get the AlertDialog from create()
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    private void removeIngredients(int cabinet) {
        // Passes the flag from the dialog to removeFromShoppingCart, then reloads the current tab
        // so the list shows the change.
        drinksDBHelper.removeFromShoppingCart(cabinet);

        reloadData(selectedOption);

        ((CabinetActivity) getActivity()).setUpdateCabinet(true);
    }

    @Override
    public boolean updateAlphabeticIndex(Object list) {

        // Unchecked cast: list must be a LinkedList, or a ClassCastException is thrown here. Only
        // the active tab's sections and index are rebuilt, the adapter is left as it is, and the
        // method always returns true.
        LinkedList<Ingredient> data=(LinkedList<Ingredient>)list;
        if (selectedOption == optionAll) {

            sectionsAll = UIUtils.setSectionsData(data);
            UIUtils.createAlphabetIndex(getActivity(), sectionsAll, listViewAll,sideIndexAll);

        } else if (selectedOption == optionLiquor) {

            sectionsLiquor = UIUtils.setSectionsData(data);
            UIUtils.createAlphabetIndex(getActivity(), sectionsLiquor, listViewLiquor,sideIndexLiquor);

        } else if (selectedOption == optionMixer) {

            sectionsMixer = UIUtils.setSectionsData(data);
            UIUtils.createAlphabetIndex(getActivity(), sectionsMixer, listViewMixer,sideIndexMixer);

        } else if (selectedOption == optionGarnish) {

            sectionsGarnish = UIUtils.setSectionsData(data);
            UIUtils.createAlphabetIndex(getActivity(), sectionsGarnish, listViewGarnish,sideIndexGarnish);

        }
        return true;
    }
}

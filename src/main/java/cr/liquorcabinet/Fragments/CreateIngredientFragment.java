/*
 * Lets the user add a custom ingredient by typing a name and choosing one of the ingredient types
 * loaded from DrinksDBHelper. The types are loaded on a background AsyncTask and shown in a
 * sticky-header list with an alphabet side index, and four tabs (all, liquor, mixers, garnish)
 * filter that list. The selectedType view is handed to the adapter, and the add button reads the
 * chosen type from that view's tag under R.string.ingredient_key. On add, the new ingredient is
 * saved, the parent IngredientFragment is asked to refresh, and a dialog offers to email the
 * suggestion; either answer then hides the fragment through onBackPressed.
 */
package cr.liquorcabinet.Fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cr.liquorcabinet.Adapters.IngredientsTypesAdapter;
import cr.liquorcabinet.DB.DrinksDBHelper;
import cr.liquorcabinet.Models.Ingredient;
import cr.liquorcabinet.Models.Section;
import cr.liquorcabinet.R;
import cr.liquorcabinet.utils.UIUtils;
import cr.liquorcabinet.utils.stickyHeader.StickyListHeadersListView;

import java.util.LinkedList;

public class CreateIngredientFragment extends CustomFragment {

    /**
     * Created in onCreateView and shared by the background load and the save in the add button's
     * handler.
     */
    DrinksDBHelper drinksDBHelper;

    private View myView;
    private Button btnCancel;
    private View btnAddIngredient;

    /**
     * The tab currently shown in black. It starts as allTextView in setupTabs, and tabClick
     * compares it by reference to the tapped tab.
     */
    private TextView selectedOption;
    /**
     * Its tag under R.string.ingredient_key holds the chosen type Ingredient. The view is passed
     * to the adapter, and the add button reads the tag; a null tag blocks the save.
     */
    private TextView selectedType;

    private TextView titleTextView;
    private TextView instructions1TextView;
    private TextView instructions2TextView;
    private TextView allTextView;
    private TextView liquorTextView;
    private TextView mixersTextView;
    private TextView garnishTextView;

    private EditText edName;

    StickyListHeadersListView listViewTypes;
    IngredientsTypesAdapter adapterTypes;

    private View sideIndexTypes;

    /**
     * dataLiquor, dataMixer and dataGarnish are filled on the background thread, and dataAll is
     * set later in onPostExecute. All four stay null until the load finishes.
     */
    LinkedList<Ingredient> dataAll;
    LinkedList<Ingredient> dataLiquor;
    LinkedList<Ingredient> dataMixer;
    LinkedList<Ingredient> dataGarnish;

    LinkedList<Section> sectionsTypes;

    private Fragment frgIngredients;

    public CreateIngredientFragment() {
        // Required empty public constructor
    }


    /**
     * Hides the fragment instead of removing it, so the instance stays in the FragmentManager, and
     * then lets the parent react through CustomBackAction. It always reports the back press as
     * handled.
     */
    public boolean onBackPressed() {

        FragmentManager fm = getFragmentManager();
        fm.beginTransaction().hide(this).commit();
        if (parentFragment != null)
            parentFragment.CustomBackAction();
        return true;
    }

    @Override
    public boolean CustomBackAction() {
        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        myView = inflater.inflate(R.layout.fragment_create_ingredient, container, false);

        // Must exist before the load task starts, because doInBackground reads it.
        drinksDBHelper = new DrinksDBHelper(getActivity());

        getUI();
        setupUI();
        // Load the ingredient types on the thread pool
        LoadDataInBackground load = new LoadDataInBackground();
        // Runs on the shared thread pool, so it does not queue behind other AsyncTasks on the
        // default serial executor.
        load.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Tabs are wired before the load ends; tabClick ignores taps until setupListAll has
        // created adapterTypes.
        setupTabs();
        setupEvents();
        return myView;
    }

    private void setupEvents() {

        btnAddIngredient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trim is used only for this check. A name of "  Rum " passes and is saved with
                // its spaces, while "   " shows the name_error alert. A valid name with no type
                // tag shows the type_error alert instead.
                if (!edName.getText().toString().trim().equals("")) {
                    final Ingredient type = (Ingredient) selectedType.getTag(R.string.ingredient_key);
                    if (type != null) {
                        // The email needs both names.
                        final String parentName = type.getName();
                        // A new ingredient of the selected type is saved in the cabinet: the
                        // type's name is its secondaryName and the typed text its name. The type
                        // object itself is left as it was.
                        final Ingredient i = new Ingredient();
                        i.setType(type.getType());
                        i.setOptionalAssetName(type.getOptionalAssetName());
                        // Marks the new ingredient as already in the user's cabinet.
                        i.setIsInCabinet(1);
                        i.setSecondaryName(parentName);
                        i.setName(edName.getText().toString());

                        drinksDBHelper.save(i);

                        // The parent must be an IngredientFragment here; any other CustomFragment
                        // parent makes this cast throw ClassCastException.
                        if(parentFragment != null){
                            ((IngredientFragment)parentFragment).updateDataCall();
                        }

                        // The dialog is shown only after the save and the parent refresh, so
                        // declining the email still keeps the ingredient.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getResources().getString(R.string.send_email));
                        builder.setMessage(getResources().getString(R.string.done_options));

                        builder.setPositiveButton(R.string.send_email_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // The body wraps the new name and its type name in <b> tags, and
                                // the fragment is hidden once the email helper returns.
                                UIUtils.sendEmail(getActivity(), "New Ingredient Suggestion", "You are missing an ingredient! Here is what I added: <b>" + i.getName() + "</b> a type of <b>" + parentName + "</b>", new String[]{"suggestions@mail.example"});
                                onBackPressed();
                                dialog.dismiss();
                            }
                        });

                        builder.setNegativeButton(R.string.send_email_no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                onBackPressed();
                                dialog.dismiss();
                            }
                        });

                        AlertDialog dialog = builder.create();

                        dialog.show();
                    } else
                        UIUtils.showAlert(getActivity(), getResources().getString(R.string.type_error), getResources().getString(R.string.custom_ingredient_error));
                } else
                    UIUtils.showAlert(getActivity(), getResources().getString(R.string.name_error), getResources().getString(R.string.custom_ingredient_error));
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean updateAlphabeticIndex(Object list) {
        return false;
    }

    /**
     * The background step fetches the types and splits them by category, and onPostExecute builds
     * the list on the UI thread. The result string is always null, so the fetched list is passed
     * through the lData field instead.
     */
    private class LoadDataInBackground extends AsyncTask<Void, Integer, String> {

        LinkedList<Ingredient> lData;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
            setupListAll(lData);
        }

        @Override
        protected String doInBackground(Void... params) {


            lData = drinksDBHelper.getIngredientTypesList();


            // New lists are made on each run. A type matching none of the three constants appears
            // only in the All tab. These lists are filled before onPostExecute creates the
            // adapter, so tabs never see them half-built.
            dataLiquor = new LinkedList<>();
            dataMixer = new LinkedList<>();
            dataGarnish = new LinkedList<>();

            for (Ingredient i : lData) {

                if (i.getType().equals(Ingredient.TYPE_LIQUOR)) {
                    dataLiquor.add(i);
                } else if (i.getType().equals(Ingredient.TYPE_MIXER)) {
                    dataMixer.add(i);
                } else if (i.getType().equals(Ingredient.TYPE_GARNISH)) {
                    dataGarnish.add(i);
                }
            }

            return null;
        }
    }

    private void setupTabs() {

        View.OnClickListener ocl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabClick((TextView) v);
            }
        };

        // The All tab starts as the selected one, which matches the full list that setupListAll
        // shows first.
        selectedOption = allTextView;
        allTextView.setOnClickListener(ocl);
        liquorTextView.setOnClickListener(ocl);
        mixersTextView.setOnClickListener(ocl);
        garnishTextView.setOnClickListener(ocl);

    }

    /**
     * Stores the full list as dataAll, builds its sections, and creates the adapter that unlocks
     * tab switching. The side index is built from the same sections so its letters match the rows.
     */
    private void setupListAll(LinkedList<Ingredient> data) {
        dataAll = data;
        sectionsTypes =  UIUtils.setSectionsData(dataAll);
        listViewTypes.setGroupIndicator(null);
        adapterTypes =  new IngredientsTypesAdapter(getActivity(), dataAll, selectedType);
        listViewTypes.setAdapter(adapterTypes);
        UIUtils.createAlphabetIndex(getActivity(), sectionsTypes, listViewTypes, sideIndexTypes);
    }

    private void tabClick(TextView option) {

        // Tapping the tab that is already selected does nothing; nor does a tap before the load
        // has built the adapter.
        if (option != selectedOption && adapterTypes != null) {
            // The getColor overload that takes a Theme exists from API 23 (M); older devices use
            // the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                selectedOption.setTextColor(getActivity().getResources().getColor(R.color.gray_side_text, getActivity().getTheme()));
                option.setTextColor(getActivity().getResources().getColor(R.color.black, getActivity().getTheme()));
            } else {
                selectedOption.setTextColor(getActivity().getResources().getColor(R.color.gray_side_text));
                option.setTextColor(getActivity().getResources().getColor(R.color.black));
            }
            selectedOption = option;

            // One list is shared by all tabs; only its data is swapped
            LinkedList<Ingredient> data;
            // Tabs are matched by reference; any other view gets an empty list.
            if (option == allTextView) data = dataAll;
            else if (option == liquorTextView) data = dataLiquor;
            else if (option == mixersTextView) data = dataMixer;
            else if (option == garnishTextView) data = dataGarnish;
            else data = new LinkedList<Ingredient>();
            // Sections and the side index are rebuilt from the new data; otherwise the index
            // letters would point at rows of the previous tab.
            adapterTypes.updateDataset(data);
            sectionsTypes =  UIUtils.setSectionsData(data);
            UIUtils.createAlphabetIndex(getActivity(), sectionsTypes, listViewTypes, sideIndexTypes);
        }
    }

    /**
     * Must run after myView is inflated, since every lookup goes through it; setupUI and setupTabs
     * depend on these fields.
     */
    private void getUI() {

        titleTextView = (TextView) myView.findViewById(R.id.tvTitle2);
        instructions1TextView = (TextView) myView.findViewById(R.id.instrution1);
        instructions2TextView = (TextView) myView.findViewById(R.id.instrution2);
        allTextView = (TextView) myView.findViewById(R.id.optionAll2);
        liquorTextView = (TextView) myView.findViewById(R.id.optionLiquor2);
        mixersTextView = (TextView) myView.findViewById(R.id.optionMixer2);
        garnishTextView = (TextView) myView.findViewById(R.id.optionGarnish2);

        btnCancel = (Button) myView.findViewById(R.id.btnBack2);

        selectedType = (TextView) myView.findViewById(R.id.selectedType);

        edName = (EditText)myView.findViewById(R.id.edName);
        btnAddIngredient = myView.findViewById(R.id.btnAddIngredient);

        listViewTypes = (StickyListHeadersListView) myView.findViewById(R.id.listviewTypes);

        sideIndexTypes = myView.findViewById(R.id.sideIndexTypes);
    }

    private void setupUI() {
        UIUtils.setFontHoneyScriptSemiBold(getActivity(), titleTextView);
        UIUtils.setFontTabitha(getActivity(), instructions1TextView);
        UIUtils.setFontTabitha(getActivity(), instructions2TextView);
        UIUtils.setFontTabitha(getActivity(), allTextView);
        UIUtils.setFontTabitha(getActivity(), liquorTextView);
        UIUtils.setFontTabitha(getActivity(), mixersTextView);
        UIUtils.setFontTabitha(getActivity(), garnishTextView);

        UIUtils.setFontTabitha(getActivity(), btnCancel);

        // The add button is a container view, so the font goes on its inner label.
        TextView tvAdd = (TextView) btnAddIngredient.findViewById(R.id.tvButtonDescription);
        UIUtils.setFontTabitha(getActivity(), tvAdd);
    }
}

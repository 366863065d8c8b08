/*
 * Shows one drink recipe and lets the user view, edit or create it: name, glass image, categories,
 * an ordered and draggable step list, a favorite star, a sticky note and a tips card. The caller
 * supplies state through setData or setCreateMode, and onCreateView then binds views and wires
 * listeners; loadData fills the views and builds a RecipeStepsAdapter over stepsList, so drags,
 * removals and added steps change that list directly. Save writes the recipe, its steps and its
 * categories through DrinksDBHelper, while Cancel reads the stored steps back and reloads. The
 * recipe, stepsList, category, createMode and two position flags are shared by all handlers.
 */
package cr.liquorcabinet.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import cr.liquorcabinet.Adapters.GlassListAdapter;
import cr.liquorcabinet.Adapters.RecipeStepsAdapter;
import cr.liquorcabinet.Adapters.SelectCategoriesAdapter;
import cr.liquorcabinet.DB.DrinksDBHelper;
import cr.liquorcabinet.Models.Categoria;
import cr.liquorcabinet.Models.Glass;
import cr.liquorcabinet.Models.Ingredient;
import cr.liquorcabinet.Models.Recipe;
import cr.liquorcabinet.Models.RecipeStep;
import cr.liquorcabinet.R;
import cr.liquorcabinet.utils.UIUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.Callable;

public class DrinkDetailFragment extends CustomFragment {

    public static final String ARG_PAGE = "page";
    private int mPageNumber;
    private View myView;

    //**** UI
    private DragSortListView listView;
    private Button btnBack, btnCancel, btnCancelEdit, btnClear, btnDone, btnSave;
    private ImageView ivGlass;
    private EditText tvRecipeName, ed_notes;
    private TextView tvCategoryName, recipeInfo, recipeNameInfo;
    private ImageButton btnFavorite, btnShare, btnEdit;
    private View btnRestockIngredients, notes, notesContainer, btnShowNotes, notesOptions, saveCancelContainer, mainFooterContainer, ivTips, blackBackground, tipsContainer;

    /**
     * Created anew on each onCreateView and used by every read and write in this fragment.
     */
    private DrinksDBHelper drinksDBHelper;
    /**
     * The recipe on screen; Save replaces it with the object returned by the helper, so a new
     * recipe carries its stored id into the step and category writes.
     */
    private Recipe recipe;
    private RecipeStepsAdapter adapter;
    /**
     * Backing list of the step adapter, shared with it, so adapter edits land here. showAddNewStep
     * inserts each new step before the last entry, and the loops in Save and getEmailFormat skip
     * the add button's placeholder entry by its title.
     */
    private LinkedList<RecipeStep> stepsList;
    /**
     * When true the screen builds a new recipe: Cancel just leaves, Save also notifies the parent
     * and leaves, and notes and tips stay hidden.
     */
    private boolean createMode = false;
    /**
     * Glass held when editing starts; the glass picker's adapter is given the recipe itself, so
     * Cancel puts this glass back.
     */
    private Glass glassBK;
    /**
     * The recipe's categories, read from the database in loadData, handed to the category picker
     * as its selection list, and written on Save; Save refuses to run while it is empty.
     */
    private LinkedList<Categoria> category;
    /**
     * Each flag records whether its panel (note or tips) is currently centered, so notesPosition
     * and tipsPosition each toggle between two layouts.
     */
    private boolean inCenter = false, inCenterTips = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getUI must run before setEvents because the listeners attach to the bound views, and
        // initCreate comes last because it calls loadData, which needs both. Outside create mode
        // loadData is not called here; the public loadData fills the views.
        myView = inflater.inflate(R.layout.fragment_drink_detail, container, false);
        drinksDBHelper = new DrinksDBHelper(getActivity());
        getUI();
        setEvents();
        if (createMode) {
            initCreate();
        }
        return myView;
    }

    /**
     * Returns the page number represented by this fragment object.
     */
    public int getPageNumber() {
        return mPageNumber;
    }

    /**
     * Binds every view this fragment touches to a field, then applies the initial look through
     * setupUI.
     */
    private void getUI() {
        listView = (DragSortListView) myView.findViewById(R.id.listView);
        btnBack = (Button) myView.findViewById(R.id.btnBack);
        ivGlass = (ImageView) myView.findViewById(R.id.ivGlass);
        tvRecipeName = (EditText) myView.findViewById(R.id.tvRecipeName);
        tvCategoryName = (TextView) myView.findViewById(R.id.tvCategoryName);

        btnFavorite = (ImageButton) myView.findViewById(R.id.btnFavorite);
        btnShare = (ImageButton) myView.findViewById(R.id.btnShare);
        btnEdit = (ImageButton) myView.findViewById(R.id.btnEdit);
        btnRestockIngredients = myView.findViewById(R.id.btnRestockIngredients);

        notes = myView.findViewById(R.id.notes);
        notesContainer = myView.findViewById(R.id.notesContainer);
        btnShowNotes = myView.findViewById(R.id.btnShowNotes);
        ed_notes = (EditText) myView.findViewById(R.id.tvNotes);
        notesOptions = myView.findViewById(R.id.notesOptions);
        btnCancel = (Button) myView.findViewById(R.id.btnCancel);
        btnClear = (Button) myView.findViewById(R.id.btnClear);
        btnDone = (Button) myView.findViewById(R.id.btnDone);

        btnSave = (Button) myView.findViewById(R.id.btnSave);
        btnCancelEdit = (Button) myView.findViewById(R.id.btnCancelEdit);
        saveCancelContainer = myView.findViewById(R.id.saveCancelContainer);

        mainFooterContainer = myView.findViewById(R.id.mainFooterContainer);

        ivTips = myView.findViewById(R.id.ivTips);
        blackBackground = myView.findViewById(R.id.blackBackground);
        tipsContainer = myView.findViewById(R.id.tipsContainer);
        recipeInfo = (TextView) myView.findViewById(R.id.recipeInfo);
        recipeNameInfo = (TextView) myView.findViewById(R.id.recipeNameInfo);

        setupUI();
    }

    private void setupUI() {
        // The name field stays read-only until edit or create mode enables it.
        tvRecipeName.setEnabled(false);
        UIUtils.setFontTabitha(getActivity(), btnBack);
        UIUtils.setFontHoneyScriptSemiBold(getActivity(), tvRecipeName);
        //align text to the bottom of the field
        tvRecipeName.setGravity(Gravity.BOTTOM);

        UIUtils.setFontPostNote(getActivity(), ed_notes);

        TextView tv = (TextView) btnRestockIngredients.findViewById(R.id.tvButtonDescription);
        UIUtils.setFontTabitha(getActivity(), tv);

        UIUtils.setFontTabitha(getActivity(), btnSave);
        UIUtils.setFontTabitha(getActivity(), btnCancelEdit);

        btnRestockIngredients.bringToFront();
        // The 10 degree tilt is the note's collapsed look; notesPosition sets 0 when centered and
        // 10 again when collapsing.
        notes.setRotation(10);
    }

    /**
     * Lets the parent run its own back handling first, then hides this fragment rather than
     * removing it.
     */
    private void goBack() {
        if (parentFragment != null)
            parentFragment.CustomBackAction();
        FragmentManager fm = getFragmentManager();
        fm.beginTransaction().hide(this).commit();
    }

    private void setEvents() {
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                goBack();
            }
        });

        btnRestockIngredients.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                restockIngredientsEvent();
            }
        });

        btnFavorite.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A favorite value of 0 becomes 1 with a filled star; any other value becomes 0
                // with an empty star. The change is saved at once, outside edit mode.
                if (recipe.getFavorite() == 0) {
                    btnFavorite.setImageResource(R.drawable.star_fill);
                    recipe.setFavorite(1);
                } else {
                    btnFavorite.setImageResource(R.drawable.star_empty);
                    recipe.setFavorite(0);
                }
                drinksDBHelper.save(recipe);
            }
        });

        btnShowNotes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notesPosition();
            }
        });

        ivTips.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsPosition();
            }
        });

        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel restores the note text last stored on the recipe before collapsing,
                // dropping the typed changes.
                ed_notes.setText(recipe.getNotes());
                notesPosition();
            }
        });

        btnDone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done stores the note on the recipe and saves it at once, then collapses the
                // note.
                recipe.setNotes(ed_notes.getText().toString());
                drinksDBHelper.save(recipe);
                notesPosition();
            }
        });

        btnClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear only empties the field; nothing is stored until Done.
                ed_notes.setText("");
            }
        });

        btnEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(true);
                // The glass is captured after entering edit mode, before any glass pick can
                // replace it.
                glassBK = recipe.getGlass();
            }
        });

        btnShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The recipient array holds one empty entry, so the user fills in the address in
                // the mail app; the subject ends with the recipe name.
                String message = getEmailFormat();
                UIUtils.sendEmail(getActivity(), "Liquor Cabinet: " + recipe.getName(),
                        message, new String[] {""});
            }
        });

        btnCancelEdit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // In create mode there is no stored recipe to restore, so Cancel simply leaves the
                // screen.
                if (!createMode) {
                    setEditMode(false);
                    if (glassBK != null) {
                        recipe.setGlass(glassBK);
                    }
                    // The stored steps are read back: steps added during this edit are dropped,
                    // and removed or dragged ones come back in their stored order.
                    stepsList = drinksDBHelper.getRecipeSteps(recipe.getId());
                    loadData();
                } else {
                    goBack();
                }
            }
        });

        btnSave.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // At least one category is required; with none, nothing is written and an alert is
                // shown instead.
                if (category.size() != 0) {
                    recipe.setName(tvRecipeName.getText().toString().trim());
                    recipe = drinksDBHelper.save(recipe);
                    // The saved steps are deleted and the current list rewritten, so a step
                    // removed from the list does not come back.
                    drinksDBHelper.execDeleteSQL((int) recipe.getId(), "RECIPE", "RECIPES_STEPS");
                    // The index counts only real steps, so stored step indexes run from 0 without
                    // gaps: for [Gin, Stir, placeholder] Gin gets 0, Stir gets 1 and the
                    // placeholder is not written.
                    int index = 0;
                    for (RecipeStep rs : stepsList) {
                        if (!rs.getTitle().equals("addStep47302115")) { //skip the placeholder step of the add button
                            rs.setStepIndex(index++);
                            rs.setRecipeId((int) recipe.getId());
                            rs = drinksDBHelper.save(rs);
                            // Only ingredient steps, whose ingredient id is not 0, also get an
                            // ingredient-to-recipe link row.
                            if (rs.getIngredientId() != 0) {
                                drinksDBHelper.saveIngredientRecipe(rs.getIngredientId(), rs.getRecipeId());
                            }
                        }
                    }
                    // Categories are replaced the same way as steps: all stored links are deleted,
                    // then each selected category is written again.
                    drinksDBHelper.deleteRecipeCategories(recipe.getId());
                    for (Categoria cat : category) {
                        drinksDBHelper.saveCategory(cat.getId(), recipe.getId());
                    }
                    if (!createMode) {
                        setEditMode(false);
                    } else {
                        // After a new recipe is saved the user is offered to mail it; the dialog
                        // is built on the activity, so it stays up while goBack hides this
                        // fragment.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Notify developer?");
                        builder.setMessage("Would you like to let the developers know of your changes? Maybe your version will be included in the future!");
                        builder.setPositiveButton("Yes, Please", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                String message = getEmailFormat();
                                UIUtils.sendEmail(getActivity(), "Recipe Suggestion: " + recipe.getName(),
                                        message, new String[] {"feedback@recipes.example"});
                            }
                        });
                        builder.setNegativeButton("No, Thanks", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        ((DrinksFragment) parentFragment).updateDataCall(recipe, category);
                        goBack();
                    }
                } else {
                    UIUtils.showAlert(getActivity(), "You must select at least one category to continue", "Select Category");
                }
            }
        });
    }

    /**
     * Builds an HTML mail body: the recipe name in bold, then one numbered paragraph per step. The
     * placeholder is skipped without using a number, and a step with a null amount shows its title
     * alone: Gin with amount 2 oz then Stir with none gives "1. Gin: 2 oz" and "2. Stir".
     */
    private String getEmailFormat() {
        String message = "Here's a recipe I'd like you to review:<p><b>" + recipe.getName() + "</b></p>";
        int i = 1;
        for (RecipeStep rs : stepsList) {
            if (rs.getTitle().equals("addStep47302115")) continue; // the add button's placeholder
            if (rs.getAmount() == null) {
                message += "<p>" + i + ". " + rs.getTitle() + "</p>";
            } else {
                message += "<p>" + i + ". " + rs.getTitle() + ": " + rs.getAmount() + "</p>";
            }
            i++;
        }
        return message;
    }

    /**
     * Must be called before onCreateView, which reads the flag; create mode also starts from a
     * fresh empty step list instead of one passed to setData.
     */
    public void setCreateMode(boolean createMode) {
        this.createMode = createMode;
        if (createMode) {
            stepsList = new LinkedList<RecipeStep>();
        }
    }

    private void initCreate() {
        // A new recipe starts with a preset glass so loadData has a glass to draw; if its image
        // file is not found the bundled default image is shown.
        recipe = new Recipe();
        recipe.setGlass_id(25); //set any glass by default
        recipe.setGlass(new Glass(25L, "Any Glass"));
        // The view-mode controls are hidden outright, and Save and Cancel shown, without the slide
        // animations setEditMode uses.
        btnFavorite.setVisibility(View.GONE);
        btnShare.setVisibility(View.GONE);
        btnEdit.setVisibility(View.GONE);
        btnBack.setVisibility(View.INVISIBLE);
        tvRecipeName.setEnabled(true);
        notesContainer.setVisibility(View.GONE);
        mainFooterContainer.setVisibility(View.GONE);
        saveCancelContainer.setVisibility(View.VISIBLE);
        // Glass and category pickers are wired here because create mode never passes through
        // setEditMode, which wires them for editing.
        ivGlass.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGlass();
            }
        });

        tvCategoryName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCategory();
            }
        });

        loadData();

        // Must follow loadData, which creates the adapter this call switches into edit mode.
        adapter.setEditMode(true);
    }

    private void setEditMode(boolean editMode) {
        // Pending slides on these views are cleared so a toggle made during an earlier animation
        // starts from a settled state.
        btnFavorite.clearAnimation();
        btnShare.clearAnimation();
        btnEdit.clearAnimation();
        btnBack.clearAnimation();
        mainFooterContainer.clearAnimation();
        notesContainer.clearAnimation();
        if (editMode) {
            Animation exit_slide_end = AnimationUtils.loadAnimation(getActivity(), R.anim.exit_slide_end);
            Animation exit_slide_start = AnimationUtils.loadAnimation(getActivity(), R.anim.exit_slide_start);
            Animation enter_slide_end = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_slide_end);
            btnFavorite.startAnimation(exit_slide_end);
            btnShare.startAnimation(exit_slide_end);
            btnEdit.startAnimation(exit_slide_end);
            btnBack.startAnimation(exit_slide_start);
            // Save and Cancel are made visible before their enter slide so the slide can be seen.
            saveCancelContainer.setVisibility(View.VISIBLE);
            tvRecipeName.setEnabled(true);
            saveCancelContainer.startAnimation(enter_slide_end);
            mainFooterContainer.setVisibility(View.GONE);
            notesContainer.setVisibility(View.GONE);
            tipsContainer.setVisibility(View.GONE);

            ivGlass.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectGlass();
                }
            });

            tvCategoryName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCategory();
                }
            });
        } else {
            // Listeners are removed so glass and category cannot be changed outside edit mode.
            ivGlass.setOnClickListener(null);
            tvCategoryName.setOnClickListener(null);
            Animation enter_slide_start = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_slide_start);
            Animation enter_slide_end = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_slide_end);
            Animation exit_slide_end = AnimationUtils.loadAnimation(getActivity(), R.anim.exit_slide_end);
            btnFavorite.startAnimation(enter_slide_end);
            btnShare.startAnimation(enter_slide_end);
            btnEdit.startAnimation(enter_slide_end);
            btnBack.startAnimation(enter_slide_start);
            tvRecipeName.setEnabled(false);
            // Save and Cancel are hidden, and the note and footer shown, only once the exit slide
            // ends, so they do not overlap while it runs.
            exit_slide_end.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    saveCancelContainer.setVisibility(View.GONE);
                    notesContainer.setVisibility(View.VISIBLE);
                    mainFooterContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            saveCancelContainer.startAnimation(exit_slide_end);
            // Same rule as loadData: tips show only for a stored recipe whose information text is
            // not empty.
            if (!createMode && recipe.getInformation() != null && !recipe.getInformation().equals("")) {
                tipsContainer.setVisibility(View.VISIBLE);
            } else {
                tipsContainer.setVisibility(View.GONE);
            }
        }
        // Needs the adapter made by loadData; a null adapter would throw here.
        adapter.setEditMode(editMode);

        // Controls are disabled as well as slid away, so they cannot be tapped while off to the
        // side or sliding.
        btnFavorite.setEnabled(!editMode);
        btnShare.setEnabled(!editMode);
        btnEdit.setEnabled(!editMode);
        btnBack.setEnabled(!editMode);
        notesContainer.setEnabled(!editMode);
        btnRestockIngredients.setEnabled(!editMode);
        btnFavorite.setEnabled(!editMode);
    }

    /**
     * Opens a full-screen dialog listing all categories; the adapter receives the fragment's own
     * category list as the current selection, and Done re-reads that list into the label. Nothing
     * is stored until Save.
     */
    private void selectCategory() {

        final Dialog dialog = new Dialog(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.select_categories, (ViewGroup) myView, false);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // The window size is prepared here but applied only after show(), together with the
        // translucent backdrop.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        dialog.setContentView(view);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        UIUtils.setFontHoneyScriptSemiBold(getActivity(), tvTitle);

        LinkedList<Categoria> categoryList = drinksDBHelper.getCategoryList();

        ListView lv = (ListView) dialog.findViewById(R.id.listView);
        SelectCategoriesAdapter selectCategoriesAdapter = new SelectCategoriesAdapter(getActivity(), categoryList, category);
        lv.setAdapter(selectCategoriesAdapter);

        View btnDone = dialog.findViewById(R.id.btnDone);
        TextView tvDone = (TextView) dialog.findViewById(R.id.tvDone);
        UIUtils.setFontTabitha(getActivity(), tvDone);

        btnDone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCatNames();
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(UIUtils.getColor(R.color.blackAlpha, getActivity())));
    }

    /**
     * Opens a full-screen glass picker whose adapter gets the recipe and the glass image view;
     * Done only closes the dialog, and the choice is stored on Save or undone on Cancel.
     */
    private void selectGlass() {
        final Dialog dialog = new Dialog(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.select_glass, (ViewGroup) myView, false);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        dialog.setContentView(view);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        UIUtils.setFontHoneyScriptSemiBold(getActivity(), tvTitle);

        LinkedList<Glass> glassData = drinksDBHelper.getGlassList();
        ListView lv = (ListView) dialog.findViewById(R.id.listView);
        GlassListAdapter glassListAdapter = new GlassListAdapter(getActivity(), glassData, recipe, ivGlass);
        lv.setAdapter(glassListAdapter);

        View btnDone = dialog.findViewById(R.id.btnDone);
        TextView tvDone = (TextView) dialog.findViewById(R.id.tvDone);
        UIUtils.setFontTabitha(getActivity(), tvDone);
        btnDone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(UIUtils.getColor(R.color.blackAlpha, getActivity())));
    }

    /**
     * Toggles the note between its tilted corner position and a centered, straight editing
     * position with options and keyboard. The centered width matches the fragment's current width;
     * collapsing restores the dimension margins, a 300 dp width and the 10 degree tilt.
     */
    private void notesPosition() {
        Animation move_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.notes_move);
        Animation move_down_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.note_move_down);
        notesContainer.clearAnimation();
        if (!inCenter) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) notesContainer.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            int dpBottom = (int) getResources().getDimension(R.dimen.details_notes_bottom);
            params.setMargins(0, 0, 0, UIUtils.dpToPx(getActivity(), dpBottom));
            params.width = myView.getWidth();
            notesContainer.setLayoutParams(params);
            notesContainer.startAnimation(move_anim);
            notes.setRotation(0);
            btnShowNotes.setVisibility(View.GONE);
            notesOptions.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) notesOptions.getLayoutParams();
            params2.width = myView.getWidth();
            notesOptions.setLayoutParams(params2);
            inCenter = true;
            // The keyboard is shown only when the note field actually took focus.
            if (ed_notes.requestFocus()) {
                UIUtils.showKeyboard(getActivity());
            }
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) notesContainer.getLayoutParams();
            params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            notesOptions.setVisibility(View.GONE);
            int dpBottom = (int) getResources().getDimension(R.dimen.notes_margin_bottom);
            int dpStart = (int) getResources().getDimension(R.dimen.notes_margin_start);
            params.setMargins(dpStart, 0, 0, dpBottom);
            params.width = UIUtils.dpToPx(getActivity(), 300);
            notesContainer.setLayoutParams(params);
            notesContainer.startAnimation(move_down_anim);
            notes.setRotation(10);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) notesOptions.getLayoutParams();
            params2.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            notesOptions.setLayoutParams(params2);
            btnShowNotes.setVisibility(View.VISIBLE);
            ed_notes.clearFocus();
            // Focus is cleared and the keyboard hidden so typing cannot go on into the collapsed
            // note.
            UIUtils.hideKeyboard(getActivity());
            inCenter = false;
        }
    }

    /**
     * Toggles the tips card between the bottom edge and the center of the screen, swapping the
     * parent-bottom rule for the center rule and back, with the dark backdrop shown only while
     * centered.
     */
    private void tipsPosition() {
        Animation move_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.tips_move_up);
        Animation move_down_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.tips_move_down);
        tipsContainer.clearAnimation();
        if (!inCenterTips) { // moving to center
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipsContainer.getLayoutParams();
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            params.setMargins(0, 0, 0, UIUtils.dpToPx(getActivity(), 50));
            tipsContainer.setLayoutParams(params);
            tipsContainer.startAnimation(move_anim);
            inCenterTips = true;
            blackBackground.setVisibility(View.VISIBLE);
        } else { //moving to bottom
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipsContainer.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            params.removeRule(RelativeLayout.CENTER_IN_PARENT);
            int dpBottom = (int) getResources().getDimension(R.dimen.tips_margin_bottom);
            params.setMargins(0, 0, 0, dpBottom);
            tipsContainer.setLayoutParams(params);
            tipsContainer.startAnimation(move_down_anim);
            inCenterTips = false;
            blackBackground.setVisibility(View.GONE);
        }
    }

    /**
     * The fields hold the given references, so later edits to stepsList (add) act on the caller's
     * list object until Cancel reads the stored steps back into a new list.
     */
    public void setData(Recipe drink, CustomFragment parent, LinkedList<RecipeStep> stepsList) {
        recipe = drink;
        this.parentFragment = parent;
        this.stepsList = stepsList;
    }

    /**
     * Joins the category names with ", ", so Classic and Sour give "Classic, Sour"; an empty list
     * shows "No Categories Set".
     */
    private void setCatNames() {
        if (category.size() != 0) {
            ArrayList<String> catNames = new ArrayList<String>();
            for (Categoria cat : category) {
                catNames.add(cat.getName());
            }
            tvCategoryName.setText(TextUtils.join(", ", catNames));
        } else {
            tvCategoryName.setText("No Categories Set");
        }
    }

    /**
     * Moves a dragged step by removing it and inserting it at the target: in [A, B, C] from 0 to 2
     * gives [B, C] and then [B, C, A]. A drop onto the same position changes nothing.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                RecipeStep item = adapter.getItem(from);

                adapter.remove(item);
                adapter.insert(item, to);
                // Keeps the list's checked states in step with the moved row.
                listView.moveCheckState(from, to);
            }
        }
    };

    /**
     * Removes the swiped step from the adapter and its backing list; the database changes only on
     * Save.
     */
    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            RecipeStep item = adapter.getItem(which);

            adapter.remove(item);
            listView.removeCheckState(which);
        }
    };

    /**
     * Fills every view from recipe and stepsList; with a null recipe it does nothing, so setData
     * or initCreate must come first.
     */
    public void loadData() {
        if (recipe != null) {
            tvRecipeName.setText(recipe.getName());

            if (recipe.getName() != null) {
                // The title size follows the name length: up to 13 characters big, 14 to 20 mid,
                // 21 or more small, so "Old Fashioned" with 13 stays big.
                if (recipe.getName().length() > 13 && recipe.getName().length() < 21) {
                    tvRecipeName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.details_title_mid));
                } else if (recipe.getName().length() >= 21) {
                    tvRecipeName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.details_title_small));
                } else {
                    tvRecipeName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.details_title_big));
                }
            }

            // Categories are read from the database on every load, so picks made during an edit
            // are dropped when Cancel reloads.
            category = drinksDBHelper.getCategory(recipe.getId());
            if (!createMode) {
                setCatNames();
            } else {
                tvCategoryName.setText("No Categories Set");
            }

            // The glass image is read from the app's images folder by asset name; when the file is
            // missing or unreadable the drawable is null and the bundled default is used.
            String imageName = recipe.getGlass().getAssetName();
            String uri = "/data/data/cr.liquorcabinet/images/" + imageName + ".png";
            Drawable drawable = Drawable.createFromPath(uri);
            if (drawable != null) {
                ivGlass.setImageDrawable(drawable);
            } else {
                ivGlass.setImageResource(R.drawable.anyglass);
            }

            if (recipe.getFavorite() == 1) {
                btnFavorite.setImageResource(R.drawable.star_fill);
            } else {
                btnFavorite.setImageResource(R.drawable.star_empty);
            }

            // A new adapter is made on every load over the current stepsList, which is why Cancel
            // swaps in the stored steps before calling this.
            adapter = new RecipeStepsAdapter(getActivity(), stepsList, this);
            listView.setAdapter(adapter);
            listView.setDropListener(onDrop);
            listView.setRemoveListener(onRemove);

            if (!createMode && recipe.getInformation() != null && !recipe.getInformation().equals("")) {
                tipsContainer.setVisibility(View.VISIBLE);
                recipeNameInfo.setText(recipe.getName().toUpperCase());
                recipeInfo.setText(recipe.getInformation());
                UIUtils.setFontBerthold(getActivity(), recipeNameInfo);
                UIUtils.setFontBerthold(getActivity(), recipeInfo);
            } else {
                tipsContainer.setVisibility(View.GONE);
            }

            // In create mode the note text and Save and Cancel are left as initCreate set them.
            if (!createMode) {
                ed_notes.setText(recipe.getNotes());
                saveCancelContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the recipe's ingredients, sets the shopping cart flag on each one not already flagged
     * and saves it, then reports the counts. With three ingredients, one already flagged, notIn is
     * 2 and alreadyIn is 1, giving the two-part message.
     */
    private void restockIngredientsEvent() {
        LinkedList<Ingredient> ingredientList = drinksDBHelper.getRecipesIngredientList(recipe.getId());
        recipe.setIngredients(ingredientList);

        int alreadyIn = 0, notIn = 0;

        for (Ingredient i : ingredientList) {

            if (i.getShoppingCart() == 1) {
                alreadyIn++;
            } else {
                notIn++;
                i.setShoppingCart(1);
                drinksDBHelper.save(i);
            }

        }

        String message;

        Resources res = getResources();

        // With no ingredients both counts are 0, and the last message is shown with 0.
        if (alreadyIn > 0 && notIn > 0) {
            message = String.format(res.getString(R.string.restocked_two_options), notIn, alreadyIn);
        } else if (alreadyIn > 0) {
            message = String.format(res.getString(R.string.restocked_all_already), alreadyIn);
        } else {
            message = String.format(res.getString(R.string.restocked_notin_already), notIn);
        }

        UIUtils.showAlert(getActivity(), message, res.getString(R.string.restocked));
    }

    /**
     * Routes the system back through the on-screen back button so both act alike; returning true
     * marks the press as handled.
     */
    @Override
    public boolean onBackPressed() {
        btnBack.performClick();
        return true;
    }

    @Override
    public boolean CustomBackAction() {
        return false;
    }

    @Override
    public boolean updateAlphabeticIndex(Object list) {
        return false;
    }

    /**
     * Shows a full-screen dialog for adding one step: content1 asks for the step type, content2
     * takes an ingredient with an amount, and content3 takes a free-text description. Done is
     * shown only once the chosen panel has valid input, and it inserts the step into stepsList.
     */
    public void showAddNewStep() {
        final Dialog dialog = new Dialog(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.select_step_type, (ViewGroup) myView, false);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        dialog.setContentView(view);

        final View content1 = dialog.findViewById(R.id.content1);
        final View content2 = dialog.findViewById(R.id.content2);
        final View content3 = dialog.findViewById(R.id.content3);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        UIUtils.setFontHoneyScriptSemiBold(getActivity(), tvTitle);

        TextView tvOR = (TextView) dialog.findViewById(R.id.tvOR);
        UIUtils.setFontTabitha(getActivity(), tvOR);

        TextView label1 = (TextView) dialog.findViewById(R.id.label1);
        UIUtils.setFontTabitha(getActivity(), label1);
        Button btnIngredient = (Button) dialog.findViewById(R.id.btnIngredient);
        UIUtils.setFontTabitha(getActivity(), btnIngredient);
        Button btnDescription = (Button) dialog.findViewById(R.id.btnDescription);
        UIUtils.setFontTabitha(getActivity(), btnDescription);

        final View btnCancel = dialog.findViewById(R.id.btnCancel);
        final View btnDone = dialog.findViewById(R.id.btnDone);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
        TextView tvDone = (TextView) dialog.findViewById(R.id.tvDone);

        // Slides the type choice out and the ingredient panel in, then disables the choice panel.
        btnIngredient.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation exit_slide_start = AnimationUtils.loadAnimation(getActivity(), R.anim.exit_slide_start);
                Animation enter_slide_end = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_slide_end);
                content1.startAnimation(exit_slide_start);
                content1.setEnabled(false);
                content2.startAnimation(enter_slide_end);

            }
        });

        btnDescription.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation exit_slide_start = AnimationUtils.loadAnimation(getActivity(), R.anim.exit_slide_start);
                Animation enter_slide_end = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_slide_end);
                content1.startAnimation(exit_slide_start);
                content1.setEnabled(false);
                content3.startAnimation(enter_slide_end);
            }
        });

        TextView labelIngredient = (TextView) dialog.findViewById(R.id.labelIngredient);
        UIUtils.setFontTabitha(getActivity(), labelIngredient);

        TextView labelAmount = (TextView) dialog.findViewById(R.id.labelAmount);
        UIUtils.setFontTabitha(getActivity(), labelAmount);

        final TextView selectIngredient = (TextView) dialog.findViewById(R.id.selectIngredient);
        UIUtils.setFontTabitha(getActivity(), selectIngredient);
        final EditText edAmount = (EditText) dialog.findViewById(R.id.edAmount);

        UIUtils.setFontTabitha(getActivity(), edAmount);

        // Opens the ingredient picker with the label view; checkDone later reads the chosen
        // ingredient from that label's tag, and runs again when the picker is dismissed, so Done
        // reflects the pick.
        selectIngredient.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager f = getFragmentManager();
                FragmentTransaction ft = f.beginTransaction();
                DialogFragment newFragment = new SelectIngredientFragment();
                Callable onDismiss = new Callable() {
                    @Override
                    public Object call() throws Exception {
                        checkDone(selectIngredient, edAmount, btnDone);
                        return null;
                    }
                };
                ((SelectIngredientFragment) newFragment).setSelectedIngredient(selectIngredient);
                ((SelectIngredientFragment) newFragment).setOnDismissEventIngredient(onDismiss);
                newFragment.show(ft, "dialog");
            }
        });

        TextView labeltitleDescription = (TextView) dialog.findViewById(R.id.labeltitleDescription);
        UIUtils.setFontTabitha(getActivity(), labeltitleDescription);
        final EditText edDescription = (EditText) dialog.findViewById(R.id.edDescription);
        UIUtils.setFontTabitha(getActivity(), edDescription);

        edDescription.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A description step needs only text that is not blank. The ingredient and amount
                // are not checked on this path.
                if (!edDescription.getText().toString().trim().equals("")) {
                    btnDone.setVisibility(View.VISIBLE);
                } else {
                    btnDone.setVisibility(View.GONE);
                }
            }
        });

        // Re-checks Done on each amount change, since an ingredient step needs both an amount and
        // a chosen ingredient.
        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkDone(selectIngredient, edAmount, btnDone);

            }
        };

        edAmount.addTextChangedListener(tw);

        UIUtils.setFontTabitha(getActivity(), tvCancel);
        UIUtils.setFontTabitha(getActivity(), tvDone);

        // Closes without touching stepsList.
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnDone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An amount that is not blank makes an ingredient step from the label's tagged
                // ingredient; otherwise the trimmed description becomes a step with no amount and
                // ingredient id 0, which Save reads as a text-only step.
                RecipeStep rs = new RecipeStep();
                // The branch is chosen by the trimmed amount, as checkDone shows Done for it.
                if (!edAmount.getText().toString().trim().equals("")) {
                    Ingredient ing = (Ingredient) selectIngredient.getTag(R.string.ingredient_key);
                    rs.setTitle(ing.getName());
                    rs.setAmount(edAmount.getText().toString());
                    rs.setId(0); //id 0 marks a step that is not saved yet
                    rs.setRecipeId((int) recipe.getId());
                    rs.setIngredientId(ing.getId());
                } else {
                    rs.setTitle(edDescription.getText().toString().trim());
                    rs.setAmount(null);
                    rs.setId(0); //id 0 marks a step that is not saved yet
                    rs.setRecipeId((int) recipe.getId());
                    rs.setIngredientId(0);
                }
                // Inserts before the last entry, so the add button's placeholder stays at the end,
                // and notifies the adapter because the list was changed directly.
                stepsList.add(stepsList.size() - 1, rs);
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(UIUtils.getColor(R.color.blackAlpha, getActivity())));

    }

    /**
     * Done shows only when the amount is not blank after trimming and an ingredient has been
     * stored in the label's tag; otherwise it is hidden.
     */
    private void checkDone(TextView tv, EditText ed, View btn) {
        Ingredient ingredient = (Ingredient) tv.getTag(R.string.ingredient_key);

        if (!ed.getText().toString().trim().equals("") && ingredient != null) {
            btn.setVisibility(View.VISIBLE);
        } else {
            btn.setVisibility(View.GONE);
        }
    }
}

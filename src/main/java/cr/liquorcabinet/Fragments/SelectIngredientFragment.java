/*
 * Shows a dialog for picking an ingredient from five tabbed lists (All, Liquor, Mixer, Garnish,
 * Owned), each a sticky-header list with an alphabet side index. onCreateView inflates the layout,
 * and getUI binds the views, styles them, wires search and the back button, starts a background
 * load and sets up the tabs. The background task reads every ingredient and splits them by type.
 * Back on the UI thread it builds the five adapters and sets loadComplete, which is what lets tab
 * clicks through. A tab click swaps the visible panel, refreshes that tab's adapter and index, and
 * clears the search. Search text filters only the selected tab's adapter, and dismissing the
 * dialog runs the callable given to setOnDismissEventIngredient.
 */
package cr.liquorcabinet.Fragments;

import android.app.DialogFragment;
import android.content.DialogInterface;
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

import cr.liquorcabinet.Adapters.SelectIngredientDetailsViewAdapter;
import cr.liquorcabinet.DB.DrinksDBHelper;
import cr.liquorcabinet.Models.Ingredient;
import cr.liquorcabinet.Models.Section;
import cr.liquorcabinet.R;
import cr.liquorcabinet.utils.UIUtils;
import cr.liquorcabinet.utils.stickyHeader.StickyListHeadersListView;

import java.util.LinkedList;
import java.util.concurrent.Callable;

public class SelectIngredientFragment extends DialogFragment {
	
	/**
	 * Root view inflated in onCreateView; every findViewById in getUI searches inside it.
	 */
	private View myView;
	DrinksDBHelper drinksDBHelper;
	private TextView tvTitle, selectedOption;
	/**
	 * Panel of the selected tab, hidden when another tab is chosen, so exactly one panel is
	 * visible at a time.
	 */
	private View currentContent;
	StickyListHeadersListView listViewAll, listViewLiquor, listViewMixer, listViewGarnish, listViewOwned;
	/**
	 * dataAll is set in setupListAll, while the three typed lists are filled by the background
	 * task before that runs.
	 */
	LinkedList<Ingredient> dataAll, dataLiquor, dataMixer, dataGarnish;
	LinkedList<Section> sectionsAll, sectionsLiquor, sectionsMixer, sectionsGarnish, sectionsOwned;
	private View contentAll, contentLiquor, contentMixer, contentGarnish, contentOwned;
	private View sideIndexAll, sideIndexLiquor, sideIndexMixer, sideIndexGarnish, sideIndexOwned;
	private Button btnBack;
	private TextView optionAll, optionLiquor, optionMixer, optionGarnish, optionOwned;
	private EditText searchEditText;
	/**
	 * Stays false until onPostExecute has built the adapters; tabClick ignores clicks while it is
	 * false, because the adapters would still be null.
	 */
	private boolean loadComplete = false;
	SelectIngredientDetailsViewAdapter adapterAll, adapterLiquor, adapterMixer, adapterGarnish, adapterOwned;
	/**
	 * TextView handed to every adapter; it is captured when setupListAll runs, so
	 * setSelectedIngredient must be called before the load finishes.
	 */
	private TextView selectedIngredient;
	/**
	 * Called from onDismiss each time the dialog closes.
	 */
	private Callable onDismiss;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the dialog framework attaches the returned view itself.
		myView = inflater.inflate(R.layout.fragment_select_ingredient, container, false);
		drinksDBHelper = new DrinksDBHelper(getActivity());
		getUI();
		return myView;
	}
	
	public void setSelectedIngredient(TextView tv) {
		selectedIngredient = tv;
	}

	public void setOnDismissEventIngredient(Callable onDismiss) {
		this.onDismiss = onDismiss;
	}
	
	private void getUI() {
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
		setupUI();
		setupEvents();
		// Runs on the thread pool rather than the default serial executor, so the load does not
		// queue behind other AsyncTasks.
		new LoadDataInBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// Tab listeners are registered right after the load starts; clicks that arrive before it
		// ends are dropped by the loadComplete check.
		setupTabs();
	}
	
	private void setupListAll(LinkedList<Ingredient> data) {
		// The load can finish after the fragment is detached; without an activity no adapter or
		// index can be built, so the lists stay empty.
		if(getActivity()==null)
			return;
		dataAll = data;
		// Only the All tab gets its alphabet index here; the other tabs build theirs in tabClick
		// when first shown.
		sectionsAll = UIUtils.setSectionsData(data);
		listViewAll.setGroupIndicator(null);
		adapterAll = new SelectIngredientDetailsViewAdapter(getActivity(), dataAll, selectedIngredient, this);
		listViewAll.setAdapter(adapterAll);
		UIUtils.createAlphabetIndex(getActivity(), sectionsAll, listViewAll, sideIndexAll);
		adapterLiquor = new SelectIngredientDetailsViewAdapter(getActivity(), dataLiquor, selectedIngredient, this);
		listViewLiquor.setAdapter(adapterLiquor);
		listViewLiquor.setGroupIndicator(null);
		adapterMixer = new SelectIngredientDetailsViewAdapter(getActivity(), dataMixer, selectedIngredient, this);
		listViewMixer.setAdapter(adapterMixer);
		listViewMixer.setGroupIndicator(null);
		adapterGarnish = new SelectIngredientDetailsViewAdapter(getActivity(), dataGarnish, selectedIngredient, this);
		listViewGarnish.setAdapter(adapterGarnish);
		listViewGarnish.setGroupIndicator(null);
		// The Owned adapter starts on the full ingredient list and receives the owned list from
		// the database only when its tab is chosen.
		adapterOwned = new SelectIngredientDetailsViewAdapter(getActivity(), data, selectedIngredient, this);
		listViewOwned.setAdapter(adapterOwned);
		listViewOwned.setGroupIndicator(null);
	}
	
	private void setupTabs() {
		View.OnClickListener ocl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tabClick((TextView)v);
			}
		};
		// The All tab is the initial selection, matching the panel the layout shows first.
		currentContent = contentAll;
		selectedOption = optionAll;
		optionAll.setOnClickListener(ocl);
		optionLiquor.setOnClickListener(ocl);
		optionMixer.setOnClickListener(ocl);
		optionGarnish.setOnClickListener(ocl);
		optionOwned.setOnClickListener(ocl);
	}
	
	private void tabClick(TextView option) {
		// Re-clicking the current tab or clicking before the data is loaded does nothing.
		if(option!=selectedOption&&loadComplete) {
			// getColor with a Theme argument exists only from API 23, so older devices use the
			// deprecated single-argument form.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
				selectedOption.setTextColor(getActivity().getResources().getColor(R.color.gray_side_text, getActivity().getTheme()));
				option.setTextColor(getActivity().getResources().getColor(R.color.black, getActivity().getTheme()));
			} else {
				selectedOption.setTextColor(getActivity().getResources().getColor(R.color.gray_side_text));
				option.setTextColor(getActivity().getResources().getColor(R.color.black));
			}
			currentContent.setVisibility(View.GONE);
			selectedOption = option;
	        if(option == optionAll) {
	        	adapterAll.updateDataset(dataAll);
	        	contentAll.setVisibility(View.VISIBLE);
	        	sectionsAll = UIUtils.setSectionsData(dataAll);
	        	UIUtils.createAlphabetIndex(getActivity(), sectionsAll, listViewAll, sideIndexAll);
	        	currentContent = contentAll;
	        } else if(option == optionLiquor) {
	        	adapterLiquor.updateDataset(dataLiquor);
	        	currentContent = contentLiquor;
	        	contentLiquor.setVisibility(View.VISIBLE);
	        	sectionsLiquor = UIUtils.setSectionsData(dataLiquor);
	        	UIUtils.createAlphabetIndex(getActivity(), sectionsLiquor, listViewLiquor, sideIndexLiquor);
	        } else if(option == optionMixer) {
	        	adapterMixer.updateDataset(dataMixer);
	        	currentContent = contentMixer;
	        	contentMixer.setVisibility(View.VISIBLE);
	        	sectionsMixer = UIUtils.setSectionsData(dataMixer);
	        	UIUtils.createAlphabetIndex(getActivity(), sectionsMixer, listViewMixer, sideIndexMixer);
	        } else if(option == optionGarnish) {
	        	adapterGarnish.updateDataset(dataGarnish);
	        	currentContent = contentGarnish;
	        	contentGarnish.setVisibility(View.VISIBLE);
	        	sectionsGarnish = UIUtils.setSectionsData(dataGarnish);
	        	UIUtils.createAlphabetIndex(getActivity(), sectionsGarnish, listViewGarnish, sideIndexGarnish);
	        } else if(option == optionOwned) {
	        	// The owned list is re-read from the database on every switch to this tab, so
	        	// ownership changes made elsewhere show up.
	        	LinkedList<Ingredient> data = drinksDBHelper.getOwnedIngredientList();
	        	adapterOwned.updateDataset(data);
	        	sectionsOwned = UIUtils.setSectionsData(data);
	        	UIUtils.createAlphabetIndex(getActivity(), sectionsOwned, listViewOwned, sideIndexOwned);
	        	currentContent = contentOwned;
	        	contentOwned.setVisibility(View.VISIBLE);
	        }
	        // selectedOption already points at the new tab, so this reset fires onTextChanged with
	        // empty text and clears the new tab's filter.
	        searchEditText.setText("");
		}
	}
    
    private void setupUI() {
    	UIUtils.setFontTabitha(getActivity(), btnBack);
    	UIUtils.setFontHoneyScriptSemiBold(getActivity(), tvTitle);
    	UIUtils.setFontTabitha(getActivity(), optionAll);
    	UIUtils.setFontTabitha(getActivity(), optionLiquor);
    	UIUtils.setFontTabitha(getActivity(), optionMixer);
    	UIUtils.setFontTabitha(getActivity(), optionGarnish);
    	UIUtils.setFontTabitha(getActivity(), optionOwned);
    }
    
    private void setupEvents() {
    	searchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				// All five adapters are created together in setupListAll, so a non-null adapterAll
				// means the others exist too.
				if(adapterAll!=null) {
					if(selectedOption==optionAll) {
						// Filtering runs asynchronously inside the adapter's Filter; the visible
						// list updates when its results are published.
						adapterAll.getFilter().filter(cs);
					} else if(selectedOption == optionLiquor) {
						adapterLiquor.getFilter().filter(cs);
					} else if(selectedOption == optionMixer) {
						adapterMixer.getFilter().filter(cs);
					} else if(selectedOption == optionGarnish) {
						adapterGarnish.getFilter().filter(cs);
					} else if(selectedOption == optionOwned) {
						adapterOwned.getFilter().filter(cs);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
			@Override
			public void afterTextChanged(Editable arg0) { }
		});
    	btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing through dismiss also leads to onDismiss below, which runs the callback.
				dismiss();
			}
		});
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Exceptions from the callback are printed and swallowed, so dismissal is never
        // interrupted by them.
        try {
			onDismiss.call();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Rebuilds the sections and side index for whichever tab is selected, using the list the
     * caller passes in instead of the tab's stored list. The result is always true.
     */
    public boolean updateAlphabeticIndex(@SuppressWarnings("rawtypes") Object list) {
    	@SuppressWarnings("unchecked")
    	LinkedList<Ingredient> data = (LinkedList<Ingredient>) list;
    	if(selectedOption==optionAll) {
        	sectionsAll = UIUtils.setSectionsData(data);
        	UIUtils.createAlphabetIndex(getActivity(), sectionsAll, listViewAll, sideIndexAll);
        } else if(selectedOption == optionLiquor) {
        	sectionsLiquor = UIUtils.setSectionsData(data);
        	UIUtils.createAlphabetIndex(getActivity(), sectionsLiquor, listViewLiquor, sideIndexLiquor);
        } else if(selectedOption == optionMixer) {
        	sectionsMixer = UIUtils.setSectionsData(data);
        	UIUtils.createAlphabetIndex(getActivity(), sectionsMixer, listViewMixer, sideIndexMixer);
        } else if(selectedOption == optionGarnish) {
        	sectionsGarnish = UIUtils.setSectionsData(data);
        	UIUtils.createAlphabetIndex(getActivity(), sectionsGarnish, listViewGarnish, sideIndexGarnish);
        } else if(selectedOption == optionOwned) {
        	sectionsOwned = UIUtils.setSectionsData(data);
        	UIUtils.createAlphabetIndex(getActivity(), sectionsOwned, listViewOwned, sideIndexOwned);
        }
    	return true;
    }
    
    /**
     * Loads all ingredients off the UI thread and hands them to setupListAll once loading is done.
     */
    private class LoadDataInBackground extends AsyncTask<Void, Integer, String> {
    	/**
    	 * Full ingredient list read in doInBackground and passed unchanged to setupListAll.
    	 */
    	LinkedList<Ingredient> lData;
		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, so the views can be touched here; loadComplete is set only
			// after the adapters exist.
			setupListAll(lData);
			loadComplete = true;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Uses a separate helper from drinksDBHelper for the background query.
			DrinksDBHelper dbHelper = new DrinksDBHelper(getActivity());
			lData = dbHelper.getIngredientList();
			dataLiquor = new LinkedList<Ingredient>();
			dataMixer = new LinkedList<Ingredient>();
			dataGarnish = new LinkedList<Ingredient>();
			// Each ingredient goes into at most one typed list; one whose type matches none of the
			// three appears only in the All list.
			for(Ingredient i : lData) {
				if(i.getType().equals(Ingredient.TYPE_LIQUOR)) {
					dataLiquor.add(i);
					continue;
				}
				if(i.getType().equals(Ingredient.TYPE_MIXER)) {
					dataMixer.add(i);
					continue;
				}
				if(i.getType().equals(Ingredient.TYPE_GARNISH)) {
					dataGarnish.add(i);
				}
			}
			// The returned text is not read by onPostExecute.
			return "completed";
		}
		
		@Override
		protected void onPreExecute() {
			// Clears the flag before the load begins, so tab clicks are ignored until this run
			// completes.
			loadComplete = false;
		}
    	
    }
}

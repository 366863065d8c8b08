/*
 * Shows two lists of recipes, one per tab, and opens a recipe's detail view when a row is tapped.
 * onCreateView inflates the layout and wires fonts, the back button and the tabs. setData then
 * hands in both lists, and loadData either shows the no-drinks panel or builds the adapters and
 * the alphabet index. A tapped row starts a LoadTask, which reads the recipe's steps off the main
 * thread. It then fills the single hidden DrinkDetailFragment and shows it in place of
 * containerSmartSearch. Going back from the details ends in CustomBackAction, which restores this
 * screen.
 */
package cr.liquorcabinet.Fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import cr.liquorcabinet.Activities.CabinetActivity;
import cr.liquorcabinet.Adapters.IfYouHadAdapter;
import cr.liquorcabinet.Adapters.ReadyToMixAdapter;
import cr.liquorcabinet.DB.DrinksDBHelper;
import cr.liquorcabinet.Models.Recipe;
import cr.liquorcabinet.Models.RecipeStep;
import cr.liquorcabinet.Models.Section;
import cr.liquorcabinet.R;
import cr.liquorcabinet.utils.UIUtils;
import cr.liquorcabinet.utils.stickyHeader.StickyListHeadersListView;

import java.util.LinkedList;

public class SmartDrinksFragment extends CustomFragment {

	private View myView;
	private TextView tvTitle, optionReadyToMix, optionIfYouHad;
	private Button btnBack;
	private TextView selectedOption;
	private View currentContent, contentReadyToMix, contentIfYouHad;
	private View sideIndexReadyToMix;
	private View containerSmartSearch;

	/**
	 * Both lists are sticky-header views, but their group-click and group-indicator calls are the
	 * ExpandableListView ones.
	 */
	StickyListHeadersListView listViewReadyToMix, listviewIfYouHad;
	LinkedList<Recipe> dataReadyToMix, dataIfYouHad;
	LinkedList<Section> sectionsReadyToMix;

	ReadyToMixAdapter adapterReadyToMix;
	IfYouHadAdapter adapterIfYouHad;

	private Fragment drinkDetails;
	
	/**
	 * Both lists must be non-null, and onCreateView must already have run, because loadData reads
	 * the views and the tab state set up there.
	 */
	public void setData(LinkedList<Recipe> rtm, LinkedList<Recipe> iyh){
		this.dataReadyToMix = rtm;
		this.dataIfYouHad = iyh;
		
		loadData();
		
	}

	/**
	 * Routes the system back press through the back button's own handler and reports it as
	 * handled.
	 */
	@Override
	public boolean onBackPressed() {
		btnBack.performClick();
		return true;
	}
	
	/**
	 * Runs when the detail child goes back. It re-shows the search container hidden by
	 * LoadTask.onPostExecute, makes this fragment the activity's selected fragment again, and
	 * drops the child reference.
	 */
	@Override
	public boolean CustomBackAction() {
	    containerSmartSearch.setVisibility(View.VISIBLE);
	    ((CabinetActivity)getActivity()).setSelectedFragment(this);
	    childFragment = null;
	    return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.fragment_smart_drinks, container,
				false);

		getUI();

		return myView;
	}

	/**
	 * The setup calls come after every findViewById, since they use these fields. setupTabs must
	 * run before loadData or tabClick, which read currentContent and selectedOption.
	 */
	private void getUI() {
		this.btnBack = (Button) myView.findViewById(R.id.btnBack);
		this.tvTitle = (TextView) myView.findViewById(R.id.tvTitle);
		this.optionReadyToMix = (TextView) myView
				.findViewById(R.id.optionReadyToMix);
		this.optionIfYouHad = (TextView) myView
				.findViewById(R.id.optionIfYouHad);
		this.sideIndexReadyToMix = myView
				.findViewById(R.id.sideIndexReadyToMix);
		this.contentReadyToMix = myView
				.findViewById(R.id.contentReadyToMix);
		this.contentIfYouHad = myView.findViewById(R.id.contentIfYouHad);
		this.containerSmartSearch =  myView.findViewById(R.id.containerSmartSearch);

		this.listViewReadyToMix = (StickyListHeadersListView) myView
				.findViewById(R.id.listviewReadyToMix);
		this.listviewIfYouHad = (StickyListHeadersListView) myView
				.findViewById(R.id.listviewIfYouHad);

		setupUI();
		setupEvents();
		setupTabs();
	}

	public void loadData() {

		// Only when both lists are empty does the no-drinks panel show, with both tabs greyed out
		// and disabled. If just one list is empty, the normal branch runs.
		if (dataReadyToMix.size() == 0 && dataIfYouHad.size() == 0) {
			View no_drinks = myView.findViewById(R.id.no_drinks);
			TextView tvDesc = (TextView) no_drinks
					.findViewById(R.id.textDescription);
			UIUtils.setFontTabitha(getActivity(), tvDesc);
			no_drinks.setVisibility(View.VISIBLE);
			
			contentReadyToMix.setVisibility(View.GONE);
			currentContent.setVisibility(View.GONE);
			
			// The theme-aware getColor overload exists only from API 23 (M), so older devices use
			// the single-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				this.optionReadyToMix.setTextColor(this.getActivity().getResources().getColor(R.color.gray_side_text, this.getActivity().getTheme()));
				this.optionIfYouHad.setTextColor(this.getActivity().getResources().getColor(R.color.gray_side_text, this.getActivity().getTheme()));
			}
			else{
				this.optionReadyToMix.setTextColor(this.getActivity().getResources().getColor(R.color.gray_side_text));
				this.optionIfYouHad.setTextColor(this.getActivity().getResources().getColor(R.color.gray_side_text));
			}
			
			
			this.optionReadyToMix.setEnabled(false);
			this.optionIfYouHad.setEnabled(false);
		} else {
			// The fragment is reused: undo what an earlier empty result did.
			myView.findViewById(R.id.no_drinks).setVisibility(View.GONE);
			this.optionReadyToMix.setEnabled(true);
			this.optionIfYouHad.setEnabled(true);
			this.selectedOption.setTextColor(this.getActivity().getResources().getColor(R.color.black));
			this.currentContent.setVisibility(View.VISIBLE);
			
			// When only the if-you-had list has data, for example 0 ready-to-mix and 3 if-you-had
			// recipes, that tab is switched to so the user doesn't land on an empty list.
			if(dataReadyToMix.size() == 0){
				this.optionIfYouHad.performClick();
			}
			
			
			// The section list built from the ready-to-mix recipes is what createAlphabetIndex
			// uses to fill the side index for that list.
			sectionsReadyToMix = UIUtils.setSectionsDataRecipes(dataReadyToMix); //all sections

			listViewReadyToMix.setGroupIndicator(null);
			adapterReadyToMix = new ReadyToMixAdapter(getActivity(),
					dataReadyToMix);
			listViewReadyToMix.setAdapter(adapterReadyToMix);
			
			UIUtils.createAlphabetIndex(getActivity(), sectionsReadyToMix, listViewReadyToMix, sideIndexReadyToMix);

			listviewIfYouHad.setGroupIndicator(null);
			adapterIfYouHad = new IfYouHadAdapter(getActivity(), dataIfYouHad);
			listviewIfYouHad.setAdapter(adapterIfYouHad);

			listviewIfYouHad
					.setOnGroupClickListener(new OnGroupClickListener() {

						@Override
						public boolean onGroupClick(ExpandableListView parent,
								View v, int groupPosition, long id) {
							
							// The row is looked up in the adapter's own list by groupPosition, so
							// the recipe matches what the adapter shows.
							LinkedList<Recipe> currentData = adapterIfYouHad.getData();
							Recipe r = currentData.get(groupPosition);
							
							showDetailsView(r, v);

							// Returning true consumes the click, so the group does not expand or
							// collapse.
							return true;
						}
					});
			
			listViewReadyToMix.setOnGroupClickListener(new OnGroupClickListener(){
				 @Override 
				  public boolean onGroupClick(ExpandableListView parent, View v, 
				    int groupPosition, long id) { 
					 	 LinkedList<Recipe> currentData = adapterReadyToMix.getData(); 
	                     Recipe r = currentData.get(groupPosition);
	                     showDetailsView(r, v);
	                     
	                     return true;
				  } 
			});
		}

	}			

	/**
	 * v is the tapped row, which must contain ivLoadAnim. The row's spinner keeps rotating until
	 * onPostExecute hides it. Using THREAD_POOL_EXECUTOR lets loads for several taps run in
	 * parallel.
	 */
	private void showDetailsView(Recipe r, View v) {
		ImageView ivLoadAnim = (ImageView) v
				.findViewById(R.id.ivLoadAnim);
		ivLoadAnim.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(
				getActivity(), R.anim.rotate_anim);
		ivLoadAnim.startAnimation(animation);

		new LoadTask(r, ivLoadAnim).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void setupTabs() {

		OnClickListener ocl = new OnClickListener() {

			@Override
			public void onClick(View v) {
				tabClick((TextView) v);
			}

		};

		// Ready-to-mix is the tab selected at start.
		this.currentContent = this.contentReadyToMix;
		this.selectedOption = this.optionReadyToMix;

		this.optionReadyToMix.setOnClickListener(ocl);
		this.optionIfYouHad.setOnClickListener(ocl);
	}

	/**
	 * A tap on the tab already selected does nothing. Otherwise the two tab colours swap, the old
	 * content is hidden and the new tab's content is shown.
	 */
	private void tabClick(TextView option) {
		if (option != this.selectedOption) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				this.selectedOption.setTextColor(this.getActivity().getResources().getColor(R.color.gray_side_text, this.getActivity().getTheme()));
			    option.setTextColor(this.getActivity().getResources().getColor(R.color.black, this.getActivity().getTheme()));
			}
			else{
				this.selectedOption.setTextColor(this.getActivity().getResources().getColor(R.color.gray_side_text));
			    option.setTextColor(this.getActivity().getResources().getColor(R.color.black));
			}
			

			this.selectedOption = option;

			this.currentContent.setVisibility(View.GONE);

			if (option == this.optionReadyToMix) {
				this.currentContent = this.contentReadyToMix;
			} else if (option == this.optionIfYouHad) {
				this.currentContent = this.contentIfYouHad;
			}

			this.currentContent.setVisibility(View.VISIBLE);
		}
	}

	private void setupUI() {
		UIUtils.setFontTabitha(getActivity(), this.btnBack);
		UIUtils.setFontHoneyScriptSemiBold(getActivity(), this.tvTitle);
		UIUtils.setFontTabitha(getActivity(), this.optionReadyToMix);
		UIUtils.setFontTabitha(getActivity(), this.optionIfYouHad);
		
		// One DrinkDetailFragment is added hidden each time the view is built, and every LoadTask
		// reuses it.
		FragmentManager fm = getFragmentManager();
		drinkDetails = new DrinkDetailFragment();
		fm.beginTransaction().add(R.id.mainContainerSmartSearch, drinkDetails).hide(drinkDetails).commit();
		
	}

	private void setupEvents() {
		// Hides this fragment first, then lets the parent, if one is set, restore its own view.
		this.btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager fm = getFragmentManager();
				fm.beginTransaction().hide(SmartDrinksFragment.this).commit();
				
				if(parentFragment != null){
					parentFragment.CustomBackAction();
				}
			}
		});

	}

	/**
	 * Loads a recipe's steps in the background, then shows them on the UI thread. The String
	 * result is always null and is not used.
	 */
	private class LoadTask extends AsyncTask<Void, Integer, String> {

		Recipe recipe;
		ImageView ivLoadAnim;
		LinkedList<RecipeStep> steps;

		public LoadTask(Recipe recipe, ImageView v) {
			this.recipe = recipe;
			this.ivLoadAnim = v;

		}

		@Override
		protected String doInBackground(Void... params) {
			DrinksDBHelper drinksDBHelper = new DrinksDBHelper(getActivity());
			// The detail fragment, which every task shares, is given the recipe in onPostExecute.
			steps = drinksDBHelper.getRecipeSteps(recipe.getId());
			return null;
		}

		@Override
		protected void onPreExecute() {
		}

		/**
		 * setData comes before loadData so the detail fragment renders this recipe and these
		 * steps. Hiding containerSmartSearch and recording childFragment are what CustomBackAction
		 * later undoes.
		 */
		@Override
		protected void onPostExecute(String result) {
			FragmentManager fm = getFragmentManager();
			((DrinkDetailFragment) drinkDetails).setData(recipe, SmartDrinksFragment.this, steps);
			((CustomFragment)drinkDetails).setParentFragment(SmartDrinksFragment.this);
			((DrinkDetailFragment) drinkDetails).loadData();
			
			fm.beginTransaction().show(drinkDetails).commit();
			containerSmartSearch.setVisibility(View.GONE);
			childFragment = (CustomFragment)drinkDetails;
			customFragmentInterface.setSelectedFragment(childFragment);
			
			ivLoadAnim.setVisibility(View.GONE);
			ivLoadAnim.clearAnimation();

		}
	}

	/**
	 * Always returns false; this screen does no filtering of the alphabet index.
	 */
	@Override
	public boolean updateAlphabeticIndex(Object list) {
		return false;
	}
}

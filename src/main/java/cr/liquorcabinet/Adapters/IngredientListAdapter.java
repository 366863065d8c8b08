/*
 * Binds Ingredient groups and their sub-ingredients to an expandable list with sticky letter
 * headers and a name filter. Tapping a group or child row toggles the ingredient's in-cabinet
 * flag, clears or restores its shopping-cart flag, and saves it through DrinksDBHelper. The
 * adapter holds two lists: data is what is shown and databk is the full set. updateDataset points
 * both at the new list. The filter replaces only data, then has the parent fragment rebuild its
 * alphabetic index from it.
 */
package cr.liquorcabinet.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import cr.liquorcabinet.DB.DrinksDBHelper;
import cr.liquorcabinet.Fragments.CustomFragment;
import cr.liquorcabinet.Models.Ingredient;
import cr.liquorcabinet.R;
import cr.liquorcabinet.utils.UIUtils;
import cr.liquorcabinet.utils.Utils;
import cr.liquorcabinet.utils.stickyHeader.StickyListHeadersAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class IngredientListAdapter extends BaseExpandableListAdapter implements StickyListHeadersAdapter, Filterable {

	Context context;
	/**
	 * Rows now shown; after a filter this is the result list, not databk.
	 */
	LinkedList<Ingredient> data;
	/**
	 * Full list that the filter always searches; group rows compare it with data by reference to
	 * tell whether a filter result is showing.
	 */
	LinkedList<Ingredient> databk;
	
	/**
	 * One per adapter, from its own context, so no adapter keeps an older activity alive.
	 */
	private LayoutInflater inflater=null;
	private CustomFragment parentFragment;
	private DrinksDBHelper drinksDBHelper;

	
	public IngredientListAdapter(Context context, LinkedList<Ingredient> data,
			DrinksDBHelper bdhelper, CustomFragment parentFragment) {
		this.context = context;
		this.data = data;
		// Both fields start as the same list, so data == databk holds until a filter publishes a
		// new one.
		this.databk = data;
		this.drinksDBHelper = bdhelper;
		this.parentFragment=parentFragment;
		// The inflater is fetched only when a context is given.
		if(this.context!=null)
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Setting both fields drops any filter result, so the whole new list is shown until the filter
	 * runs again.
	 */
	public void updateDataset(LinkedList<Ingredient> data){
		this.data = data;
		this.databk = data;
		this.notifyDataSetChanged();
	}
		


	public Ingredient getIngredient(int position){
		return this.data.get(position);
	}
	
	public Ingredient getSubIngredient(int groupPosition, int childPosition) {
		return this.data.get(groupPosition).getSubIngredients().get(childPosition);
	}
	

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.data.get(groupPosition).getSubIngredients().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
			View v, final ViewGroup parent) {
		if(v == null) {
			v = inflater.inflate(R.layout.row_ingredient_sub, parent, false);
		}
		final TextView text;
		final ImageView check;
		final Ingredient ingredient = this.getSubIngredient(groupPosition, childPosition);
		text=(TextView)v.findViewById(R.id.ingredientName);
		check=(ImageView)v.findViewById(R.id.checkInStock);
		// Torn-paper background by place in the group: a lone child gets tear_both, the first of
		// several gets tear_top, the last gets tear_bottom and any other gets tear.
		if (childPosition == 0 && isLastChild)
			v.setBackgroundResource(R.drawable.tear_both);
		else if (childPosition == 0)
			v.setBackgroundResource(R.drawable.tear_top);
		else if (isLastChild)
			v.setBackgroundResource(R.drawable.tear_bottom);
		else
			v.setBackgroundResource(R.drawable.tear);
		
		// Any non-zero in-cabinet value shows the check.
		if(ingredient.getIsInCabinet()==0)
			check.setVisibility(View.INVISIBLE);
		else
			check.setVisibility(View.VISIBLE);			
		text.setText(ingredient.getName());
		
		UIUtils.setFontTabitha(context,text);
		
		// Cart flag as read at bind time: checking the row clears the cart flag and unchecking
		// puts this value back, so a row bound with cart 1 goes 1 → 0 → 1 over two taps.
		final int isShoppingCart = ingredient.getShoppingCart();
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(ingredient.getIsInCabinet()==0){
					check.setVisibility(View.VISIBLE);
					ingredient.setIsInCabinet(1);
					ingredient.setShoppingCart(0);
				} else {
					check.setVisibility(View.INVISIBLE);
					ingredient.setIsInCabinet(0);
					ingredient.setShoppingCart(isShoppingCart);
				}			
				// Each toggle is saved at once rather than in a batch.
				drinksDBHelper.save(ingredient);
			}
		});
		
		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null sub-ingredient list counts as no children.
		return (getIngredient(groupPosition).getSubIngredients() != null)? getIngredient(groupPosition).getSubIngredients().size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getIngredient(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.data.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View v,
			final ViewGroup parent) {
		if(v == null) {
			v = inflater.inflate(R.layout.row_ingredients, parent, false);
		}
		TextView text;
		final ImageView check;
		final ImageView expand;
		final Ingredient ingredient = this.getIngredient(groupPosition);
		text=(TextView)v.findViewById(R.id.ingredientName);
		check=(ImageView)v.findViewById(R.id.checkInStock);
		expand = (ImageView) v.findViewById(R.id.expand_reduce);
		
		// Out of the cabinet, a faded check (alpha 0.4) appears when Utils.checkActiveIngredient
		// accepts the sub-ingredients; in the cabinet the check is at full alpha. Alpha is set in
		// both visible cases because row views are reused.
		if(ingredient.getIsInCabinet()==0){
			if(Utils.checkActiveIngredient(ingredient.getSubIngredients())){
				check.setVisibility(View.VISIBLE);
				check.setAlpha(0.4f);
			}else{
				check.setVisibility(View.INVISIBLE);
			}
		}else{
			check.setVisibility(View.VISIBLE);
			check.setAlpha(1f);
		}
			
		// Arrows appear only while the full list is shown. A group with an empty sub-ingredient
		// list hides its arrow, while a null list still shows it.
		if(data == databk){
			if(ingredient.getSubIngredients() != null && ingredient.getSubIngredients().size()==0){
				expand.setVisibility(View.INVISIBLE);
			}else{
				expand.setVisibility(View.VISIBLE);			
				if(isExpanded){
					expand.setImageResource(R.drawable.reduce);
				}else{
					expand.setImageResource(R.drawable.expand);
				}
			}
		}else{
			expand.setVisibility(View.INVISIBLE);
		}
		
		
		text.setText(ingredient.getName());		
		
		UIUtils.setFontTabitha(context,text);
		
		// Same bind-time cart value as in child rows, restored when the group is unchecked.
		final int isShoppingCart = ingredient.getShoppingCart();
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(ingredient.getIsInCabinet()==0){
					check.setVisibility(View.VISIBLE);
					check.setAlpha(1f);
					ingredient.setIsInCabinet(1);
					ingredient.setShoppingCart(0);
				} else {
					check.setVisibility(View.INVISIBLE);
					ingredient.setIsInCabinet(0);
					ingredient.setShoppingCart(isShoppingCart);
					// Unchecking does not just hide the check: the faded state is worked out again
					// from the sub-ingredients.
					if(Utils.checkActiveIngredient(ingredient.getSubIngredients())){
						check.setVisibility(View.VISIBLE);
						check.setAlpha(0.4f);
					}else{
						check.setVisibility(View.INVISIBLE);
					}
				}
				
				drinksDBHelper.save(ingredient);
			}
		});
		
		// isExpanded is the state captured when the row was bound, and it decides whether a tap
		// collapses or expands the group.
		expand.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {				
				if(isExpanded){
					expand.setImageResource(R.drawable.expand);
					((ExpandableListView) parent).collapseGroup(groupPosition);
					// After a collapse, the faded check is refreshed for a group that is not in
					// the cabinet.
					if(ingredient.getIsInCabinet()==0){
						if(Utils.checkActiveIngredient(ingredient.getSubIngredients())){
							check.setVisibility(View.VISIBLE);
							check.setAlpha(0.4f);
						}else{
							check.setVisibility(View.INVISIBLE);
						}
					}
				}else{
					expand.setImageResource(R.drawable.reduce);
					((ExpandableListView) parent).expandGroup(groupPosition, true);
				}
			}
		});
		
		return v;
	}

	@Override
	public Filter getFilter() {
		
		// Each getFilter call builds a new Filter object.
		Filter filter = new Filter() {
			 
		    @SuppressWarnings("unchecked")
		    @Override
		    protected void publishResults(CharSequence constraint,	FilterResults results) {
		    	// Runs on the UI thread with the list from performFiltering, which may be databk
		    	// itself.
		    	data = (LinkedList<Ingredient>) results.values; // has the filtered values
		    	parentFragment.updateAlphabeticIndex(data);
		        notifyDataSetChanged();  // notifies the data with new filtered values
		    }
		    @Override
		    protected FilterResults performFiltering(CharSequence constraint) {  // Automatic on background thread
		        FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values

		        // An empty constraint returns databk itself, so data == databk again and the
		        // expand arrows come back.
		        if (!constraint.toString().equals("")) {
		            LinkedList<Ingredient> FilteredArrayNames = new LinkedList<Ingredient>();
		 
		            // case-insensitive match on ingredient and sub-ingredient names
		            constraint = constraint.toString().toLowerCase();   
		            
		            // Each group whose name contains the text is added, then each of its matching
		            // sub-ingredients, so both levels can appear as separate rows. For example,
		            // 'rum' over a group 'Rum' with a child 'Dark rum' gives two rows.
		            for(Ingredient ingredient : databk){
		            	String dataNames = ingredient.getName();
		                if(dataNames.toLowerCase().contains(constraint.toString()))  {
		                    FilteredArrayNames.add(ingredient);
		                }
		                for(Ingredient ing : ingredient.getSubIngredients()){
		                	if(ing.getName().toLowerCase().contains(constraint.toString())){
		                		FilteredArrayNames.add(ing);
		                	}
		                }
		            }

		            // Sorting on upper-cased names keeps matches in the letter order that
		            // getHeaderId groups them by.
		            Collections.sort(FilteredArrayNames, new Comparator<Ingredient>() {
		            	@Override
		            	public int compare(Ingredient e1, Ingredient e2) {
		            		return e1.getName().toUpperCase().compareTo(e2.getName().toUpperCase());
		            	}
		            });
		            results.count = FilteredArrayNames.size();
		            results.values = FilteredArrayNames;
		        } else {
		        	results.count = databk.size();
		            results.values = databk;
		        }
		        return results;
		    }
		  };
		  return filter;

	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getHeaderView(int position, View v, ViewGroup parent) {
		if(v == null) {
			v = inflater.inflate(R.layout.section_header, parent, false);
		}
		
		// An empty name gets '?' as its title; any other name shows the character from
		// getHeaderId.
		if(!getIngredient(position).getName().equals("")) {
			((TextView)v.findViewById(R.id.sectionTitle)).setText(String.valueOf((char) getHeaderId(position)));
		} else {
			((TextView)v.findViewById(R.id.sectionTitle)).setText("?");
		}		
		
		return v;
	}
	
	@Override
	public long getHeaderId(int position) {
		// Rows with the same id share one header. The id is the upper-cased first character, '#'
		// when Utils.isNumeric accepts that character, or '?' for an empty name; for example 'gin'
		// → 'G' and '7 Up' → '#'.
		if(getIngredient(position).getName().length()>0){
			String firstChar = getIngredient(position).getName().subSequence(0, 1).toString();
			if(!Utils.isNumeric(firstChar)) {
				return getIngredient(position).getName().toUpperCase().subSequence(0, 1).charAt(0);
			} else {
				return '#';
			}
		} else {
			return "?".charAt(0);
		}
	}
}

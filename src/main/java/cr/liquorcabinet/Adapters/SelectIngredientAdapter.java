/*
 * Feeds a searchable, flat expandable list of ingredients with sticky alphabetic headers. Two
 * fields work together: databk keeps the complete list and data holds what is shown, and after
 * construction or updateDataset both point at the same list. The Filter from getFilter builds a
 * sorted subset of databk from the search text. When published, that subset replaces data, the
 * parent CustomFragment rebuilds its alphabetic index from it, and the list refreshes. Rows show
 * only the ingredient name, with the check and expand icons hidden.
 */
package cr.liquorcabinet.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import cr.liquorcabinet.Fragments.CustomFragment;
import cr.liquorcabinet.Models.Ingredient;
import cr.liquorcabinet.R;
import cr.liquorcabinet.utils.UIUtils;
import cr.liquorcabinet.utils.Utils;
import cr.liquorcabinet.utils.stickyHeader.StickyListHeadersAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class SelectIngredientAdapter extends BaseExpandableListAdapter implements StickyListHeadersAdapter, Filterable  {

	/**
	 * Returns the list currently shown, which after a search is the filtered subset instead of the
	 * full list.
	 */
	public LinkedList<Ingredient> getData() {
		return data;
	}

	Context context;
	LinkedList<Ingredient> data;
	/**
	 * Full unfiltered list that every search scans, so changing the search text can bring back
	 * entries an earlier search dropped.
	 */
	LinkedList<Ingredient> databk;
	private LayoutInflater inflater=null;	
	private CustomFragment parentFragment;

	public SelectIngredientAdapter(Context context, LinkedList<Ingredient> data, CustomFragment parent) {
		this.context=context;			
		this.data = data;		
		this.databk = data;
		this.parentFragment = parent;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}
	
	public void updateDataset(LinkedList<Ingredient> data){
		// Resetting both fields drops any active search result.
		this.data = data;
		this.databk = data;
		notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		// A new Filter is made on each call. Android runs performFiltering on a worker thread and
		// publishResults on the UI thread.
		Filter filter = new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				data = (LinkedList<Ingredient>) results.values;
				// Rebuilding the index from the filtered list keeps the parent fragment's letters
				// in line with the rows now shown.
				parentFragment.updateAlphabeticIndex(data);
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// An empty search returns databk itself, in its existing order and unsorted.
				if(!constraint.toString().equals("")){
					LinkedList<Ingredient> FilteredArrayNames = new LinkedList<Ingredient>();
					constraint = constraint.toString().toLowerCase();
					for (Ingredient ingredient : databk) {
						String dataNames = ingredient.getName();
						// Case-insensitive substring match: for "Rum" the constraint becomes
						// "rum", so "Dark rum" matches and "Gin" does not.
						if (dataNames.toLowerCase().contains(constraint.toString()))  {
							FilteredArrayNames.add(ingredient);
						}
					}    

					// Matches are ordered by uppercased name, so "dark rum" sorts before "White
					// Rum" whatever their case.
					Collections.sort(FilteredArrayNames, new Comparator<Ingredient>() {

						@Override
						public int compare(Ingredient e1, Ingredient e2) {							
							return e1.getName().toUpperCase().compareTo(e2.getName().toUpperCase());
						}
					});

					results.count = FilteredArrayNames.size();
					results.values = FilteredArrayNames;
				}else{
					results.count = databk.size();
					results.values = databk;
				}
				return results;
			}
		};

		return filter;
	}

	public Ingredient getIngredient(int position) {
		return data.get(position);
	}
	
	public Ingredient getSubIngredient(int groupPosition, int childPosition) {
		return data.get(groupPosition).getSubIngredients().get(childPosition);
	}	
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).getSubIngredients().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View ListView, ViewGroup parent) {
		return ListView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getIngredient(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View ListView, ViewGroup parent) {
		if (ListView == null) {
			ListView = inflater.inflate(R.layout.row_ingredients, parent, false);
		}
		
		final Ingredient ingredient = getIngredient(groupPosition);		
		TextView text = (TextView) ListView.findViewById(R.id.ingredientName);
		final ImageView check = (ImageView)ListView.findViewById(R.id.checkInStock);
		ImageView expand = (ImageView)ListView.findViewById(R.id.expand_reduce);
		// Both icons are hidden on every bind, so a recycled row never shows them.
		expand.setVisibility(View.INVISIBLE);
		check.setVisibility(View.INVISIBLE);
		

		text.setText(ingredient.getName());
		UIUtils.setFontTabitha(context, text);
		
		
		
		return ListView;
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
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.section_header, parent, false);
		}

		((TextView) convertView.findViewById(R.id.sectionTitle)).setText(String.valueOf((char) getHeaderId(position)));

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Same key as the other ingredient list: '#' (35) for a first character Utils.isNumeric
		// accepts, otherwise the uppercased first character, e.g. "vodka" gives 'V' (86).
		return Utils.isNumeric(getIngredient(position).getName().subSequence(0, 1).toString()) ? "#".charAt(0) :
			getIngredient(position).getName().toUpperCase().subSequence(0, 1).charAt(0);
	}
	
	
}

/*
 * Backs a two-level ingredient picker in which top-level ingredients are groups and their
 * sub-ingredients are children, with every group row also placed under a sticky header keyed by
 * its first character. Tapping any row writes the ingredient's name into the shared
 * selectedIngredient TextView, stores the Ingredient as its tag under R.string.ingredient_key, and
 * dismisses the owning fragment. getFilter replaces data with a flat, name-sorted list of matches
 * drawn from databk, in which matching sub-ingredients appear as top-level entries. An empty query
 * puts databk itself back. getGroupView compares data and databk by reference to tell whether a
 * filter is in effect.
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

import cr.liquorcabinet.Fragments.SelectIngredientFragment;
import cr.liquorcabinet.Models.Ingredient;
import cr.liquorcabinet.R;
import cr.liquorcabinet.utils.UIUtils;
import cr.liquorcabinet.utils.Utils;
import cr.liquorcabinet.utils.stickyHeader.StickyListHeadersAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class SelectIngredientDetailsViewAdapter extends  BaseExpandableListAdapter implements StickyListHeadersAdapter, Filterable {
	
	/**
	 * The list currently shown; after filtering it points at a new flat list of matches.
	 */
	LinkedList<Ingredient> data;
	/**
	 * The unfiltered source list and the only list filtering reads from; it is the same object as
	 * data until a non-empty filter is published.
	 */
	LinkedList<Ingredient> databk;
	private TextView selectedIngredient;
	private SelectIngredientFragment parentFragment;
	Context context;

	// the LayoutInflator
	private LayoutInflater inflater = null;
		
	/**
	 * Views can only be inflated when c is non-null, because the inflater stays null otherwise.
	 */
	public SelectIngredientDetailsViewAdapter(Context c, LinkedList<Ingredient> _data, TextView _selectedIngredient, SelectIngredientFragment sif)
	{
		context = c;
		data = _data;
		databk = _data;
		selectedIngredient = _selectedIngredient;
		parentFragment = sif;
		// The inflater is only set when a context is given.
		if (context!=null)
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Resets both references to the new list, so any active filter result is dropped rather than
	 * reapplied.
	 */
	public void updateDataset(LinkedList<Ingredient> _data)
	{
		data = _data;
		databk = _data;
		notifyDataSetChanged();
	}

	public Ingredient getIngredient(int pos)
	{
		return data.get(pos);
	}
	
	public Ingredient getSubIngredient(int groupPosition, int childPosition)
	{
		return data.get(groupPosition).getSubIngredients().get(childPosition);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return data.get(groupPosition).getSubIngredients().get(childPosition);
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View rowView, ViewGroup parent) {
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.row_ingredient_sub, parent,false);
		}
		
		final Ingredient ingredient = getSubIngredient(groupPosition,childPosition);
		
		TextView text = (TextView)rowView.findViewById(R.id.ingredientName);
		
		// Picks the background from the child's place in its group: a lone child gets tear_both,
		// the first gets tear_top, the last gets tear_bottom, and the rest get tear. For example,
		// three children come out as top, middle, bottom.
		if (childPosition == 0 && isLastChild)
		{
			rowView.setBackgroundResource(R.drawable.tear_both);
		}
		else if (childPosition == 0)
		{
			rowView.setBackgroundResource(R.drawable.tear_top);
		}
		else if (isLastChild)
		{
			rowView.setBackgroundResource(R.drawable.tear_bottom);
		}
		else
		{
			rowView.setBackgroundResource(R.drawable.tear);
		}

		ImageView inStock = (ImageView)rowView.findViewById(R.id.checkInStock);
		// The in-stock marker shared by this row layout is never shown in the picker.
		inStock.setVisibility(View.GONE);

		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both the visible text and the tag are set before dismissing, so a reader of
				// selectedIngredient can get the full Ingredient from the tag.
				selectedIngredient.setText(ingredient.getName());
				selectedIngredient.setTag(R.string.ingredient_key, ingredient);

				parentFragment.dismiss();
			}
		});

		text.setText(ingredient.getName());
		UIUtils.setFontTabitha(context,text);
				
		return rowView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getIngredient(groupPosition).getSubIngredients().size();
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
	public View getGroupView(final int groupPosition, final boolean isExpanded, View rowView,	final ViewGroup parent) {
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.row_ingredients, parent,false);
		}	
		
		final Ingredient ingredient = getIngredient(groupPosition);
		
		TextView text = (TextView)rowView.findViewById(R.id.ingredientName);
		final ImageView expand = (ImageView)rowView.findViewById(R.id.expand_reduce);
		
		ImageView inStock = (ImageView)rowView.findViewById(R.id.checkInStock);
		inStock.setVisibility(View.GONE);
		
		// The expand control only appears while unfiltered; during a filter every row shows
		// without it.
		if (data == databk)
		{
			// Hidden only for a non-null, empty sub-ingredient list; any other case shows reduce
			// or expand to match isExpanded.
			if (ingredient.getSubIngredients()!=null && ingredient.getSubIngredients().size() ==0)
			{
				expand.setVisibility(View.INVISIBLE);
			}
			else
			{
				expand.setVisibility(View.VISIBLE);
				if (isExpanded)
					expand.setImageResource(R.drawable.reduce);
				else
					expand.setImageResource(R.drawable.expand);
			}
		}
		else
			expand.setVisibility(View.INVISIBLE);
		text.setText(ingredient.getName());
		
		UIUtils.setFontTabitha(context,text);

		expand.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isExpanded is the value captured when the row was bound, so the click toggles
				// relative to that state; parent must be an ExpandableListView for the cast to
				// work.
				if (isExpanded)
				{
					expand.setImageResource(R.drawable.expand);
					((ExpandableListView)parent).collapseGroup(groupPosition);
				}
				else
				{
					expand.setImageResource(R.drawable.reduce);
					((ExpandableListView)parent).expandGroup(groupPosition,true);
				}
			}
		});
		
		rowView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedIngredient.setText(ingredient.getName());
				selectedIngredient.setTag(R.string.ingredient_key, ingredient);

				parentFragment.dismiss();
				
			}
		}); 
		
		return rowView;
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				
				// The new list is also passed to the fragment so it can rebuild its alphabetic
				// index before the list redraws.
				data = (LinkedList<Ingredient>) results.values;
				parentFragment.updateAlphabeticIndex(data);
				notifyDataSetChanged();
			}
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				
				FilterResults results = new FilterResults();
				
				// constraint must be non-null, since toString is called on it; an empty query
				// returns databk itself, which makes data == databk again.
				if (!constraint.toString().equals(""))
				{
					LinkedList<Ingredient> FilteredArrayNames = new LinkedList<Ingredient>();
					
					constraint = constraint.toString().toLowerCase();
					for (Ingredient ingredient : databk) 
					{
				        String dataNames = ingredient.getName();
				        if (dataNames.toLowerCase().contains(constraint.toString()))  
				        {
				        	FilteredArrayNames.add(ingredient);
				        }
				        
				        // Sub-ingredients are matched independently of their parent, so a parent
				        // and one of its children can both be added; getSubIngredients must not be
				        // null here.
				        for (Ingredient ing :  ingredient.getSubIngredients()) 
						{
					        if (ing.getName().toLowerCase().contains(constraint.toString()))  
					        {
					        	FilteredArrayNames.add(ing);
					        } 
				        }
				        
				    }
					
					// The comparison upper-cases both names, making the order case-insensitive;
					// for example, "gin" sorts after "Absinthe" because "ABSINTHE" comes before
					// "GIN".
					Collections.sort(FilteredArrayNames, new Comparator<Ingredient>() {
						@Override
						public int compare(Ingredient e1, Ingredient e2) {
							return e1.getName().toUpperCase().compareTo(e2.getName().toUpperCase());
						}
					});
					
					results.count = FilteredArrayNames.size();
			        results.values = FilteredArrayNames;
				}
				else
				{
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
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.section_header, parent, false);
		
		TextView sectionTextView = (TextView)convertView.findViewById(R.id.sectionTitle);
		// The header id's character: '#' for a digit, else the upper-cased first letter. Requires a
		// non-empty name.
		sectionTextView.setText(String.valueOf((char) getHeaderId(position)));
		
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Returns the header character's code as the id, so rows sharing an initial share a
		// header. For example, "7 Up" gives '#' and "amaretto" gives 'A'.
		return Utils.isNumeric(getIngredient(position).getName().subSequence(0, 1).toString()) ? 
				"#".charAt(0) : 
					getIngredient(position).getName().toUpperCase().subSequence(0, 1).charAt(0);
	}


}

/*
 * Feeds an expandable list of ingredients in which each ingredient is a childless group, and lets
 * the user pick one of them. getGroupView fills a recycled or newly inflated row. It shows the
 * row's check mark only when the ingredient is the exact object stored as a tag on the caller's
 * selectedType view. It also installs a click handler that moves the check and writes the picked
 * name and object into that view. The selectedCheck field links successive clicks by holding the
 * check view shown last. getHeaderId and getHeaderView group rows under a one-character sticky
 * header taken from each name.
 */
package cr.liquorcabinet.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cr.liquorcabinet.Models.Ingredient;
import cr.liquorcabinet.R;
import cr.liquorcabinet.utils.UIUtils;
import cr.liquorcabinet.utils.Utils;
import cr.liquorcabinet.utils.stickyHeader.StickyListHeadersAdapter;

import java.util.LinkedList;

public class IngredientsTypesAdapter extends BaseExpandableListAdapter implements StickyListHeadersAdapter {
	Context context;
	LinkedList<Ingredient> data;
	/**
	 * One per adapter, from its own context, so no adapter keeps an older activity alive.
	 */
	private LayoutInflater inflater=null;
	/**
	 * Check view of the row picked last, so a click can hide the previous pick's check before
	 * showing its own.
	 */
	private ImageView selectedCheck;
	/**
	 * Caller's view that both displays the picked name and carries the picked Ingredient as a tag
	 * under R.string.ingredient_key.
	 */
	private TextView selectedType;

	public IngredientsTypesAdapter(Context context, LinkedList<Ingredient> data, TextView selectedType) {
		this.context=context;			
		this.data = data;
		this.selectedType = selectedType;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void updateDataset(LinkedList<Ingredient> data){
		this.data = data;
		notifyDataSetChanged();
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
		// Every group reports zero children, so each ingredient is a flat row with nothing to
		// expand, which matches hiding the expand icon in getGroupView.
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
		// The check shows on the row of the ingredient picked into selectedType, and selectedCheck
		// remembers that one view so the next click can hide it.
		expand.setVisibility(View.INVISIBLE);
		// This is a reference comparison, so the tag must hold the same Ingredient instance as
		// data. An equal but separately built object leaves the check hidden.
		if (ingredient == selectedType.getTag(R.string.ingredient_key)) {
			check.setVisibility(View.VISIBLE);
			selectedCheck = check;
		} else {
			check.setVisibility(View.INVISIBLE);
		}
		

		text.setText(ingredient.getName());
		UIUtils.setFontTabitha(context, text);
		UIUtils.setFontTabitha(context, selectedType);
		
		ListView.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// Stays null until a row has been drawn as picked or clicked once.
				if(selectedCheck != null) {
					selectedCheck.setVisibility(View.INVISIBLE);
				}
				check.setVisibility(View.VISIBLE);
				selectedCheck = check;
				// Name and tag are written together, so the shown text and the stored object agree
				// on the next getGroupView pass.
				selectedType.setText(ingredient.getName());
				selectedType.setTag(R.string.ingredient_key,ingredient );
			}
		});
		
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
		// The header key is a char widened to long. A first character that Utils.isNumeric accepts
		// gives '#' (35), and any other gives its uppercased first character, so "gin" and "Gin"
		// both give 'G' (71) and share a header. getHeaderView casts the key back to char for the
		// title.
		return Utils.isNumeric(getIngredient(position).getName().subSequence(0, 1).toString()) ? "#".charAt(0) :
			getIngredient(position).getName().toUpperCase().subSequence(0, 1).charAt(0);
	}
}

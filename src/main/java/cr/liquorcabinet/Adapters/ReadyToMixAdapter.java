/*
 * Feeds an expandable list of recipes as flat, childless groups. Each row shows the recipe name
 * and its ingredient text, with the loading image hidden. Sticky headers group rows by the first
 * character of the name; getHeaderId computes the key and getHeaderView renders it. updateDataset
 * swaps in a whole new list and refreshes the view.
 */
package cr.liquorcabinet.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cr.liquorcabinet.Models.Recipe;
import cr.liquorcabinet.R;
import cr.liquorcabinet.utils.UIUtils;
import cr.liquorcabinet.utils.Utils;
import cr.liquorcabinet.utils.stickyHeader.StickyListHeadersAdapter;

import java.util.LinkedList;

public class ReadyToMixAdapter extends BaseExpandableListAdapter implements StickyListHeadersAdapter {
	Context context;
	LinkedList<Recipe> data;
	private LayoutInflater inflater=null;
	
	public ReadyToMixAdapter(Context context, LinkedList<Recipe> data) {
		this.context=context;			
		this.data = data;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void updateDataset(LinkedList<Recipe> data){
		this.data = data;
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the field itself, so changes made through it show on the next refresh.
	 */
	public LinkedList<Recipe> getData() {
		return data;
	}

	public Recipe getRecipe(int position) {
		return data.get(position);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View ListView, ViewGroup parent) {
		return null;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group reports zero children, so rows never expand and the child methods' return
		// values do not shape the list.
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getRecipe(groupPosition);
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
			ListView = inflater.inflate(R.layout.row_readytomix, parent, false);
		}
		
		Recipe recipe = getRecipe(groupPosition);		
		ImageView loadingAnim  = (ImageView) ListView.findViewById(R.id.ivLoadAnim);		
		// Hidden on every bind, so a recycled row never keeps the loading image visible.
		loadingAnim.setVisibility(View.GONE);
		TextView text = (TextView) ListView.findViewById(R.id.tv_recipe_name);		
		text.setText(recipe.getName());
		UIUtils.setFontTabitha(context, text);
		
		TextView tvIngredients = (TextView) ListView.findViewById(R.id.tvIngredients);		
		tvIngredients.setText(recipe.getIngredientsString());
		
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

		// Checks for an empty name before calling getHeaderId, mirroring that method's '?'
		// fallback.
		if(getRecipe(position).getName().length() >0){
			((TextView) convertView.findViewById(R.id.sectionTitle)).setText(String.valueOf((char) getHeaderId(position)));			
			}
			else{
			((TextView) convertView.findViewById(R.id.sectionTitle)).setText("?");				
			}

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Three-way key: an empty name gives '?' (63), a first character Utils.isNumeric accepts
		// gives '#' (35), and otherwise the uppercased first character is used, e.g. "mojito"
		// gives 'M' (77). Rows with equal keys are grouped under one header.
		return getRecipe(position).getName().length() >0 ?
		Utils.isNumeric(getRecipe(position).getName().subSequence(0, 1).toString()) ? "#".charAt(0) :
		getRecipe(position).getName().toUpperCase().subSequence(0, 1).charAt(0) : "?".charAt(0);
	}
}

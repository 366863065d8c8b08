/*
 * Shows the restock list as group rows under sticky letter headers. Tapping a row toggles the
 * ingredient's scratched-off flag, draws or hides a line across it, and saves the change through
 * DrinksDBHelper. updateDataset swaps the shown list and redraws.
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

import cr.liquorcabinet.DB.DrinksDBHelper;
import cr.liquorcabinet.Fragments.CustomFragment;
import cr.liquorcabinet.Models.Ingredient;
import cr.liquorcabinet.R;
import cr.liquorcabinet.utils.UIUtils;
import cr.liquorcabinet.utils.Utils;
import cr.liquorcabinet.utils.stickyHeader.StickyListHeadersAdapter;

import java.util.LinkedList;
import java.util.Random;

public class IngredientsRestockAdapter extends BaseExpandableListAdapter implements StickyListHeadersAdapter, Filterable  {

	Context context;
	LinkedList<Ingredient> data;
	/**
	 * Set alongside data in the constructor and in updateDataset.
	 */
	LinkedList<Ingredient> databk;
	
	/**
	 * One per adapter, from its own context, so no adapter keeps an older activity alive.
	 */
	private LayoutInflater inflater=null;
	private DrinksDBHelper drinksDBHelper;
	private CustomFragment parentFragment;
	
	public IngredientsRestockAdapter(Context context, LinkedList<Ingredient> data,
			DrinksDBHelper bdhelper, CustomFragment parentFragment) {
		this.context = context;
		this.data = data;
		this.databk = data;
		this.drinksDBHelper = bdhelper;
		this.parentFragment=parentFragment;
		// The context is used at once here, so it must be non-null.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void updateDataset(LinkedList<Ingredient> data){
		this.data = data;
		this.databk = data;
		this.notifyDataSetChanged();
	}
		


	public Ingredient getIngredient(int position){
		return this.data.get(position);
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
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View v, final ViewGroup parent) {
		
		
		return v;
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
		return this.data.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View v,
			ViewGroup parent) {
		if(v == null) {
			v = inflater.inflate(R.layout.row_restock, parent, false);
		}
		TextView text;
		final ImageView scrashedOff;
		final Ingredient ingredient = this.getIngredient(groupPosition);
		text=(TextView)v.findViewById(R.id.ingredientName);
		scrashedOff=(ImageView)v.findViewById(R.id.scrashedOff);
		
		// A zero flag hides the line. Any other value draws one, picked anew at each bind, so a
		// reused or rescrolled row can show a different line than before.
		if(ingredient.getScrashedOffShoppingCart()==0)
			scrashedOff.setVisibility(View.INVISIBLE);
		else{
			setRamdomLine(scrashedOff);
			scrashedOff.setVisibility(View.VISIBLE);
		}

		text.setText(ingredient.getName());
		
		UIUtils.setFontTabitha(context,text);
		
		// The tap flips the flag between 0 and 1, picks a fresh line when scratching, and saves
		// the ingredient at once.
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(ingredient.getScrashedOffShoppingCart()==0){
					setRamdomLine(scrashedOff);
					scrashedOff.setVisibility(View.VISIBLE);
					ingredient.setScrashedOffShoppingCart(1);
					
				} else {
					scrashedOff.setVisibility(View.INVISIBLE);
					ingredient.setScrashedOffShoppingCart(0);
				}			
				
				drinksDBHelper.save(ingredient);
			}
		});
		
		return v;
	}
	
	/**
	 * Sets one of five line images on the view, chosen at random.
	 */
	private void setRamdomLine(ImageView iv){
		// generate a number between 1 and 5
		int min = 1;
	    // nextInt(5) gives 0–4 and adding 1 maps it to 1–5, so line1 to line5 are equally likely
	    // and the default branch is not reached.
	    int rn = (new Random()).nextInt(5) + min;
	    
	    switch (rn){
		case 1:
			iv.setImageResource(R.drawable.line1);
			break;
		case 2:
			iv.setImageResource(R.drawable.line2);
			break;
		case 3:
			iv.setImageResource(R.drawable.line3);
			break;
		case 4:
			iv.setImageResource(R.drawable.line4);
			break;
		case 5:
			iv.setImageResource(R.drawable.line5);
			break;
		default:
			break;
		}
	}

	@Override
	public Filter getFilter() {
		return null;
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
		
		((TextView)v.findViewById(R.id.sectionTitle)).setText(String.valueOf((char) getHeaderId(position)));
		
		return v;
	}
	
	/**
	 * The header id is the upper-cased first character of the name, or '#' when Utils.isNumeric
	 * accepts that character; for example 'vodka' → 'V' and '151 rum' → '#'. Rows with equal ids
	 * share a header, and getHeaderView shows the id as a character.
	 */
	@Override
	public long getHeaderId(int position) {
		String firstChar = getIngredient(position).getName().subSequence(0, 1).toString();
		if(!Utils.isNumeric(firstChar)) {
			return getIngredient(position).getName().toUpperCase().subSequence(0, 1).charAt(0);
		} else {
			return '#';
		}
	}
}

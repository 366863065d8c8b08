/*
 * Lets the user put ingredients into the shopping cart from an expandable list of groups and
 * sub-ingredients under sticky letter headers. A tap on a row sets its cart flag and clears its
 * in-cabinet flag, keeping the old in-cabinet value in a static weak map. A second tap clears the
 * cart flag and restores that value. Each change is saved through DrinksDBHelper at once. Group
 * rows also show a faded check when Utils.checkRestockIngredient accepts their sub-ingredients.
 */
package cr.liquorcabinet.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cr.liquorcabinet.DB.DrinksDBHelper;
import cr.liquorcabinet.Models.Ingredient;
import cr.liquorcabinet.R;
import cr.liquorcabinet.utils.UIUtils;
import cr.liquorcabinet.utils.Utils;
import cr.liquorcabinet.utils.stickyHeader.StickyListHeadersAdapter;

import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;

public class IngredientsSelectRestockAdapter extends BaseExpandableListAdapter implements StickyListHeadersAdapter {

	Context context;
	/**
	 * The only list held; updateDataset replaces it.
	 */
	LinkedList<Ingredient> data;
	
	/**
	 * One per adapter, from its own context, so no adapter keeps an older activity alive.
	 */
	private LayoutInflater inflater=null;
	/**
	 * An entry lives from the tap that adds an item to the cart until the tap that removes it.
	 */
	private DrinksDBHelper drinksDBHelper;
	/**
	 * The in-cabinet flag each ingredient had when a row put it in the cart. Shared by the
	 * adapters of all tabs, as they share the Ingredient objects; weak, so it holds none of them.
	 */
	private static final Map<Ingredient, Integer> inCabinetBeforeCart = new WeakHashMap<>();
	
	public IngredientsSelectRestockAdapter(Context context, LinkedList<Ingredient> data,
			DrinksDBHelper bdhelper) {
		this.context = context;
		this.data = data;
		this.drinksDBHelper = bdhelper;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void updateDataset(LinkedList<Ingredient> data){
		this.data = data;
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
			v = inflater.inflate(R.layout.row_restock_ingredient_sub, parent, false);
		}
		final TextView text;
		final ImageView check;
		final Ingredient ingredient = this.getSubIngredient(groupPosition, childPosition);
		text=(TextView)v.findViewById(R.id.ingredientName);
		check=(ImageView)v.findViewById(R.id.checkInStock);
		// Background follows the child's place: tear_both when alone, tear_top when first,
		// tear_bottom when last, and tear in between.
		if (childPosition == 0 && isLastChild)
			v.setBackgroundResource(R.drawable.tear_both);
		else if (childPosition == 0)
			v.setBackgroundResource(R.drawable.tear_top);
		else if (isLastChild)
			v.setBackgroundResource(R.drawable.tear_bottom);
		else
			v.setBackgroundResource(R.drawable.tear);
		
		// Here the check shows the cart flag, not the in-cabinet flag.
		if(ingredient.getShoppingCart()==0)
			check.setVisibility(View.INVISIBLE);
		else
			check.setVisibility(View.VISIBLE);			
		text.setText(ingredient.getName());
		
		UIUtils.setFontTabitha(context,text);
		
		// In-cabinet flag at bind time. Adding to the cart clears it; removing from the cart
		// restores the flag it had when it was added, or else this value.
		final int isInCabinet = ingredient.getIsInCabinet();
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(ingredient.getShoppingCart()==0){
					check.setVisibility(View.VISIBLE);
					ingredient.setShoppingCart(1);
					// The old flag is stored before it is cleared; if the two steps were swapped,
					// the map would always hold 0.
					inCabinetBeforeCart.put(ingredient, ingredient.getIsInCabinet());
					ingredient.setIsInCabinet(0);
				} else {
					check.setVisibility(View.INVISIBLE);
					ingredient.setShoppingCart(0);
					// The entry is removed rather than read, so the next add records a fresh
					// value. With no entry, as when the cart flag was already set at bind time,
					// the bind-time value is used. For example, starting in the cabinet (1): one
					// tap gives cart 1, cabinet 0, map 1; a second tap gives cart 0, cabinet 1.
					Integer before = inCabinetBeforeCart.remove(ingredient);
					ingredient.setIsInCabinet(before != null ? before : isInCabinet);
				}			
				drinksDBHelper.save(ingredient);
			}
		});
		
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
	public View getGroupView(
			final int groupPosition, final boolean isExpanded, View v,
			final ViewGroup parent) {
		if(v == null) {
			v = inflater.inflate(R.layout.row_restock_ingredient, parent, false);
		}
		TextView text;
		final ImageView check;
		final ImageView expand;
		final Ingredient ingredient = this.getIngredient(groupPosition);
		text=(TextView)v.findViewById(R.id.ingredientName);
		check=(ImageView)v.findViewById(R.id.checkInStock);
		expand = (ImageView) v.findViewById(R.id.expand_reduce);
		
		// Out of the cart, a faded check (alpha 0.4) shows when Utils.checkRestockIngredient
		// accepts the sub-ingredients, otherwise none; in the cart, a full check shows. Alpha is
		// set in both visible cases since row views are reused.
		if(ingredient.getShoppingCart()==0){
			if(Utils.checkRestockIngredient(ingredient.getSubIngredients())){
				check.setVisibility(View.VISIBLE);
				check.setAlpha(0.4f);
			}else{
				check.setVisibility(View.INVISIBLE);
			}
		}else{
			check.setVisibility(View.VISIBLE);
			check.setAlpha(1f);
		}
	
		// Only an empty, non-null sub-ingredient list hides the arrow.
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
		
		
		text.setText(ingredient.getName());
		
		UIUtils.setFontTabitha(context,text);
		
		// Same fallback as in child rows when the map holds no entry for this ingredient.
		final int isInCabinet = ingredient.getIsInCabinet();
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(ingredient.getShoppingCart()==0){
					check.setVisibility(View.VISIBLE);
					check.setAlpha(1f);
					ingredient.setShoppingCart(1);
					inCabinetBeforeCart.put(ingredient, ingredient.getIsInCabinet());
					ingredient.setIsInCabinet(0);
				} else {
					check.setVisibility(View.INVISIBLE);
					ingredient.setShoppingCart(0);
					Integer before = inCabinetBeforeCart.remove(ingredient);
					ingredient.setIsInCabinet(before != null ? before : isInCabinet);
					// After leaving the cart, the group may still get the faded check from its
					// sub-ingredients.
					if(Utils.checkRestockIngredient(ingredient.getSubIngredients())){
						check.setVisibility(View.VISIBLE);
						check.setAlpha(0.4f);
					}else{
						check.setVisibility(View.INVISIBLE);
					}
				}			
				drinksDBHelper.save(ingredient);
			}
		});
		
		expand.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {				
				// isExpanded is the bind-time state; a collapse also refreshes the faded check for
				// a group that is not in the cart.
				if(isExpanded){
					expand.setImageResource(R.drawable.expand);
					((ExpandableListView) parent).collapseGroup(groupPosition);
					if(ingredient.getShoppingCart()==0){
						if(Utils.checkRestockIngredient(ingredient.getSubIngredients())){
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
	
	@Override
	public long getHeaderId(int position) {
		// The header id is the upper-cased first character, or '#' when Utils.isNumeric accepts
		// it; for example 'tonic' → 'T'.
		String firstChar = getIngredient(position).getName().subSequence(0, 1).toString();
		if(!Utils.isNumeric(firstChar)) {
			return getIngredient(position).getName().toUpperCase().subSequence(0, 1).charAt(0);
		} else {
			return '#';
		}
	}
}

/*
 * Lists every category in data and lets the user toggle which of them belong to recipeCategories,
 * a list shared with the caller and edited in place. getView marks a row when
 * checkCategoryContains finds a category with the same id. The row's click handler then adds or
 * removes that category based on whether the check is currently visible. Matching is by getId, so
 * a different object with the same id counts as the same category.
 */
package cr.liquorcabinet.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cr.liquorcabinet.Models.Categoria;
import cr.liquorcabinet.R;
import cr.liquorcabinet.utils.UIUtils;

import java.util.LinkedList;

public class SelectCategoriesAdapter extends BaseAdapter {
	Context context;
	LinkedList<Categoria> data;
	private LayoutInflater inflater=null;	
	/**
	 * The caller's list, edited directly by clicks; no copy is taken.
	 */
	LinkedList<Categoria> recipeCategories;

	public SelectCategoriesAdapter(Context context, LinkedList<Categoria> data, LinkedList<Categoria> categories){
		this.context=context;
		this.data=data;
		this.recipeCategories = categories;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {		
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.drinks_row, parent, false);			
		}			
		final Categoria categoria = data.get(position);	


		final ImageView ivcheck = (ImageView)convertView.findViewById(R.id.ivcheck);		
		// Re-evaluated on every bind, so a recycled row reflects the membership of its current
		// category.
		if(checkCategoryContains(categoria)){
			ivcheck.setVisibility(View.VISIBLE);
		}else{
			ivcheck.setVisibility(View.INVISIBLE);
		}

		final TextView tvName = (TextView) convertView.findViewById(R.id.drinksTVId);
		UIUtils.setFontTabitha(context, tvName);
		
		final ImageView loadingAnim  = (ImageView) convertView.findViewById(R.id.ivLoadAnim);
		loadingAnim.setVisibility(View.GONE);

	

		tvName.setText(categoria.getName());

		convertView.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// The check's current visibility, not a fresh membership lookup, decides whether
				// this click removes or adds.
				if(ivcheck.getVisibility() == View.VISIBLE){
					removeCategory(categoria);
					ivcheck.setVisibility(View.INVISIBLE);
				}else{
					recipeCategories.add(categoria);
					ivcheck.setVisibility(View.VISIBLE);
				}
				
			}
		});		

		return convertView;
	}

	private boolean checkCategoryContains(Categoria cat){
		boolean result = false;
		for(Categoria category : recipeCategories){
			if(category.getId() == cat.getId()){
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Scans the whole list without stopping and removes the last entry with a matching id, so a
	 * click removes only one entry even if that id appears more than once.
	 */
	private void removeCategory(Categoria cat){
		Categoria catToRemove = null;
		for(Categoria category : recipeCategories){
			if(category.getId() == cat.getId()){
				catToRemove = category;				
			}
		}
		if(catToRemove != null){
			recipeCategories.remove(catToRemove);			
		}
	}
}

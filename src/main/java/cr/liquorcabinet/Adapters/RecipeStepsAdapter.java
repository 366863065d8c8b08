/*
 * Shows a recipe's steps as rows, each with a title, an amount and a tappable check box, and in
 * edit mode adds a trailing add-step row. setEditMode appends or removes one sentinel RecipeStep
 * titled addTitleKey. getView recognises the sentinel by that title and inflates a different
 * layout, whose click calls showAddNewStep on the owning DrinkDetailFragment. The anim flag is
 * raised by setEditMode and cleared once the last position is drawn, so the slide-in animations
 * play during one pass only. Every getView inflates a fresh row instead of reusing convertView, so
 * the check box state lasts only until that row is redrawn.
 */
package cr.liquorcabinet.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cr.liquorcabinet.Fragments.DrinkDetailFragment;
import cr.liquorcabinet.Models.RecipeStep;
import cr.liquorcabinet.R;
import cr.liquorcabinet.utils.UIUtils;

import java.util.LinkedList;

public class RecipeStepsAdapter extends ArrayAdapter<RecipeStep> {

	Context context;
	LinkedList<RecipeStep> data;
	private LayoutInflater inflater = null;
	/**
	 * Sentinel for the add-step row, built once so that add and remove in setEditMode act on the
	 * same object.
	 */
	private RecipeStep rs;
	/**
	 * Any step whose title equals this string is drawn as the add-step row instead of as a normal
	 * step.
	 */
	private final String addTitleKey = "addStep47302115";
	DrinkDetailFragment drinkDetailFragment;
	private boolean editMode = false;
	/**
	 * True from a setEditMode call until getView draws the last position.
	 */
	private boolean anim = false;

	public RecipeStepsAdapter(Activity mainActivity,LinkedList<RecipeStep> data, DrinkDetailFragment df) {
		super(mainActivity, R.layout.row_checkable, data);

		context = mainActivity;
		this.data = data;
		drinkDetailFragment = df;
		rs=new RecipeStep();
		rs.setTitle(addTitleKey);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}

	public void setEditMode(boolean value){
		editMode = value;
		anim = true;
		if(editMode){
			// Mutates the list given to the constructor or to updateData, so the caller's list
			// holds the sentinel while edit mode is on.
			data.add(rs);
		}else{
			data.remove(rs);
		}
		notifyDataSetChanged();
	}

	public void updateData(LinkedList<RecipeStep> data){
		this.data = data;		
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Counts come from this.data, which updateData can repoint, not from the list handed to
		// the ArrayAdapter constructor.
		return data.size();
	}


	@Override
	public RecipeStep getItem(int position) {
		return data.get(position);
	}


	@Override
	public long getItemId(int position) {
		return 0;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final RecipeStep recipeStep = data.get(position);
		View rowView;
		if(!recipeStep.getTitle().equals(addTitleKey)){

			rowView = inflater.inflate(R.layout.row_checkable, parent, false);

			TextView tvTitle  = (TextView)rowView.findViewById(R.id.text);
			tvTitle.setText(recipeStep.getTitle());
			TextView tvAmount  = (TextView)rowView.findViewById(R.id.tvAmount);
			tvAmount.setText(recipeStep.getAmount());


			final ImageView checkBox  = (ImageView)rowView.findViewById(R.id.checkbox);
			// Check state lives in the view tag as a Boolean and starts unchecked on each inflate;
			// it is not stored on the RecipeStep.
			checkBox.setTag(false);

			checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!(Boolean) checkBox.getTag()){
						checkBox.setImageResource(R.drawable.checkbox);
						checkBox.setTag(true);
					}else{
						checkBox.setImageResource(R.drawable.checkbox_unselected);
						checkBox.setTag(false);
					}

				}
			});


			UIUtils.setFontTabitha(context, tvTitle);
			UIUtils.setFontTabitha(context, tvAmount);

			// A step with a null or empty amount gets a gray title. API 23 and later pass the
			// theme to getColor, and earlier versions use the one-argument form.
			if(recipeStep.getAmount() ==null || recipeStep.getAmount().equals("")){
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
					tvTitle.setTextColor(context.getResources().getColor(R.color.gray_altenative, context.getTheme()));
				} else {
					tvTitle.setTextColor(context.getResources().getColor(R.color.gray_altenative));
				}
			}

			final ImageView ivRemove = (ImageView)rowView.findViewById(R.id.click_remove);
			final ImageView ivDragHandle = (ImageView)rowView.findViewById(R.id.drag_handle);
			if(!editMode){
				ivRemove.setVisibility(View.GONE);
				ivDragHandle.setVisibility(View.GONE);				
			}
			else{				
				// On the animated pass the remove and drag icons slide in; on later passes they
				// are just made visible.
				if(anim){	

					final Animation enter_start = AnimationUtils.loadAnimation(context, R.anim.enter_slide_start);
					final Animation enter_end = AnimationUtils.loadAnimation(context, R.anim.enter_slide_end);
					ivRemove.startAnimation(enter_start);
					ivDragHandle.startAnimation(enter_end);

				}else{
					ivRemove.setVisibility(View.VISIBLE);					
					ivDragHandle.setVisibility(View.VISIBLE);					
				}
			}

		}else{
			rowView = inflater.inflate(R.layout.row_add_step, parent, false);

			TextView tvTitle  = (TextView)rowView.findViewById(R.id.text);
			UIUtils.setFontTabitha(context, tvTitle);

			rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					drinkDetailFragment.showAddNewStep();	
				}
			});		

			if(anim){
				final Animation enter_end = AnimationUtils.loadAnimation(context, R.anim.enter_slide_end);
				rowView.startAnimation(enter_end);
			}
		}	

		// Drawing the last position ends the animated pass. For example, with 3 steps plus the
		// sentinel, the flag clears while drawing position 3.
		if(position == data.size()-1)		
			anim = false;

		return rowView;
	}



}

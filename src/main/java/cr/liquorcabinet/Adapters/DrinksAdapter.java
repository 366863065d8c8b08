/*
 * Shows each category as a row with its name and recipe count, and passes a tapped category to
 * DrinksFragment.categorySelected while a spinner turns on that row. The category's own loading
 * flag keeps the spinner across redraws. The public isLoading field, which this class only reads,
 * blocks taps while it is true. Each getView call inflates a new row.
 */
package cr.liquorcabinet.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cr.liquorcabinet.Fragments.DrinksFragment;
import cr.liquorcabinet.Models.Categoria;
import cr.liquorcabinet.R;
import cr.liquorcabinet.utils.UIUtils;

import java.util.LinkedList;

public class DrinksAdapter extends BaseAdapter {
    Context context;
    LinkedList<Categoria> data;
    /**
     * One per adapter, from its own context, so no adapter keeps an older activity alive.
     */
    private LayoutInflater inflater = null;
    DrinksFragment drinksFragment;
    public boolean isLoading = false;

    public DrinksAdapter(Activity mainActivity, LinkedList<Categoria> data, DrinksFragment df) {
        this.context = mainActivity;
        this.data = data;
        this.drinksFragment = df;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    /**
     * Every item reports id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Holds the row's label; a new Holder is made for each row and is not stored on the view.
     */
    public class Holder {
        TextView tv;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder = new Holder();
        // With no parent passed, the layout root's own layout parameters are not applied, and
        // convertView is never reused.
        View rowView = inflater.inflate(R.layout.drinks_row, null);

        final Categoria categoria = data.get(position);

        holder.tv = (TextView) rowView.findViewById(R.id.drinksTVId);
        UIUtils.setFontTabitha(context, holder.tv);
        // The "All" category is shown without a count, while others read like "Rum (12)".
        if(categoria.getName().equals("All")) {
            holder.tv.setText(categoria.getName());    
        } else {
            holder.tv.setText(categoria.getName() + " ("+categoria.getCount() + ")");
        }

        final ImageView ivcheck = (ImageView) rowView.findViewById(R.id.ivcheck);
        ivcheck.setVisibility(View.GONE);

        final ImageView ivLoadAnim = (ImageView) rowView.findViewById(R.id.ivLoadAnim);
        // Because each row view is new, the spinner is restarted here for a category that is still
        // marked loading.
        if(categoria.isLoading()) {
            Animation a = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
            ivLoadAnim.startAnimation(a);
        }  else {
            ivLoadAnim.setVisibility(View.GONE);
        }
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while isLoading is true. Otherwise the category is marked
                // loading before categorySelected runs, so a redraw during the load keeps the
                // spinner.
                if(isLoading ==  false) {
                    ivLoadAnim.setVisibility(View.VISIBLE);
                    categoria.setLoading(true);
                    Animation a = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
                    ivLoadAnim.startAnimation(a);
                    Categoria c = data.get(position);
                    drinksFragment.categorySelected(c);    
                }
            }
        });
        return rowView;
    }



}

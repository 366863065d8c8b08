/*
 * Lists glasses so a recipe's glass can be picked, with a check mark on the recipe's current
 * glass. A tap moves the check to the tapped row, copies that row's picture into the imgGlass view
 * passed in, and stores the glass on the recipe with setGlass. The recipe and imgGlass belong to
 * the caller, so the choice shows there without a callback.
 */
package cr.liquorcabinet.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cr.liquorcabinet.Models.Glass;
import cr.liquorcabinet.Models.Recipe;
import cr.liquorcabinet.R;
import cr.liquorcabinet.utils.UIUtils;

import java.util.LinkedList;

public class GlassListAdapter extends BaseAdapter {

    Context context;
    LinkedList<Glass> data;
    private LayoutInflater inflater = null;
    private Recipe recipe;
    /**
     * Holds the check mark of the current glass, set when its row is drawn and then by each tap,
     * so the next tap can hide it.
     */
    private ImageView selectedCheck;
    private ImageView imgGlass;

    public GlassListAdapter(Context context, LinkedList<Glass> data, Recipe recipe, ImageView imgGlass) {
        this.context = context;
        this.data = data;
        this.recipe = recipe;
        this.imgGlass = imgGlass;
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

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Rows are recycled, so the picture, the check visibility and the click listener are all set
     * again on every call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_glass, parent, false);
        }

        final Glass glass = data.get(position);

        TextView tv = (TextView) convertView.findViewById(R.id.glassName);
        final ImageView check = (ImageView) convertView.findViewById(R.id.checkInStock);
        final ImageView glassImage = (ImageView) convertView.findViewById(R.id.glassImage);

        String fileName = glass.getAssetName();
        // The glass picture comes from the app's private images folder by asset name; the generic
        // glass resource is used when the file is missing or cannot be decoded.
        String path = "/data/data/cr.liquorcabinet/images/" + fileName + ".png";
        Drawable d = Drawable.createFromPath(path);
        if (d != null) {
            glassImage.setImageDrawable(d);
        } else {
            glassImage.setImageResource(R.drawable.anyglass);
        }

        // Glasses are matched by id, not by object, so any Glass with the recipe's glass id is
        // checked, and its check becomes selectedCheck when the row is drawn.
        if (glass.getId() == this.recipe.getGlass().getId()) {
            check.setVisibility(View.VISIBLE);
            selectedCheck = check;
        } else {
            check.setVisibility(View.INVISIBLE);
        }

        tv.setText(glass.getName());
        UIUtils.setFontTabitha(context, tv);

        // A new listener is attached on each draw, capturing this row's glass and views.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous check is hidden first, so the earlier choice stops looking
                // selected.
                if (selectedCheck != null) {
                    selectedCheck.setVisibility(View.INVISIBLE);
                }
                check.setVisibility(View.VISIBLE);
                selectedCheck = check;
                // Reuses the drawable already shown in the row, so the file is not read again.
                imgGlass.setImageDrawable(glassImage.getDrawable());
                recipe.setGlass(glass);
            }
        });


        return convertView;
    }
}

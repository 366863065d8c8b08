/*
 * Shows a list of recipes as groups of an expandable list with no children, each row giving the
 * recipe name, its ingredients string and a glass picture, under sticky section headers keyed by
 * the name's first character. getHeaderId reduces each name to one character, and getHeaderView
 * turns that id back into the header text, so the two stay consistent. Rows are drawn from the
 * list held in data: updateDataset swaps that list and notifies the view, and getData returns the
 * same list object. setFavoriteMode changes which picture a row shows, affecting rows drawn after
 * the call.
 */
package cr.liquorcabinet.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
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

public class DrinkListAdapter extends BaseExpandableListAdapter implements StickyListHeadersAdapter {

    Context context;
    LinkedList<Recipe> data;
    /**
     * One per adapter, from its own context, so no adapter keeps an older activity alive.
     */
    private LayoutInflater inflater = null;

    /**
     * When true, rows show a filled star instead of the recipe's glass picture.
     */
    boolean favoriteMode = false;

    public DrinkListAdapter(Activity mainActivity, LinkedList<Recipe> data) {
        this.context = mainActivity;
        this.data = data;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setFavoriteMode(boolean f) {
        this.favoriteMode = f;
    }

    public LinkedList<Recipe> getData() {
        return data;
    }

    /**
     * Replaces the backing list rather than copying into it, then notifies so the list redraws
     * both rows and headers.
     */
    public void updateDataset(LinkedList<Recipe> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Positions from both the expandable list and the header adapter end up here, so they must lie
     * within data.size().
     */
    public Recipe getRecipe(int position) {
        return data.get(position);
    }

    /**
     * Reuses a recycled header view when one is given. The title is the character from
     * getHeaderId, so a name starting with a digit shows "#" and an empty name shows "?".
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.section_header, parent, false);
        }
        if (getRecipe(position).getName().length() > 0) {
            ((TextView) convertView.findViewById(R.id.sectionTitle)).setText(String.valueOf((char) getHeaderId(position)));
        } else {
            ((TextView) convertView.findViewById(R.id.sectionTitle)).setText("?");
        }
        return convertView;
    }

    /**
     * The id is a character code: '#' when the first character passes Utils.isNumeric, otherwise
     * the upper-cased first character, and '?' for an empty name. For example, "mojito" gives 'M'
     * (77) and "7 and 7" gives '#' (35).
     */
    @Override
    public long getHeaderId(int position) {
        return getRecipe(position).getName().length() > 0 ?
                Utils.isNumeric(getRecipe(position).getName().subSequence(0, 1).toString()) ? "#".charAt(0) : getRecipe(position).getName().toUpperCase().subSequence(0,1).charAt(0)
                : "?".charAt(0);
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    /**
     * Every recipe is a group with no children, so the child methods below return empty values.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getRecipe(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    /**
     * Every group reports id 0, alongside hasStableIds returning false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Reuses a recycled row when given, and sets the name, picture and ingredients on each call,
     * so a reused row never keeps the previous recipe's content.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_drink_list, parent, false);
        }
        Recipe r = getRecipe(groupPosition);

        TextView t1 = (TextView) convertView.findViewById(R.id.testtvid);
        t1.setText(r.getName());
        UIUtils.setFontTabitha(context, t1);

        // The loading spinner in this layout is always hidden here; nothing in this adapter starts
        // it.
        ImageView loadingAnim = (ImageView) convertView.findViewById(R.id.ivLoadAnim);
        loadingAnim.setVisibility(View.GONE);

        ImageView glassImageId = (ImageView) convertView.findViewById(R.id.glassImageId);

        // Outside favorite mode, loads the glass PNG from the app's private images folder by its
        // asset name. Drawable.createFromPath returns null when the file is missing or cannot be
        // decoded, and the generic glass resource is shown instead.
        if(!favoriteMode) {
            String fileName = getRecipe(groupPosition).getGlass().getAssetName();
            String path = "/data/data/cr.liquorcabinet/images/"+fileName+".png";
            Drawable d = Drawable.createFromPath(path);
            if (d != null) {
                glassImageId.setImageDrawable(d);
            } else {
                glassImageId.setImageResource(R.drawable.anyglass);
            }
        } else {
            glassImageId.setImageResource(R.drawable.star_fill);
        }

        TextView ingredients2 = (TextView) convertView.findViewById(R.id.tvIngredients2);
        ingredients2.setText(r.getIngredientsString());

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}

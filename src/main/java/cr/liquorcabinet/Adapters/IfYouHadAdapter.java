/*
 * Lists recipes with their missing ingredients as an expandable list without children, under
 * sticky headers that group recipes by what is missing. Every recipe missing more than one
 * ingredient shares one header. A recipe missing one ingredient is headed by that ingredient's
 * text. getHeaderId and getHeaderView branch on the same getMissingIngredientsCount test and read
 * the same getMissingIngredients text, so recipes sharing an id also share a title. updateDataset
 * swaps the backing list and notifies the view.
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
import cr.liquorcabinet.utils.stickyHeader.StickyListHeadersAdapter;

import java.util.LinkedList;

public class IfYouHadAdapter extends BaseExpandableListAdapter  implements StickyListHeadersAdapter {

    Context context;
    LinkedList<Recipe> data;
    private LayoutInflater inflater = null;

    public IfYouHadAdapter(Context context, LinkedList<Recipe> data) {
        this.context = context;
        this.data = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void updateDataset(LinkedList<Recipe> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public LinkedList<Recipe> getData() {
        return data;
    }

    public Recipe getRecipe(int position) {
        return data.get(position);
    }

    /**
     * Groups have no children, since getChildrenCount is 0, and the child methods return
     * placeholder values.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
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

    /**
     * The group id is the position, and hasStableIds reports these ids as stable.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Reuses a recycled row when given, and sets the name and second line on each call.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if(convertView == null) {
            convertView = inflater.inflate(R.layout.row_readytomix, parent, false);
        }

        Recipe r = getRecipe(groupPosition);

        TextView t1 = (TextView) convertView.findViewById(R.id.tv_recipe_name);
        t1.setText(r.getName());
        UIUtils.setFontTabitha(context, t1);

        TextView ingredients = (TextView) convertView.findViewById(R.id.tvIngredients);

        ImageView loadingAnim = (ImageView) convertView.findViewById(R.id.ivLoadAnim);
        loadingAnim.setVisibility(View.GONE);

        // With more than one missing ingredient, the second line lists them after "Missing: ".
        // Otherwise it shows the full ingredients string, because the single missing ingredient
        // already appears in the header.
        if(r.getMissingIngredientsCount() > 1) {
            String s = "Missing: " + r.getMissingIngredients();
            ingredients.setText(s);
        }else {
            ingredients.setText(r.getIngredientsString());
        }

        return convertView;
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
            convertView = inflater.inflate(R.layout.section_header_simple, parent, false);
        }

        // The title follows getHeaderId's split: the group missing more than one ingredient gets a
        // fixed title, and a single missing ingredient shows its text.
        if(getRecipe(position).getMissingIngredientsCount() > 1) {
            ((TextView) convertView.findViewById(R.id.sectionTitle)).setText("Missing 2 Ingredients");
        } else {
            ((TextView) convertView.findViewById(R.id.sectionTitle)).setText(getRecipe(position).getMissingIngredients());
        }

        return convertView;


    }

    /**
     * Recipes missing more than one ingredient all get the constant 2000. Any other recipe gets
     * the index of the first recipe in data whose getMissingIngredients text equals its own. For
     * example, if the recipes at positions 3 and 7 both miss the same single ingredient, both get
     * id 3. The scan walks the list from the start on each call.
     */
    @Override
    public long getHeaderId(int position) {

        long valToReturn = -1;
        if(getRecipe(position).getMissingIngredientsCount() > 1) {
            valToReturn = 2000;    
        } else {
            // Recipes missing the same ingredient share the header id of the first such recipe
            String s = getRecipe(position).getMissingIngredients();
            Recipe r = null;
            for(int i = 0; i < data.size(); i++) {
                r = getRecipe(i);
                if (r.getMissingIngredients().equals(s)) {
                    valToReturn = i;
                    break;
                } 
            }

        }

        return valToReturn;    
    }
}

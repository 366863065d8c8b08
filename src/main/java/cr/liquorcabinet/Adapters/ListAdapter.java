package cr.liquorcabinet.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cr.liquorcabinet.Fragments.ListFragment;
import cr.liquorcabinet.R;
import cr.liquorcabinet.utils.UIUtils;

/**
 * The Lists tab menu: one row per title with the image at the same index. Titles past the end of
 * the images get no image. Tapping a row passes its position to the fragment.
 */
public class ListAdapter extends BaseAdapter {
    Context context;
    String[] titles;
    int[] images;
    /**
     * One per adapter, from its own context, so no adapter keeps an older activity alive.
     */
    private LayoutInflater inflater = null;
    ListFragment listFragment;

    public ListAdapter(Activity mainActivity, String[] titles, int[] images, ListFragment lf) {
        this.context = mainActivity;
        this.titles = titles;
        this.images = images;
        this.listFragment = lf;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_glass, parent, false);
        }

        TextView tv = (TextView) convertView.findViewById(R.id.glassName);
        ImageView image = (ImageView) convertView.findViewById(R.id.glassImage);
        ImageView check = (ImageView) convertView.findViewById(R.id.checkInStock);

        tv.setText(titles[position]);
        UIUtils.setFontTabitha(context, tv);

        // Set in both branches because rows are recycled; a row without an image keeps its space.
        if (position < images.length) {
            image.setImageResource(images[position]);
            image.setVisibility(View.VISIBLE);
        } else {
            image.setImageDrawable(null);
            image.setVisibility(View.INVISIBLE);
        }
        check.setVisibility(View.GONE);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listFragment.categorySelected(position);
            }
        });

        return convertView;
    }
}

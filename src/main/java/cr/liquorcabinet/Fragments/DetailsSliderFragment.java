/*
 * Holds a list of recipes and a starting position given through setData, and inflates
 * fragment_details_slider as its view. Back handling hides the fragment and calls the parent's
 * CustomBackAction, the same way CreateIngredientFragment does.
 */
package cr.liquorcabinet.Fragments;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cr.liquorcabinet.Models.Recipe;
import cr.liquorcabinet.R;

import java.util.LinkedList;

public class DetailsSliderFragment extends CustomFragment{

    private LinkedList<Recipe> dataList;
    private int currentPosition;
    private int NUM_PAGES = 5;
    private View myView;

    /**
     * The page count follows the list size, so a list of 12 recipes gives NUM_PAGES 12; a null
     * list throws NullPointerException at size().
     */
    public void setData(LinkedList<Recipe> dataList, int position){
        this.dataList = dataList;
        this.currentPosition = position;
        NUM_PAGES = dataList.size();
    }
    public DetailsSliderFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        myView = inflater.inflate(R.layout.fragment_details_slider, container, false);
        loadData();
        return myView;
    }

    public void loadData(){
    }

    @Override
    public boolean onBackPressed() {

        // Hiding rather than removing keeps the fragment and its data in the FragmentManager; the
        // press is always reported as handled.
        FragmentManager fm = getFragmentManager();
        fm.beginTransaction().hide(this).commit();
        if (parentFragment != null)
            parentFragment.CustomBackAction();

        return true;
    }

    @Override
    public boolean CustomBackAction() {
        return false;
    }

    @Override
    public boolean updateAlphabeticIndex(Object list) {
        return false;
    }
}

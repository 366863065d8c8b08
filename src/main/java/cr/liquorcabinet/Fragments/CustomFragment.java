/*
 * Base for fragments that link into a parent and child chain so the hosting activity can route
 * back presses to the right one. onCreate requires the host activity to implement
 * CustomFragmentInterface and throws ClassCastException otherwise. setParentFragment links a
 * fragment to its parent and registers it as the activity's selected fragment, and
 * getChildFragment follows childFragment links down to the deepest one.
 */
package cr.liquorcabinet.Fragments;

import android.app.Fragment;
import android.os.Bundle;

import cr.liquorcabinet.Activities.CabinetActivity;
import cr.liquorcabinet.utils.UIUtils;

public abstract class CustomFragment extends Fragment {
    protected CustomFragment parentFragment;
    protected CustomFragment childFragment;
    protected CustomFragmentInterface customFragmentInterface;

    //This should be called for the back key to work properly
    public void setParentFragment(CustomFragment frg)
    {
        // Before the fragment is attached, getActivity is null, so registration is skipped but the
        // parent is still linked. The cast needs the host to be a CabinetActivity.
        if(getActivity() != null)
            ((CabinetActivity)getActivity()).setSelectedFragment(this);
        parentFragment = frg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof CustomFragmentInterface) {
            customFragmentInterface = (CustomFragmentInterface) getActivity();
        } else {
            throw new ClassCastException("Hosting activity must implement CustomFragmentInterface");
        }

        UIUtils.setEnterEndSlideAnimation(this);
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    /**
     * Recursion follows childFragment links: with A→B→C, A.getChildFragment() returns C, and a
     * fragment with no child returns itself.
     */
    public CustomFragment getChildFragment(){
        if(childFragment != null)
            //Has a child fragment
            return childFragment.getChildFragment();
        else
            //If it doesnt have a child it means its the top fragment
            return this;
    }

    public abstract boolean CustomBackAction();

    public abstract boolean onBackPressed();

    public abstract boolean updateAlphabeticIndex(Object list);

    public interface CustomFragmentInterface {

        void setSelectedFragment(CustomFragment fragment);
    }
}

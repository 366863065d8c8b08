package cr.liquorcabinet;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cr.liquorcabinet.Activities.CabinetActivity;
import cr.liquorcabinet.DB.DrinksDBHelper;
import cr.liquorcabinet.Fragments.CabinetFragment;
import cr.liquorcabinet.Fragments.HomeFragment;
import cr.liquorcabinet.Models.Ingredient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import syncserver.SyncServer;

/** Starts the app as a person would and lets its background work finish between steps. */
public abstract class AppTest {
    protected CabinetActivity activity;
    protected DrinksDBHelper db;

    /**
     * Starts CabinetActivity against the stand-in sync server and waits for the sync to end; when
     * it brought data, restarts the app from the "Sync Completed" dialog, so the screens load it.
     */
    protected CabinetActivity startApp() throws Exception {
        SyncServer.startShared();
        activity = Robolectric.buildActivity(CabinetActivity.class).setup().get();
        settle();
        AlertDialog synced = alert();
        if (synced != null && synced.isShowing()) {
            click(synced.getButton(AlertDialog.BUTTON_POSITIVE));
            Intent restart = shadowOf(activity).getNextStartedActivity();
            activity = Robolectric.buildActivity(CabinetActivity.class, restart).setup().get();
            settle();
        }
        db = new DrinksDBHelper(activity);
        return activity;
    }

    /** Starts the app and goes from Home to the cabinet. */
    protected CabinetFragment openCabinet() throws Exception {
        startApp();
        click(view(shown(HomeFragment.class), R.id.goToCabinetButton));
        return shown(CabinetFragment.class);
    }

    /** Runs the main looper and waits for the AsyncTasks until nothing is left to do. */
    protected void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(busy ? 50 : 10);
        }
    }

    /**
     * From now on AsyncTasks wait in the returned list, as on a slow device, until the test runs
     * them or calls release.
     */
    protected List<Runnable> holdTasks() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Runs the held tasks on this thread, lets later tasks run as usual, and settles. */
    protected void release(List<Runnable> held) throws InterruptedException {
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable task : held) {
            task.run();
        }
        settle();
    }

    /** Clicks the view and lets what it starts finish. */
    protected void click(View view) throws InterruptedException {
        view.performClick();
        settle();
    }

    /** Clicks one of the activity's views, such as a tab (R.id.drinksLLID). */
    protected void click(int activityViewId) throws InterruptedException {
        click(activity.findViewById(activityViewId));
    }

    /** A view of the fragment's own layout. */
    protected <T extends View> T view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    /** The alert dialog shown last. */
    protected AlertDialog alert() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Taps the row of an ingredient, a group or a sub-ingredient. */
    protected void tap(ExpandableListView list, String name) throws InterruptedException {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            if (((Ingredient) a.getGroup(g)).getName().equals(name)) {
                ViewGroup row = (ViewGroup) a.getGroupView(g, false, null, list);
                click(row.getChildAt(row.getChildCount() - 1)); // the row under its section header
                return;
            }
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                if (((Ingredient) a.getChild(g, c)).getName().equals(name)) {
                    click(a.getChildView(g, c, false, null, list));
                    return;
                }
            }
        }
        fail(name + " is not listed");
    }

    /** The section header the group's row shows, or null when it shows none. */
    protected String header(ExpandableListView list, int group) {
        View row = list.getExpandableListAdapter().getGroupView(group, false, null, list);
        TextView title = row.findViewById(R.id.sectionTitle);
        return title == null || ((View) title.getParent()).getVisibility() != View.VISIBLE
                ? null : title.getText().toString();
    }

    /** The fragment of that class that shows now, searched through child fragments too. */
    protected <T extends Fragment> T shown(Class<T> type) {
        return find(activity.getFragmentManager().getFragments(), type);
    }

    private <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f) && f.isVisible()) {
                return type.cast(f);
            }
            T child = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}

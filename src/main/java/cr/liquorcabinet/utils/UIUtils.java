/*
 * Static helpers for the app's screens: asset fonts, a tappable side letter index for a
 * sticky-header list, grouping of sorted ingredients or recipes into letter sections, alerts,
 * email sharing, fragment slide transitions, colors and the soft keyboard. setSectionsData or
 * setSectionsDataRecipes build the Section list that createAlphabetIndex turns into one letter
 * view per section, and each letter jumps the list to its section's position. Transitions and
 * theme-aware colors are used only on Android M and later. Older versions skip the transitions and
 * use the color lookup without a theme. DEFAULT_ANIMATION_TIME is the only shared state.
 */
package cr.liquorcabinet.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.transition.Slide;
import android.transition.Transition;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cr.liquorcabinet.Models.Ingredient;
import cr.liquorcabinet.Models.Recipe;
import cr.liquorcabinet.Models.Section;
import cr.liquorcabinet.R;
import cr.liquorcabinet.utils.stickyHeader.StickyListHeadersListView;

import java.util.LinkedList;

public class UIUtils {

    /**
     * Duration in milliseconds given to every Slide built below; it is not final, so changing it
     * affects transitions set up after the change.
     */
    public static int DEFAULT_ANIMATION_TIME = 500;

	public static String getString(){
		return "test";
	}
	
	/**
	 * Each font helper loads the typeface from the app assets on every call, with nothing cached,
	 * and applies it to the given view; the font file must exist at that asset path.
	 */
	public static void setFontHoneyScriptSemiBold( Context c, TextView tv){
		Typeface myTypeface = Typeface.createFromAsset(c.getAssets(), "fonts/HoneyScript-SemiBold.ttf");
		tv.setTypeface(myTypeface);
	}
	
	public static void setFontTabitha( Context c, Button tv){
		Typeface myTypeface = Typeface.createFromAsset(c.getAssets(), "fonts/tabitha.ttf");
		tv.setTypeface(myTypeface);
	}

    public static void setFontTabitha( Context c, TextView tv){
        Typeface myTypeface = Typeface.createFromAsset(c.getAssets(), "fonts/tabitha.ttf");
        tv.setTypeface(myTypeface);
    }
	
	public static void setFontPostNote( Context c, EditText tv){
		Typeface myTypeface = Typeface.createFromAsset(c.getAssets(), "fonts/Post_Note.ttf");
		tv.setTypeface(myTypeface);
	}
	
	public static void setFontBerthold( Context c, TextView tv){
		Typeface myTypeface = Typeface.createFromAsset(c.getAssets(), "fonts/Berthold Baskerville Regular.ttf");
		tv.setTypeface(myTypeface);
	}
	
	/**
	 * Rebuilds the side index: it clears sideIndex, which must be a LinearLayout or the cast
	 * fails, then adds one bold gray TextView per section, labelled with the section's name.
	 * Clearing first keeps repeated calls from stacking duplicate letters.
	 */
	public static void createAlphabetIndex(Context c, LinkedList<Section> sections, final StickyListHeadersListView listView, View sideIndex){
		
		((LinearLayout) sideIndex).removeAllViews();

		for(Section s: sections){
			TextView tv = new TextView(c);
			tv.setText(s.name);
			tv.setTextSize(c.getResources().getDimension(R.dimen.sideIndexTextSize));
			tv.setTypeface(null, Typeface.BOLD);
			// The theme-aware getColor overload exists from M on; older versions use the
			// single-argument form.
			if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
				tv.setTextColor(c.getResources().getColor(R.color.gray_side_text, c.getTheme()));
			}else{
				tv.setTextColor(c.getResources().getColor(R.color.gray_side_text));
			}
			// Copied into a final local so the anonymous listener can capture this section's start
			// position.
			final int posi = s.position;
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// Posting defers the jump to the list's message queue, so it runs after any
					// pending layout work rather than inside the click handler.
					listView.post(new Runnable() {

						@Override
						public void run() {
							listView.setSelection(posi);
							// getChildAt can return null when no child sits at that index, so
							// focus is requested only when a view comes back.
							View v = listView.getChildAt(posi);
							if (v != null)
								v.requestFocus();
						}
					});

				}
			});

			((LinearLayout) sideIndex).addView(tv);

		}

	}
	
	/**
	 * Groups ingredients into Sections of consecutive items by the uppercased first letter of the
	 * name, and any digit becomes "#". The list must already be sorted the same way, or one letter
	 * yields several sections. Each Section gets the title, the item count and the index of its
	 * first item. Example: Apple, Avocado, Beer gives ("A", 2, 0) and ("B", 1, 2). An empty list
	 * gives no sections.
	 */
	public static LinkedList<Section> setSectionsData(LinkedList<Ingredient> data){
		int count = 0;
		int pos = 0;
		int currentPos = 0;
		String currentTitle = "";
		String lastTitle = "";
		LinkedList<Section> sections = new LinkedList<Section>();
		for(Ingredient i: data){
			// Ingredients with an empty name are skipped entirely and not counted in pos, so later
			// start positions count only named entries.
			if(i.getName().length() > 0) {
				String title = i.getName().toUpperCase().substring(0, 1);

				if (Utils.isNumeric(title))
					title = "#";

				if (currentTitle.equals("")) {
					currentTitle = title;
					currentPos = 0;
				}
				// A new first letter closes the running section and starts the next one at the
				// current position.
				if (!title.equals(currentTitle)) {
					Section s = new Section(currentTitle, count, currentPos);
					sections.add(s);
					currentPos = pos;
					lastTitle = currentTitle;
					currentTitle = title;
					count = 0;
				}
				count++;
				pos++;
			}
		}
		// Adds the last open section. lastTitle equals currentTitle only while both are still
		// empty, which happens only when no named item was seen.
		if(!lastTitle.equals(currentTitle)) {
			Section s = new Section(currentTitle, count, currentPos);
			sections.add(s);
		}
		
		return sections;
	}

    /**
     * Same grouping as setSectionsData, with two differences. The first character is not
     * uppercased, so "apple" and "Apple" fall into different sections. An empty name gets the
     * title "?" and still counts toward positions, so start positions match list indices.
     */
    public static LinkedList<Section> setSectionsDataRecipes(LinkedList<Recipe> data){
        int count = 0;
        int pos = 0;
        int currentPos = 0;
        String currentTitle = "";
        String lastTitle = "";
        LinkedList<Section> sections = new LinkedList<Section>();
        for(Recipe i: data){
            String title;

            if(i.getName().length()>0)
                title = i.getName().substring(0,1);
            else
                title = "?";

            if(Utils.isNumeric(title))
                title = "#";

            if(currentTitle.equals("")) {
                currentTitle = title;
                currentPos = 0;
            }
            if(!title.equals(currentTitle)){
                Section s = new Section(currentTitle, count, currentPos);
                sections.add(s);
                currentPos = pos;
                lastTitle = currentTitle;
                currentTitle = title;
                count = 0;
            }
            count++;
            pos++;
        }
        if(!lastTitle.equals(currentTitle)) {
            Section s = new Section(currentTitle, count, currentPos);
            sections.add(s);
        }
        return sections;
    }

    /**
     * Builds and shows the dialog at once; a null title or message is left out, and the single Ok
     * button only dismisses it.
     */
    public static void showAlert(Context c, String Message, String title){
        AlertDialog.Builder builder = new AlertDialog.Builder(c);

        if( title != null)
            builder.setTitle(title);

        if( Message != null)
            builder.setMessage(Message);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The message is parsed as HTML into styled text for the body, and the chooser lets the user
     * pick the sending app; when no app can handle the intent, an alert is shown instead.
     */
    public static void sendEmail(Context c, String subject, String message, String[] emails){
        Intent iEmail = new Intent(Intent.ACTION_SEND);
        iEmail.setType("text/html");
        iEmail.putExtra(Intent.EXTRA_EMAIL, emails);
        iEmail.putExtra(Intent.EXTRA_SUBJECT, subject);
        iEmail.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));

        try {
            c.startActivity(Intent.createChooser(iEmail, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            showAlert(c, "There are no email clients installed.","Email error");
        }
    }

    /**
     * Converts density-independent pixels to pixels and rounds positive values to the nearest
     * pixel by adding 0.5 before truncating. Example: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
     */
    public static int dpToPx(Context context, int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Slides the fragment in and out from the bottom edge. The body runs only on M and later, so
     * older versions leave the fragment's transitions unchanged. Only enter and exit are set;
     * reenter and return keep their previous values.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setSlideUpAnimation(Fragment f) {
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
            Slide slide = new Slide(Gravity.BOTTOM);
            slide.setDuration(DEFAULT_ANIMATION_TIME);
            f.setExitTransition(slide);
            f.setEnterTransition(slide);
            f.setAllowEnterTransitionOverlap(true);
            f.setAllowReturnTransitionOverlap(true);
        }
    }

    /**
     * Same kind of Slide from the top edge, also set as the reenter and return transitions, so
     * moving back to or away from the fragment slides too.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setSlideDownAnimation(Fragment f) {
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
            Slide slide = new Slide(Gravity.TOP);
            slide.setDuration(DEFAULT_ANIMATION_TIME);
            f.setExitTransition(slide);
            f.setEnterTransition(slide);
            f.setReenterTransition(slide);
            f.setReturnTransition(slide);
            f.setAllowEnterTransitionOverlap(true);
            f.setAllowReturnTransitionOverlap(true);
        }
    }

    /**
     * Sets only the enter transition, from the end edge; the exit transition stays as it was.
     */
    public static void setEnterEndSlideAnimation(final Fragment f){
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
            Slide slide = new Slide(Gravity.END);
            slide.setDuration(DEFAULT_ANIMATION_TIME);
            f.setEnterTransition(slide);
            f.setAllowEnterTransitionOverlap(true);
        }
    }

    /**
     * Exit slide toward the end edge. When it starts, the view animation enter_slide_start, loaded
     * with the fragment's activity as context, plays on v alongside the slide.
     */
    public static void setExitEndSlideAnimation(final Fragment f, final View v){
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
            Slide slide = new Slide(Gravity.END);
            slide.setDuration(DEFAULT_ANIMATION_TIME);
            slide.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                    Animation enter_slide_start = AnimationUtils.loadAnimation(f.getActivity(), R.anim.enter_slide_start);
                    v.startAnimation(enter_slide_start);
                }

                @Override
                public void onTransitionEnd(Transition transition) {

                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });
            f.setExitTransition(slide);
        }
    }

    /**
     * Uses one end-edge Slide for all four transitions and allows overlap both ways; its listener
     * does nothing on any event.
     */
    public static void setSlideEndAnimation(final Fragment f){
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
            Slide slide = new Slide(Gravity.END);
            slide.setDuration(DEFAULT_ANIMATION_TIME);
            slide.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {

                }

                @Override
                public void onTransitionEnd(Transition transition) {

                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });
            f.setExitTransition(slide);
            f.setEnterTransition(slide);
            f.setReenterTransition(slide);
            f.setReturnTransition(slide);
            f.setAllowEnterTransitionOverlap(true);
            f.setAllowReturnTransitionOverlap(true);
        }
    }

    /**
     * Clears only the enter and exit transitions; reenter and return set by setSlideDownAnimation
     * or setSlideEndAnimation stay in place.
     */
    public static void disableTransitions(Fragment f) {
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
            f.setExitTransition(null);
            f.setEnterTransition(null);
        }
    }

    /**
     * Resolves a color resource with the theme on M and later, and without it on older versions.
     */
    public static int getColor(int colorId, Context c) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return c.getResources().getColor(colorId, c.getTheme());
        }else{
            return c.getResources().getColor(colorId);
        }
    }

    public static void hideKeyboard(Activity c) {
        // Only hide when some view has focus
        View view = c.getCurrentFocus();
        if (view != null) {
            // Flag 0 asks for the hide without conditions on how the keyboard was shown.
            InputMethodManager imm = (InputMethodManager)c.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Does nothing when no view has focus, because the keyboard is requested for the focused view.
     */
    public static void showKeyboard(Activity c){
        View view = c.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager=(InputMethodManager)c.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Shows the keyboard, also when it is already showing. SHOW_FORCED keeps it up until it
            // is hidden explicitly.
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

}

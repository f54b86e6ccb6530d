/*
 * Home screen that leads to learning, quizzes and bookmarks, with a sliding level menu in front of
 * the first two and a rating prompt on exit. onCreate either sends the user to the Play Store for
 * an "app_update" extra and finishes, or builds the views, opens the database once, decides
 * whether a rating prompt is due and starts the TTS service that onDestroy stops. Tapping learn or
 * quiz stores the source in LEVEL_SELECTION_SOURCE, recolours the menu and opens it over a fading
 * overlay. Picking a level then starts the matching activity with the level number and name. The
 * back key closes the menu first, then shows the rating dialog if flagged, and otherwise exits.
 */
package com.lanrovo.flashcards;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrovo.flashcards.services.TTS;
import com.lanrovo.flashcards.utils.AppUsageTracker;
import com.lanrovo.flashcards.widget.SlidingLayer;

public class MainActivity extends BaseActivity {
    View nav_learn, nav_quiz, nav_bookmarks;
    SlidingLayer levelSlidingLayer;
    RelativeLayout overlay;
    TransitionDrawable overlay_bg;
    LinearLayout ll_level_easy, ll_level_medium, ll_level_hard;
    TextView tv_select_level_heading, tv_level_easy, tv_level_medium, tv_level_hard;
    /**
     * Milliseconds for both the overlay's fade-in and fade-out. It is also the delay before the
     * overlay is hidden, so the view disappears just as the reverse fade ends.
     */
    Integer OVERLAY_TRANSITION_DURATION = 300;
    /**
     * Set by showOverlay and cleared by the first hideOverlay, so extra close callbacks do not
     * reverse the transition a second time.
     */
    Boolean ALLOW_OVERLAY_HIDE = false;
    /**
     * Holds "learn" or "quiz" after a nav tap and stays null before one. selectLevel reads it to
     * choose the target activity.
     */
    String LEVEL_SELECTION_SOURCE = null;
    /**
     * Set at most once in onCreate and cleared by displayAppRatingDialog, so one activity instance
     * shows the dialog at most once.
     */
    boolean PROMPT_FOR_APP_RATING = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // An "app_update" extra leads to the store and finish() before any layout is inflated, so
        // none of the view fields get set.
        if (null != extras && extras.containsKey("app_update")) {
            // app update announcement push clicked
            // redirect user to PlayStore page
            Utils.openAppOnPlayStore(getApplicationContext());
            finish();
        } else {
            setContentView(R.layout.activity_main);

            // get and initialise action bar toolbar from BaseActivity
            getActionBarToolbar();

            // set action bar toolbar background: transparent
            setActionBarToolbarBackground(getResources().getDrawable(R.color.transparent));
            setActionBarToolbarTitle("");

            // open the database once so it gets created or upgraded
            SQLiteDatabase db = dbHandler.getReadableDatabase();
            // Closed right away, because the open is only needed to trigger creation or upgrade.
            db.close();

            initViews();
            initNav();
            initLevelSlider();

            // check whether the user should be prompted for app rating
            new Runnable() {

                @Override
                public void run() {
                    // The anonymous Runnable is called directly through run(), so these checks run
                    // synchronously on the main thread inside onCreate.
                    AppUsageTracker appUsageTracker = AppUsageTracker.getInstance(MainActivity.this);
                    if (!appUsageTracker.getAppRated()){
                        // Example: with 5 launches, a first launch on day 0 and a last prompt on
                        // day 6, the flag is set from day 13. With 4 launches it stays false
                        // whatever the dates.
                        long minLaunchCountNeeded = 5;
                        // five days after the first launch
                        long minSystemTimeNeeded = appUsageTracker.getFirstAppLaunchDate() + 5*DateUtils.DAY_IN_MILLIS;
                        // check if app has needed launch count to prompt for rate
                        if (appUsageTracker.getAppLaunchCount() >= minLaunchCountNeeded) {
                            // check if system time has arrived that is needed to prompt for rate
                            if (System.currentTimeMillis() >= minSystemTimeNeeded ) {
                                // To prompt, the app must not be rated, have at least 5 launches
                                // and 5 days of use, and either never have prompted or have last
                                // prompted at least 7 days ago.
                                if (appUsageTracker.getRatingPromptCount() == 0) {
                                    // prompt for rate
                                    PROMPT_FOR_APP_RATING = true;
                                } else {
                                    // continue to prompt only once a week
                                    if (System.currentTimeMillis() >= appUsageTracker.getLastRatingPromptDate() + 7*DateUtils.DAY_IN_MILLIS) {
                                        // prompt for rate
                                        PROMPT_FOR_APP_RATING = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }.run();

            // start TTS service
            startService(new Intent(this, TTS.class));
        }

    }

    private void initViews() {
        // get views
        nav_learn = findViewById(R.id.nav_learn);
        nav_quiz = findViewById(R.id.nav_quiz);
        nav_bookmarks = findViewById(R.id.nav_bookmarks);
        levelSlidingLayer = (SlidingLayer) findViewById(R.id.levelSlidingLayer);
        overlay = (RelativeLayout) findViewById(R.id.overlay);
        // Fetched again in initLevelSlider after the background resource is replaced, and that
        // later reference is the one the overlay methods use.
        overlay_bg = (TransitionDrawable) overlay.getBackground();
        ll_level_easy = (LinearLayout) findViewById(R.id.ll_level_easy);
        ll_level_medium = (LinearLayout) findViewById(R.id.ll_level_medium);
        ll_level_hard = (LinearLayout) findViewById(R.id.ll_level_hard);

        tv_select_level_heading = (TextView) findViewById(R.id.tv_select_level_heading);
        tv_level_easy = (TextView) findViewById(R.id.tv_level_easy);
        tv_level_medium = (TextView) findViewById(R.id.tv_level_medium);
        tv_level_hard = (TextView) findViewById(R.id.tv_level_hard);
    }

    private void initNav() {
        // learn words navigation
        nav_learn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptLevel("learn");
                myApp.gaTrackEvent("home_menu", "select_option", "learn words");
            }
        });


        // take quiz navigation
        nav_quiz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptLevel("quiz");
                myApp.gaTrackEvent("home_menu", "select_option", "take quiz");
            }
        });

        // bookmarks navigation
        nav_bookmarks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, WordListBookmarksActivity.class);
                startActivity(intent);
                myApp.gaTrackEvent("home_menu", "select_option", "view bookmarks");
            }
        });

    }

    private void initLevelSlider() {
        // setup level menu slider
        levelSlidingLayer.setOnInteractListener(new SlidingLayer.OnInteractListener() {
            @Override
            public void onOpen() {
            }

            @Override
            public void onClose() {
                // Runs whenever the layer reports closing, including the closes from onBackPressed
                // and from selectLevel's delayed close, so the overlay fades out with it.
                hideOverlay();
            }

            @Override
            public void onOpened() {
            }

            @Override
            public void onClosed() {
            }
        });

        overlay.setBackgroundResource(R.drawable.overlay_transition);
        // setBackgroundResource installs a new drawable, so the reference is re-read; the earlier
        // one would animate a drawable no longer shown.
        overlay_bg = (TransitionDrawable) overlay.getBackground();
        tv_level_easy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Level numbers are 1, 2 and 3, and selectLevel passes them on as the "level"
                // extra along with the display name.
                selectLevel(1, "Easy");

                myApp.gaTrackEvent("home_level_menu", "select_level", "easy");

            }
        });
        tv_level_medium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLevel(2, "Medium");

                myApp.gaTrackEvent("home_level_menu", "select_level", "medium", null);

            }
        });
        tv_level_hard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLevel(3, "Hard");

                myApp.gaTrackEvent("home_level_menu", "select_level", "hard");

            }
        });
    }

    private void promptLevel(String source) {
        LEVEL_SELECTION_SOURCE = source;
        // Any source other than "learn" or "quiz" keeps an empty heading and the #333333 default
        // colour.
        String heading = "";
        Integer color = Color.parseColor("#333333");
        if (LEVEL_SELECTION_SOURCE.equals("learn")) {
            heading = "Learn Words";
            color = getResources().getColor(R.color.learn_bg);
        } else if (LEVEL_SELECTION_SOURCE.equals("quiz")) {
            heading = "Take a quiz";
            color = getResources().getColor(R.color.quiz_bg);
        }
        tv_select_level_heading.setText(heading);
        tv_select_level_heading.setTextColor(color);
        tv_level_easy.setTextColor(color);
        tv_level_medium.setTextColor(color);
        tv_level_hard.setTextColor(color);

        ll_level_easy.setBackgroundColor(color);
        ll_level_medium.setBackgroundColor(color);
        ll_level_hard.setBackgroundColor(color);
        // The overlay starts fading in before the layer opens, and showOverlay arms
        // ALLOW_OVERLAY_HIDE so the next onClose can fade it out.
        showOverlay();
        levelSlidingLayer.openLayer(true);
    }


    private void showOverlay() {
        overlay.setVisibility(View.VISIBLE);
        overlay_bg.startTransition(OVERLAY_TRANSITION_DURATION);
        ALLOW_OVERLAY_HIDE = true;
    }

    private void hideOverlay() {
        if (ALLOW_OVERLAY_HIDE) {
            ALLOW_OVERLAY_HIDE = false;
            // Runs the fade backwards, then hides the view once it ends. resetTransition returns
            // the drawable to its first layer, so the next startTransition fades in from the
            // start.
            overlay_bg.reverseTransition(OVERLAY_TRANSITION_DURATION);
            overlay.postDelayed(new Runnable() {
                public void run() {
                    overlay.setVisibility(View.GONE);
                    overlay_bg.resetTransition();
                }
            }, OVERLAY_TRANSITION_DURATION);
        }
    }

    private void selectLevel(Integer level, String level_name) {
        // Quiz and learn both take the same two extras and differ only in the target activity.
        if (LEVEL_SELECTION_SOURCE.equals("quiz")) {
            Intent intent = new Intent(MainActivity.this, QuizActivity.class);

            Bundle bundle = new Bundle();
            bundle.putInt("level", level);
            bundle.putString("level_name", level_name);
            intent.putExtras(bundle);

            startActivity(intent);
        } else if (LEVEL_SELECTION_SOURCE.equals("learn")) {
            Intent intent = new Intent(MainActivity.this, WordListLearnActivity.class);

            Bundle bundle = new Bundle();
            bundle.putInt("level", level);
            bundle.putString("level_name", level_name);
            intent.putExtras(bundle);

            startActivity(intent);
        } else {
            // An unknown source returns before scheduling the close, so the menu stays open.
            return;
        }
        // The layer closes 500 ms after the activity starts, and its onClose then fades the
        // overlay.
        overlay.postDelayed(new Runnable() {
            public void run() {
                // close level menu
                levelSlidingLayer.closeLayer(true);
            }
        }, 500);
    }

    private void displayAppRatingDialog() {
        // Clearing the flag and recording the prompt before the dialog appears means the next back
        // press exits normally, and the tracker's count and date feed the weekly check on later
        // launches.
        PROMPT_FOR_APP_RATING = false;
        final AppUsageTracker appUsageTracker = AppUsageTracker.getInstance(this);
        appUsageTracker.trackRatingPrompt();
        myApp.gaTrackEvent("app_rating", "prompted", null);
        new AlertDialog.Builder(MainActivity.this)
                .setTitle("Rate Vocab Flashcards?")
                .setMessage("If you love our app, please take a moment to rate it on the Play Store. Thanks for your support!")
                .setCancelable(false)
                .setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.openAppOnPlayStore(MainActivity.this);
                        // Marking the app as rated makes the check in onCreate skip the prompt
                        // from then on.
                        appUsageTracker.setAppRated();
                        myApp.gaTrackEvent("app_rating_prompt", "clicked_rate_now", null);
                        dialog.dismiss();
                    }
                })
                .setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        myApp.gaTrackEvent("app_rating_prompt", "clicked_remind_later", null);
                        dialog.dismiss();
                        // finish() completes the back press that opened the dialog; "Rate Now"
                        // only dismisses it, leaving the user on this screen.
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        // check if sliding menu is opened
        if (levelSlidingLayer.isOpened()) {
            // close level menu
            levelSlidingLayer.closeLayer(true);
        } else {
            // Only reached when the layer is closed, so back always closes the menu before any
            // prompt or exit.
            if (PROMPT_FOR_APP_RATING) {
                // prompt for app rating
                displayAppRatingDialog();
            } else {
                // handle back as usual, finish the app
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_rate_app:
                Utils.openAppOnPlayStore(this);
                myApp.gaTrackEvent("home_options_menu", "select_option", "rate app");
                break;
            case R.id.action_send_feedback:
                Utils.sendFeedbackEmail(this, getResources().getString(R.string.feedback_email_address));
                myApp.gaTrackEvent("home_options_menu", "select_option", "send feedback");
                break;
            default:
                // Unmatched items go to the superclass, and its result becomes the return value.
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onResume(){
        super.onResume();
        myApp.gaTrackScreen("Main Activity");
    }

    @Override
    protected void onDestroy() {
        // Stops the service started in onCreate. After the app_update path nothing was started,
        // and stopService then just returns false.
        stopService(new Intent(this, TTS.class));
        super.onDestroy();
    }
}

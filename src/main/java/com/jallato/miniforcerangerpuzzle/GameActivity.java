/*
 * Runs the puzzle screen. It wires PuzzleView to the hint and mode buttons and to a horizontal
 * picture chooser. PuzzleView reports back through the listener callbacks, which rewrite the
 * level, moves and time labels. When a round ends, a result dialog either advances a level, after
 * an interstitial, or resets the same level. slideMode is the only state the activity keeps, and
 * the timer started in onCreate is stopped in onDestroy.
 */
package com.jallato.miniforcerangerpuzzle;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jallato.miniforcerangerpuzzle.support.AnimatedDialog;
import com.jallato.miniforcerangerpuzzle.support.PageIndicatorDecoration;
import com.jallato.miniforcerangerpuzzle.support.PuzzleView;
import com.google.android.gms.ads.AdSize;

public class GameActivity extends BaseActivity implements PuzzleView.PuzzleListener {

    /**
     * Index 0 is the starting picture. Adapter positions map straight onto this array, and its
     * length is the chooser's item count.
     */
    private static final int[] PICTURES = {R.drawable.picture1, R.drawable.picture2, R.drawable.picture3};

    private PuzzleView puzzleView;
    /**
     * Starts false, so a round begins in exchange mode.
     */
    private boolean slideMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        puzzleView = findViewById(R.id.puzzle);
        // The preview shows the same bitmap instance as the board, as GameActivityTest checks.
        puzzleView.setPreView(findViewById(R.id.preview));
        puzzleView.setListener(this);
        // The timer must be on before the first picture starts the round.
        puzzleView.setTimerEnabled(true);
        puzzleView.setImage(PICTURES[0]);

        setClickListenerById(R.id.hint, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                puzzleView.highlightMisplaced();
            }
        });
        setClickListenerById(R.id.mode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideMode = !slideMode;
                // PuzzleView takes the mode as one of the strings "modeSlide" or "modeExchange".
                // Switching the mode also changes the time limit, for example 60 s in exchange and
                // 120 s in slide per the tests.
                puzzleView.setMode(slideMode ? "modeSlide" : "modeExchange");
                // The button names the mode a tap would switch to, not the current one.
                setViewText(v, slideMode ? "Exchange" : "Slide");
            }
        });

        RecyclerView pictures = findViewById(R.id.pictures);
        pictures.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        pictures.addItemDecoration(new PageIndicatorDecoration());
        pictures.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView imageView = new ImageView(parent.getContext());
                // Converts 64 dp to pixels. For example, a density of 2.0 gives a 128 px square
                // thumbnail.
                int size = (int) (64 * getResources().getDisplayMetrics().density);
                imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
                // ViewHolder is abstract, so an empty anonymous subclass is needed.
                return new RecyclerView.ViewHolder(imageView) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                ((ImageView) holder.itemView).setImageResource(PICTURES[position]);
                setClickListener(holder.itemView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the tap happens, not when the holder was
                        // bound, so a recycled holder still loads the picture it currently shows.
                        puzzleView.setImage(PICTURES[holder.getAdapterPosition()]);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return PICTURES.length;
            }
        });

        // The banner returned by AdManager goes into bannerAd, which is not declared in this
        // class.
        bannerAd = AdManager.loadBanner(this, AdSize.SMART_BANNER, findViewById(R.id.banner));
    }

    @Override
    public void onLevelReady(int level) {
        setTextById(R.id.level, "Level " + level);
    }

    @Override
    public void onMovesChanged(int moves) {
        setTextById(R.id.moves, "Moves: " + moves);
    }

    @Override
    public void onTimeChanged(int timeLeft) {
        setTextById(R.id.time, "Time: " + timeLeft + " s");
    }

    @Override
    public void onGameOver(boolean completed, int remainingTime, int numberOfSteps, int currentLevel) {
        // A new dialog is built for every round end. Its banner is loaded separately, in the
        // medium rectangle size.
        final AnimatedDialog dialog = new AnimatedDialog(this, R.layout.dialog_result, R.style.AppTheme_Dialog, false, null);
        AdManager.loadBanner(this, AdSize.MEDIUM_RECTANGLE, dialog.findView(R.id.banner));
        if (completed) {
            dialog.setText(R.id.message, "Level " + currentLevel + " completed in " + numberOfSteps + " moves");
            dialog.setText(R.id.action, "Next level");
            dialog.setOnClick(R.id.action, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed before the interstitial shows, so the dialog is never left under
                    // the ad.
                    dialog.dismiss();
                    // increaseLevel runs only as the follow-up. AdManagerTest shows it runs after
                    // the ad closes, or at once when no ad is ready.
                    AdManager.showInterstitialThen(GameActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            puzzleView.increaseLevel();
                        }
                    });
                }
            });
        } else {
            dialog.setText(R.id.message, "Time is up!");
            dialog.setText(R.id.action, "Try again");
            dialog.setOnClick(R.id.action, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // reset keeps the current level and restores the full time. GameActivityTest
                    // sees "Level 1" and "Time: 60 s" again after this.
                    puzzleView.reset();
                }
            });
        }
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Halts the countdown started in onCreate before the activity is torn down.
        puzzleView.stopTimer();
        super.onDestroy();
    }
}

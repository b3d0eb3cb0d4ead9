/*
 * Shows a picture cut into a square grid of tiles that the player reorders: in exchange mode by
 * tapping two tiles, in slide mode by tapping a tile next to the blank one. The pieces list is
 * indexed by grid slot, each slot's ImageView uses that slot as its id, and a Piece's index names
 * the part of the picture it now shows, so the puzzle is solved when every slot holds its own
 * part. The setters call reset, which rebuilds the grid through startGame and restarts the
 * optional countdown. A move animates clones on an overlay, then swaps content between the two
 * Piece objects while the views stay in place.
 */
package com.jallato.miniforcerangerpuzzle.support;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Grid size, mode and image take effect only through reset, which every setter except
 * setTimerEnabled, setPreView and setListener calls.
 */
public class PuzzleView extends FrameLayout implements View.OnClickListener {

    /**
     * Levels reported here are getLevel() values, two less than the grid side.
     */
    public interface PuzzleListener {
        void onLevelReady(int level);

        /**
         * completed is true when the puzzle is solved and false when the countdown reaches zero.
         */
        void onGameOver(boolean completed, int remainingTime, int numberOfSteps, int currentLevel);

        void onTimeChanged(int timeLeft);

        void onMovesChanged(int moves);
    }

    /**
     * Only "modeExchange" and "modeSlide" are compared against; any other value follows the
     * exchange path.
     */
    private String mode = "modeExchange";
    /**
     * level is the number of tiles per side; width and height are the view's square size in
     * pixels.
     */
    private int level = 3, width, height;
    private int pieceWidth, pieceHeight;
    private int gap, padding;
    private Bitmap image;
    private int moveCount;

    /**
     * selectedView and secondView are the two slots of the move in progress; both are cleared when
     * it ends or fails.
     */
    private ImageView selectedView;
    private ImageView secondView;
    private ImageView previewView;

    /**
     * Position in this list is the grid slot, row-major, matching each tile view's id.
     */
    private List<Piece> pieces;
    private PuzzleListener listener;
    /**
     * locked is set by highlightMisplaced and cleared after the next move; finished blocks clicks
     * after a win or a timeout.
     */
    private boolean locked, finished;
    private int secondsLeft;

    private boolean animating = false;
    private RelativeLayout overlay;
    private boolean overlayAdded = false;
    /**
     * Read by startGame, so a change takes effect on the next reset.
     */
    private boolean timerEnabled;

    public PuzzleView(Context context) {
        this(context, null);
    }

    public PuzzleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The grid is built here, before any listener can be set, so this first onLevelReady reaches
     * no one.
     */
    public PuzzleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        computeSizes();
        startGame();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Outside edit mode the view always measures as the square computed in computeSizes.
        if (!isInEditMode()) {
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Tiles keep the bounds set in layoutPieces; any other child is assumed to be the overlay
        // and is stretched over the whole view.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ImageView) {
                ImageView imageView = (ImageView) getChildAt(i);
                l = imageView.getLeft();
                t = imageView.getTop();
                r = imageView.getRight();
                b = imageView.getBottom();
                imageView.layout(l, t, r, b);
            } else {
                RelativeLayout relativeLayout = (RelativeLayout) getChildAt(i);
                relativeLayout.layout(0, 0, width, height);
            }
        }

    }

    public int[] getScreenSize() {
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * At least one value is required, since the first is the starting minimum.
     */
    public int min(int... values) {
        int min = values[0];
        for (int val : values) {
            if (val < min)
                min = val;
        }
        return min;
    }

    /**
     * The board is a square as wide as the screen in portrait and as tall as the screen in
     * landscape.
     */
    private void computeSizes() {
        Log.e("PUZZLE", "init");
        gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getContext().getApplicationContext().getResources().getDisplayMetrics());

        padding = min(getPaddingBottom(), getPaddingLeft(), getPaddingRight(), getPaddingTop());
        int[] screenSize = getScreenSize();
        if(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = screenSize[0];
            height = width;
        } else {
            height = screenSize[1];
            width = height;
        }
        // Example: a 1080 px square, no padding, a 9 px gap and a 3-tile side give (1080 - 18) / 3
        // = 354 px tiles.
        pieceWidth = (width - padding * 2 - gap * (level - 1)) / level;
        pieceHeight = (height - padding * 2 - gap * (level - 1)) / level;
    }

    /**
     * Counts down once per second on the main thread. The time is reported to a listener before the
     * decrement, so the listener sees the final 0, and rescheduling stops there.
     */
    private final Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    if (listener != null) {
                        listener.onTimeChanged(secondsLeft);
                    }
                    if (secondsLeft == 0) {
                        finished = true;
                        if (listener != null) {
                            listener.onGameOver(false, secondsLeft, moveCount, getLevel());
                        }
                        return;
                    }

                    secondsLeft--;
                    // Pending ticks are cleared before rescheduling so only one countdown chain
                    // runs.
                    this.removeMessages(1);
                    this.sendEmptyMessageDelayed(1, 1000);

                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    };

    private void startGame() {
        // Stops any countdown left from the previous game.
        timerHandler.removeCallbacksAndMessages(null);

        // Without an image, a blank 800 x 800 bitmap is used so the grid can still be built.
        if (image == null)
            image = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);

        try {
            previewView.setImageBitmap(image);
        } catch (Exception e) {
            // the preview view may not have been set
        }

        if (timerEnabled) {
            // Time scales with grid side: with a side of 4, exchange mode gives (4 - 2) * 60 = 120
            // s and slide mode (4 - 1) * 60 = 180 s.
            secondsLeft = (("modeExchange".equals(mode) ? level - 2 : level - 1) * 60);
            if (listener != null)
                listener.onTimeChanged(secondsLeft);
            timerHandler.sendEmptyMessage(1);
        }

        // Pieces are cut, shuffled and then laid out, so slot views are created in shuffled order.
        pieces = splitPieces(image, level, mode);
        shuffle();
        layoutPieces();

        // A shuffle that happens to be solved is thrown away and the whole game rebuilt.
        if (isSolved()) {
            reset();
        }
        if (listener != null) {
            listener.onLevelReady(getLevel());
        }
    }

    /**
     * Integer division drops leftover pixels: an 800 px image cut 3 ways gives 266 px parts and
     * ignores the last 2 px.
     */
    private List<Piece> splitPieces(Bitmap image, int level, String mode) {
        List<Piece> pieces = new ArrayList<>();

        int bitmapWidth = image.getWidth();
        int bitmapHeight = image.getHeight();
        int pieceWidth = bitmapWidth / level;
        int pieceHeight = bitmapHeight / level;
        for (int i = 0; i < level; i++) {
            for (int j = 0; j < level; j++) {
                Piece part = new Piece();

                int idx = i * level + j;
                part.setIndex(idx);
                Log.e("TAG", "pieces index" + idx);
                int translateX = j * pieceWidth;
                int translateY = i * pieceHeight;

                // In slide mode the bottom-right part becomes the blank tile, type 1, with an
                // empty bitmap.
                if (mode.equals("modeSlide")) {
                    if (i == (level - 1) && j == (level - 1)) {
                        part.setType(1);
                        part.setBitmap(Bitmap.createBitmap(pieceWidth, pieceHeight, Bitmap.Config.ARGB_8888));
                    } else {
                        part.setBitmap(Bitmap.createBitmap(image, translateX, translateY, pieceWidth, pieceHeight));
                    }
                } else {
                    part.setBitmap(Bitmap.createBitmap(image, translateX, translateY, pieceWidth, pieceHeight));
                }

                pieces.add(part);
            }
        }
        return pieces;
    }

    private void shuffle() {
        // shuffle
        try {
            Collections.shuffle(pieces);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // in slide mode the empty piece always starts in the last slot
            if (mode.equals("modeSlide")) {
                // Finds the blank so it can be moved to the last slot.
                int idx = -1;
                Piece piece = null;
                for (int i = 0; i < pieces.size(); i++) {
                    Piece p = pieces.get(i);
                    if (p.getType() == 1) {
                        idx = i;
                        piece = p;
                        break;
                    }
                }
                if (piece != null) {
                    pieces.remove(idx);
                    pieces.add(pieces.size(), piece);
                    // With the blank last, only an even number of inversions can be solved; an odd
                    // one is made even by exchanging the first two pieces.
                    int inversions = 0;
                    // The blank has the highest index and sits last, so it adds no inversions, and
                    // swapping the first two pieces changes the count by exactly one.
                    for (int i = 0; i < pieces.size(); i++) {
                        for (int j = i + 1; j < pieces.size(); j++) {
                            if (pieces.get(i).getIndex() > pieces.get(j).getIndex()) inversions++;
                        }
                    }
                    if (inversions % 2 == 1) {
                        Collections.swap(pieces, 0, 1);
                    }
                }
            }
        }
    }

    private void layoutPieces() {
        int top = 0, right = 0, left = 0;
        int bottom = 0;
        int row = 0;
        for (int size = 0; size < pieces.size(); size++) {
            ImageView imageView = new ImageView(getContext());
            Piece piece = pieces.get(size);
            imageView.setImageBitmap(piece.getBitmap());

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    this.pieceWidth, this.pieceHeight);
            imageView.setLayoutParams(layoutParams);

            if (size != 0) {
                if (size % this.level == 0) {
                    row++;
                }
            }
            // Both branches give column * (pieceWidth + gap), since column 0 has no gap before it.
            if (size % this.level == 0) {
                left = (size % this.level) * this.pieceWidth;
            } else {
                left = (size % this.level) * this.pieceWidth
                        + (size % this.level) * gap;
            }

            // Example with 354 px tiles and a 9 px gap: slot 5 of a 3-tile side is row 1, column
            // 2, at left 726 and top 363.
            top = this.pieceHeight * row + gap * row;

            right = this.pieceWidth + left;
            bottom = this.pieceHeight + top;

            imageView.setRight(right);
            imageView.setLeft(left);
            imageView.setBottom(bottom);
            imageView.setTop(top);
            // The id is the slot, which onClick, moveToEmpty and animateSwap use to find the
            // Piece.
            imageView.setId(size);

            imageView.setOnClickListener(this);
            addView(imageView);
            piece.setView(imageView);
        }
    }

    /**
     * Looks for the blank beside the tapped slot, then above or below it; with no blank adjacent
     * the selection is dropped and no move is counted.
     */
    private void moveToEmpty(ImageView imageView) {
        int id = imageView.getId();
        // size is the number of rows, equal to level.
        int size = pieces.size() / level;
        // Slots in the first row have no row above, so only the row below is checked.
        if (id < level) {
            Piece p = getEmptyNeighbor(id);
            p = chooseEmpty(id + level, p);
            if (p != null) {
                secondView = p.getView();
                animateSwap();
                return;
            }
            selectedView = null;
            secondView = null;
            return;
        } else if (id >= (size - 1) * level) {
            Piece p = getEmptyNeighbor(id);
            p = chooseEmpty(id - level, p);
            if (p != null) {
                secondView = p.getView();
                animateSwap();
                return;
            }
            selectedView = null;
            secondView = null;
            return;
        } else {
            Piece p = getEmptyNeighbor(id);
            p = chooseEmpty(id - level, p);
            p = chooseEmpty(id + level, p);
            if (p != null) {
                secondView = p.getView();
                animateSwap();
                return;
            }
            selectedView = null;
            secondView = null;
            return;
        }

    }

    /**
     * Every slot is checked without stopping early, because the loop also clears any highlight
     * tint on each tile.
     */
    private boolean isSolved() {
        boolean solved = true;
        for (int i = 0; i < pieces.size(); i++) {
            if (i != pieces.get(i).getIndex()) {
                solved = false;
            }
            pieces.get(i).getView().setColorFilter(null);
        }
        return solved;
    }

    /**
     * reset removes all views, so the overlay is added again on the first move after each reset,
     * on top of the tiles.
     */
    private void ensureOverlay() {
        if (overlay == null) {
            overlay = new RelativeLayout(getContext());
        }
        if (!overlayAdded) {
            overlayAdded = true;
            addView(overlay);
        }
    }

    /**
     * Tiles in the first column check only the right neighbor and tiles in the last column only
     * the left, so the check never wraps to another row.
     */
    private Piece getEmptyNeighbor(int id) {
        Piece p;
        if ((id % level) == 0) {
            p = emptyPieceAt(id + 1);
        } else if ((id % level) == (level - 1)) {
            p = emptyPieceAt(id - 1);
        } else {
            p = emptyPieceAt(id + 1);
            if (p == null) {
                p = emptyPieceAt(id - 1);
            }
        }
        return p;
    }

    /**
     * A blank already found takes precedence; otherwise the given slot is checked.
     */
    private Piece chooseEmpty(int id, Piece backUp) {
        if (backUp != null)
            return backUp;
        return emptyPieceAt(id);
    }

    /**
     * id must be a slot inside the grid; callers pass only neighbors within it.
     */
    private Piece emptyPieceAt(int id) {
        Piece p = pieces.get(id);
        if (p.getType() == 1) {
            return p;
        }
        return null;
    }

    /**
     * Copies the piece bitmap onto the overlay at the view's position.
     */
    private ImageView cloneToOverlay(ImageView original) {
        ImageView clone = new ImageView(getContext());


        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(pieceWidth, pieceHeight);
        layoutParams.leftMargin = original.getLeft();
        layoutParams.topMargin = original.getTop();
        // The clone shows the bitmap currently held by the piece in that slot.
        clone.setImageBitmap(pieces.get(original.getId()).getBitmap());
        clone.setLayoutParams(layoutParams);
        overlay.addView(clone);
        return clone;
    }

    /**
     * Plays the swap of selectedView and secondView; both must be set before calling.
     */
    private void animateSwap() {
        // A move is counted when its animation starts, not when it ends.
        moveCount++;
        if (listener != null)
            listener.onMovesChanged(moveCount);

        ensureOverlay();
        ImageView firstTemp = cloneToOverlay(selectedView);
        ImageView secondTemp = cloneToOverlay(secondView);

        // Translate the second piece from it's position to the first piece's
        // starting point
        ObjectAnimator anim2X = ObjectAnimator.ofFloat(secondTemp,
                "TranslationX",
                0,
                -(secondView.getLeft() - selectedView.getLeft()));
        ObjectAnimator anim2Y = ObjectAnimator.ofFloat(secondTemp,
                "TranslationY",
                0, -(secondView.getTop() - selectedView.getTop()));

        // Translate the first piece from it's position to the second piece's
        // starting point
        ObjectAnimator anim1X = ObjectAnimator.ofFloat(firstTemp,
                "TranslationX",
                0,
                secondView.getLeft() - selectedView.getLeft());
        ObjectAnimator anim1Y = ObjectAnimator.ofFloat(firstTemp,
                "TranslationY",
                0, secondView.getTop() - selectedView.getTop());

        // All four translations run together, so the clones cross and each ends over the other's
        // slot.
        AnimatorSet animation = new AnimatorSet();
        animation.play(anim2X).with(anim2Y).with(anim1X).with(anim1Y);
        animation.setDuration(300);

        // The Piece objects and their current bitmaps are captured now, because the selection
        // fields are cleared when the animation ends.
        final Piece selectedPiece = pieces.get(selectedView.getId());
        final Piece secondPiece = pieces.get(secondView.getId());

        final int type1 = selectedPiece.getType();
        final int type2 = secondPiece.getType();

        final Bitmap selectTemp = pieces.get(selectedView.getId())
                .getBitmap();
        final Bitmap secondTemp2 = pieces.get(secondView.getId())
                .getBitmap();

        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                int index_selectView = selectedPiece.getIndex();
                int index_secondView = secondPiece.getIndex();

                // Views stay in their slots; only bitmap and index move between the two pieces.
                if (selectedView != null) {
                    selectedView.setColorFilter(null);
                    selectedView.setVisibility(View.VISIBLE);
                    selectedView.setImageBitmap(secondTemp2);
                    selectedPiece.setBitmap(secondTemp2);
                    selectedPiece.setIndex(index_secondView);

                }

                if (secondView != null) {
                    secondView.setVisibility(View.VISIBLE);
                    secondView.setImageBitmap(selectTemp);
                    secondPiece.setBitmap(selectTemp);
                    secondPiece.setIndex(index_selectView);
                }

                // In slide mode the type moves too, so the blank travels to the tapped slot.
                if (mode.equals("modeSlide")) {
                    selectedPiece.setType(type2);
                    secondPiece.setType(type1);
                }

                // The overlay is emptied and hidden, and selection and locks are cleared before
                // the solved check.
                overlay.removeAllViews();
                overlay.setVisibility(View.GONE);
                selectedView = null;
                secondView = null;
                animating = false;
                invalidate();
                locked = false;
                // On a win the countdown stops and the listener gets the time left and the move
                // count; with no listener only a toast is shown.
                if (isSolved()) {

                    timerHandler.removeCallbacksAndMessages(null);

                    if (listener != null) {
                        finished = true;
                        listener.onGameOver(true, secondsLeft, moveCount, getLevel());
                    } else {
                        Toast.makeText(getContext(), "Completed", Toast.LENGTH_SHORT).show();
                    }
                }

            }


            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The real tiles are hidden while their clones move, so each picture appears once.
                animating = true;
                overlay.setVisibility(View.VISIBLE);
                selectedView.setVisibility(View.INVISIBLE);
                secondView.setVisibility(View.INVISIBLE);
            }

        });

        animation.start();

    }

    @Override
    public void onClick(View view) {
        // Taps are ignored during an animation and after the game has ended.
        if (animating || finished) {
            return;
        }
        if (view instanceof ImageView) {
            if ("modeSlide".equals(mode)) {
                ImageView imageView = (ImageView) view;
                Piece piece = pieces.get(imageView.getId());
                // Tapping the blank tile does nothing.
                if (piece.getType() == 1) {
                    return;
                }

                if (selectedView == null) {
                    selectedView = imageView;
                }
                moveToEmpty(selectedView);
            } else {
                // Tapping the selected tile again removes its tint and cancels the selection.
                if (selectedView == view) {
                    selectedView.setColorFilter(null);
                    selectedView = null;
                    return;
                }
                if (selectedView == null) {
                    selectedView = (ImageView) view;
                    // The first tap is marked with a semi-transparent red tint; a second tap on
                    // another tile starts the swap.
                    selectedView.setColorFilter(Color.parseColor("#55FF0000"));
                } else {
                    secondView = (ImageView) view;
                    animateSwap();
                }
            }
        }
    }

    public void setImage(int id) {
        Bitmap original = BitmapFactory.decodeResource(getResources(), id);
        setImage(original);
    }

    /**
     * Replacing the image restarts the game at once.
     */
    public void setImage(Bitmap bitmap) {
        image = bitmap;
        reset();
    }

    public Bitmap getImage() {
        return image;
    }

    /**
     * Takes effect only when the game is next rebuilt.
     */
    public void setTimerEnabled(boolean timerEnabled) {
        this.timerEnabled = timerEnabled;
    }

    public void setPreView(View imageView) {
        previewView = (ImageView) imageView;
    }

    /**
     * mode must not be null; setting the current mode again does not restart the game.
     */
    public void setMode(String mode) {
        if (mode.equals(this.mode)) return;
        this.mode = mode;
        reset();
    }

    public void setListener(PuzzleListener listener) {
        this.listener = listener;
    }

    /**
     * The grid side is the given level plus 2, so setLevel(1) gives a 3 x 3 grid.
     */
    public void setLevel(int level) {
        this.level = level + 2;
        reset();
    }

    public int getLevel() {
        return level - 2;
    }

    /**
     * Grows the grid by one tile per side and restarts.
     */
    public void increaseLevel() {
        this.level++;
        reset();
    }

    /**
     * Tints every misplaced tile once; the tints are cleared by isSolved when the next move ends,
     * which also clears locked.
     */
    public void highlightMisplaced() {
        if (locked || finished) return;
        for (int i = 0; i < pieces.size(); i++) {
            if (i != pieces.get(i).getIndex()) {
                pieces.get(i).getView().setColorFilter(Color.parseColor("#75FF0000"));
            } else {
                pieces.get(i).getView().setColorFilter(null);
            }
        }
        locked = true;
    }

    /**
     * Stops the timer, recomputes tile size for the current level and rebuilds the game,
     * discarding all views and pieces.
     */
    public void reset() {
        timerHandler.removeCallbacksAndMessages(null);//stop timer first

        this.pieceWidth = (this.width - padding * 2 - gap
                * (level - 1))
                / level;
        this.pieceHeight = (this.height - padding * 2 - gap
                * (level - 1))
                / level;

        if (pieces != null)
            pieces.clear();

        if (listener != null)
            listener.onMovesChanged(moveCount = 0);

        // removeAllViews detaches the overlay, so the flag is cleared for ensureOverlay to add it
        // back.
        overlayAdded = false;
        finished = false;
        removeAllViews();
        startGame();
    }

    /**
     * Only cancels the countdown; the game stays playable.
     */
    public void stopTimer() {
        timerHandler.removeCallbacksAndMessages(null);
    }

    /**
     * One grid slot's content: the picture part it shows, its view and whether it is the blank.
     */
    public class Piece {
        /**
         * The row-major slot this picture part belongs in when solved.
         */
        private int index;
        private Bitmap bitmap;
        private ImageView view;
        /**
         * Type 1 marks the blank tile in slide mode; 0 is a normal tile.
         */
        private int type = 0;// default normal

        ImageView getView() {
            return view;
        }

        void setView(ImageView view) {
            this.view = view;
        }

        int getType() {
            return type;
        }

        void setType(int type) {
            this.type = type;
        }

        int getIndex() {
            return index;
        }

        void setIndex(int index) {
            this.index = index;
        }

        Bitmap getBitmap() {
            return bitmap;
        }

        void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

}

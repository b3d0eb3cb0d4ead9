/*
 * Drives GameActivity under Robolectric with native graphics. A piece's correct position is found
 * by comparing its pixels with cuts of the board image, not by reading PuzzleView internals. The
 * helpers tap pieces and advance the looper past swap animations. The tests cover the initial
 * screen, exchange and slide moves, hints, the timer running out, the picture chooser, and the
 * step to the next level.
 */
package com.jallato.miniforcerangerpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallato.miniforcerangerpuzzle.support.AnimatedDialog;
import com.jallato.miniforcerangerpuzzle.support.PageIndicatorDecoration;
import com.jallato.miniforcerangerpuzzle.support.PuzzleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The game screen; real pixels tell the pieces apart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameActivityTest {
    private GameActivity activity;
    private PuzzleView puzzle;

    @Before
    public void setUp() {
        // onCreate calls AdManager.loadBanner, so AdManager is initialised before the activity is
        // built.
        AdManager.init();
        activity = Robolectric.setupActivity(GameActivity.class);
        puzzle = activity.findViewById(R.id.puzzle);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ImageView piece(int position) {
        // Assumes PuzzleView's children are in board order, so child i is the piece at position i.
        return (ImageView) puzzle.getChildAt(position);
    }

    private static Bitmap bitmap(ImageView view) {
        // Pieces are expected to hold BitmapDrawables; any other drawable fails the cast.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Taps the pieces at these positions, then lets a swap's animation end. */
    private void tap(int... positions) {
        for (int position : positions) piece(position).performClick();
        // 400 ms is taken to cover a swap animation, so the next check sees the finished board.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** The position a piece's picture belongs at, found among the cuts of the board's picture. */
    private int home(ImageView view, int side) {
        Bitmap image = puzzle.getImage();
        // Integer division gives the cell size. A 300 x 300 image at side 3 gives 100 x 100 cells.
        // Any remainder pixels, as in a 301-wide image, are never compared.
        int width = image.getWidth() / side, height = image.getHeight() / side;
        for (int i = 0; i < side * side; i++) {
            // Cell i sits at column i % side and row i / side. For example, i = 5 maps to x = 200,
            // y = 100 in the 300 x 300 case.
            if (Bitmap.createBitmap(image, i % side * width, i / side * height, width, height).sameAs(bitmap(view))) return i;
        }
        // -1 when no cut matches, as for the blank piece in slide mode.
        return -1;
    }

    /** Solves the board in exchange mode, one swap at a time. */
    private void solve() {
        // Works like a selection sort. Each position pulls in the later piece that belongs there,
        // so 9 pieces need at most 8 swaps. The 9 and 3 fit the level-1 board only.
        for (int position = 0; position < 9; position++) {
            for (int other = position + 1; other < 9; other++) {
                // After a swap, the piece at other is the one displaced from position, which
                // belongs elsewhere, so the inner loop can go on safely.
                if (home(piece(other), 3) == position) tap(position, other);
            }
        }
    }

    private AnimatedDialog dialog() {
        // Only the most recently created dialog is returned.
        return (AnimatedDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void screenShowsBoardPreviewLevelMovesAndTime() {
        // Level 1 is a 3 x 3 board.
        assertEquals(9, puzzle.getChildCount());
        assertSame(puzzle.getImage(), ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.preview)).getDrawable()).getBitmap());
        assertTrue(puzzle.getImage().sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.picture1)));
        assertEquals("Level 1", text(R.id.level));
        assertEquals("Moves: 0", text(R.id.moves));
        // Exchange mode, the default, gives 60 s.
        assertEquals("Time: 60 s", text(R.id.time));
    }

    @Test
    public void exchangeTintsDropsAndSwapsPieces() {
        // A single tap only selects a piece, marked by a color filter.
        tap(0);
        assertNotNull(piece(0).getColorFilter());
        // Tapping the selected piece again clears the selection without counting a move.
        tap(0);
        assertNull(piece(0).getColorFilter());
        assertEquals("Moves: 0", text(R.id.moves));

        Bitmap first = bitmap(piece(0)), second = bitmap(piece(1));
        tap(0, 1);
        assertEquals("Moves: 1", text(R.id.moves));
        // A swap moves the very same bitmap instances between the two positions.
        assertSame(second, bitmap(piece(0)));
        assertSame(first, bitmap(piece(1)));
    }

    @Test
    public void solvedBoardEndsOnceAndNextLevelAddsARowAndColumn() {
        solve();
        // Solving must produce exactly one result dialog, not one per later swap.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(dialog().isShowing());
        assertTrue(((TextView) dialog().findView(R.id.message)).getText().toString().startsWith("Level 1 completed in "));
        // The round is over: taps do nothing.
        tap(0);
        assertNull(piece(0).getColorFilter());

        dialog().findView(R.id.action).performClick();
        // Next level runs increaseLevel as the interstitial's follow-up, which needs the looper to
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Level 2", text(R.id.level));
        // Level 2 is 4 x 4, so one row and one column are added.
        assertEquals(16, puzzle.getChildCount());
    }

    @Test
    public void slideMovesOnlyAPieceBesideTheBlank() {
        activity.findViewById(R.id.mode).performClick();
        // In slide mode, position 8 holds the blank piece.
        Bitmap blank = bitmap(piece(8)), beside = bitmap(piece(7));
        // Tapping the blank itself is not a move.
        tap(8);
        // Position 0 is not beside position 8. Only 5 and 7 are, on a 3 x 3 board.
        tap(0);
        assertEquals("Moves: 0", text(R.id.moves));
        // Position 7 is beside the blank, so this counts as a move.
        tap(7);
        assertEquals("Moves: 1", text(R.id.moves));
        assertSame(beside, bitmap(piece(8)));
        // The slide swapped the blank and its neighbour.
        assertSame(blank, bitmap(piece(7)));
    }

    @Test
    public void slideBoardsCanBeSolved() {
        activity.findViewById(R.id.mode).performClick();
        // Twenty resets sample twenty shuffles.
        for (int round = 0; round < 20; round++) {
            // With the blank last, a board can be solved only when its pieces are an even permutation.
            int[] homes = new int[8];
            // The blank at position 8 is left out, so only the eight picture pieces are ordered.
            for (int position = 0; position < 8; position++) homes[position] = home(piece(position), 3);
            int inversions = 0;
            for (int i = 0; i < 8; i++) {
                // For example, homes starting 1, 0, 2, ... with the rest in order give one
                // inversion: an odd count and an unsolvable board.
                for (int j = i + 1; j < 8; j++) if (homes[i] > homes[j]) inversions++;
            }
            assertEquals(0, inversions % 2);
            // reset reshuffles, giving a new board for the next round.
            puzzle.reset();
        }
    }

    @Test
    public void timeUpEndsTheRoundAndOffersTheSameLevel() {
        // 65 s runs past the 60 s limit with margin, so the time-up dialog has been shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        assertEquals("Time: 0 s", text(R.id.time));
        assertEquals("Try again", ((TextView) dialog().findView(R.id.action)).getText().toString());
        dialog().findView(R.id.action).performClick();
        // Try again dismisses the dialog and restarts the same level with the full time.
        assertFalse(dialog().isShowing());
        assertEquals("Level 1", text(R.id.level));
        assertEquals("Time: 60 s", text(R.id.time));
    }

    @Test
    public void hintMarksMisplacedPiecesUntilTheNextMove() {
        activity.findViewById(R.id.hint).performClick();
        for (int position = 0; position < 9; position++) {
            // A piece is tinted exactly when it is out of place.
            assertEquals(home(piece(position), 3) != position, piece(position).getColorFilter() != null);
        }
        tap(0, 1);
        // Any move clears every hint tint.
        for (int position = 0; position < 9; position++) assertNull(piece(position).getColorFilter());
    }

    @Test
    public void pictureListRestartsTheBoardWithTheTappedPicture() {
        RecyclerView pictures = activity.findViewById(R.id.pictures);
        assertEquals(3, pictures.getAdapter().getItemCount());
        assertTrue(pictures.getItemDecorationAt(0) instanceof PageIndicatorDecoration);
        // A move is made first, so "Moves: 0" afterwards proves the board restarted.
        tap(0, 1);
        // Taps the third thumbnail, which maps to PICTURES[2].
        pictures.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(puzzle.getImage().sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.picture3)));
        assertEquals("Moves: 0", text(R.id.moves));
    }

    @Test
    public void modeControlSwitchesBetweenExchangeAndSlide() {
        activity.findViewById(R.id.mode).performClick();
        // Slide mode gives 120 s, and the button now offers the other mode.
        assertEquals("Time: 120 s", text(R.id.time));
        assertEquals("Exchange", text(R.id.mode));
        // The blank piece of slide mode sits in the last cell.
        assertEquals(0, bitmap(piece(8)).getPixel(0, 0));
        activity.findViewById(R.id.mode).performClick();
        assertEquals("Time: 60 s", text(R.id.time));
        assertEquals("Slide", text(R.id.mode));
    }
}

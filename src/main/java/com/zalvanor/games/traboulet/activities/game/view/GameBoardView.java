/*
 * Lays out marble views on an 11-by-11 cell grid: the 7x7 playing area sits at layout cells 2 to
 * 8, the inner border (index -1 or 7) holds ejected marbles and the outer border (index -2 or 8)
 * holds conquered ones. The first onDraw measures the cell size, hooks touch handling on the
 * enclosing layout and tells the controller the view is ready, so initGameBoard must set the
 * controller before that draw and addMarbleView can only work after it. marbles_ records which
 * on-board marble occupies each square, and the eight lane arrays record which border slots are
 * taken. updatePos routes a marble into a lane according to its status, then sets its layout
 * margins from its grid position.
 */
package com.zalvanor.games.traboulet.activities.game.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalvanor.games.traboulet.R;
import com.zalvanor.games.traboulet.activities.game.GameActivity;
import com.zalvanor.games.traboulet.activities.game.GameController;
import com.zalvanor.games.traboulet.activities.game.common.EnumDirection;
import com.zalvanor.games.traboulet.activities.game.common.EnumMarbleColor;
import com.zalvanor.games.traboulet.activities.game.common.EnumMarbleStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameBoardView extends ImageView {
	
	private static final Logger logger_ = LoggerFactory.getLogger(GameBoardView.class);
	
	/**
	 * Set by initGameBoard; told through viewIsReady once the first draw has sized the board.
	 */
	protected GameController controller_ = null;
	
	/**
	 * Stays null until the first onDraw. onDraw uses that to run drawBoard only once, and
	 * addMarbleView needs it set.
	 */
	private RelativeLayout gameBoardLayout_ = null;
	
	/**
	 * On-board marbles indexed [row][col] with board indices 0..6; a square's layout cell is index
	 * + 2. A null entry means no marble is registered on that square.
	 */
	private MarbleView marbles_[][] = new MarbleView[7][7];
	
	/**
	 * Conquest lanes, one per side, filled from index 0 upward; their marbles sit at row or column
	 * -2 or 8.
	 */
	private MarbleView leftConquestLane_[] = new MarbleView[7];
	private MarbleView topConquestLane_[] = new MarbleView[7];
	private MarbleView rightConquestLane_[] = new MarbleView[7];
	private MarbleView bottomConquestLane_[] = new MarbleView[7];
	
	/**
	 * Ejection lanes; slot i is the border cell beside board row or column i, at -1 or 7.
	 */
	private MarbleView leftEjectionLane_[] = new MarbleView[7];
	private MarbleView topEjectionLane_[] = new MarbleView[7];
	private MarbleView rightEjectionLane_[] = new MarbleView[7];
	private MarbleView bottomEjectionLane_[] = new MarbleView[7];
	
	// Two border cells on each side of the 7x7 board
	private final int nbCols_ = 11;
	/**
	 * Static, so getCellSize returns the same value to every caller; it is 0 until the first
	 * drawBoard. Example: clip bounds 1100x1400 give min 1100 / 11 = 100.0.
	 */
	private static double cellSize_;
	/**
	 * Position of this view within its parent, added to every computed pixel position.
	 */
	private int leftMargin_;
	private int topMargin_;
	
	public static double getCellSize() {
		return cellSize_;
	}

	
	public GameBoardView(Context context) {
		super(context);
		leftMargin_ = 0;
		topMargin_ = 0;
	}

	public GameBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		leftMargin_ = 0;
		topMargin_ = 0;
	}

	public GameBoardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		leftMargin_ = 0;
		topMargin_ = 0;
	}
	


	/****************************************************
	 * Initialization & dessin du plateau
	 ****************************************************/
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Using gameBoardLayout_ as a done flag keeps later redraws from repeating the setup. Edit
		// mode skips it because drawBoard relies on GameActivity.instance().
		if (gameBoardLayout_ == null && !this.isInEditMode()) {
			drawBoard(canvas);

			// Indiquer au contrôleur que la vue est prête => l'informer du dimensionnement du plateau
			controller_.viewIsReady();
		}
	}
	
	/**
	 * Must run before the first onDraw, since onDraw calls controller_.viewIsReady.
	 */
	void initGameBoard(GameController controller) {
		controller_ = controller;
		
		clearAllLanes();
	}
	
	
	private void drawBoard(Canvas canvas) {

		GameActivity activity = GameActivity.instance();
		
		Rect bounds = new Rect();
		canvas.getClipBounds(bounds);
		
		cellSize_ = Math.min(bounds.width(), bounds.height()) / (double) nbCols_;
		// Offsets come from where this view sits in its parent, so computePosX and computePosY
		// shift every cell by that amount.
		leftMargin_ = this.getLeft();
		topMargin_ = this.getTop();
		
		logger_.debug("leftMargin={}, topMargin={}, bounds={} => cellSize={}", 
					  leftMargin_, topMargin_, bounds, cellSize_);
		
		gameBoardLayout_ = activity.findViewById(R.id.FullGameBoardLayout);

		// Touches are taken on the enclosing layout rather than on each marble, then forwarded to
		// a single marble for the whole gesture.
		gameBoardLayout_.setOnTouchListener(new OnTouchListener() {
			// Marble chosen on ACTION_DOWN, kept so MOVE and UP still reach it after the finger
			// leaves its cell.
			MarbleView previousMarble_ = null;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Calling performClick on UP keeps the view's click handling working alongside
					// this custom listener.
					v.performClick();
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN ||
					event.getAction() == MotionEvent.ACTION_MOVE ||
					event.getAction() == MotionEvent.ACTION_UP) {
					float posX = event.getX();
					float posY = event.getY();
					
					MarbleView marble;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// Rounding and then removing the two border cells can land one square away
						// from the touched one; findNearestMarble's 3x3 search absorbs this.
						// Example with cellSize 100 and margin 0: y=260 rounds to 3, giving index
						// 1, while the touched square is index 0 with its centre at 250.
						int row = computeGridRow((int)posY) - 2;
						int col = computeGridCol((int)posX) - 2;
							
						marble = findNearestMarble(row, col, posY, posX);
						previousMarble_ = marble;
					}
					else {
						// Keep dispatching to the marble picked on ACTION_DOWN
						marble = previousMarble_;
						if (event.getAction() == MotionEvent.ACTION_UP) {
							previousMarble_ = null;
						}
					}
					if (marble != null) {
						// The marble's own handler decides whether the event is consumed; with no
						// marble nearby the listener returns false.
						return marble.onTouchEvent(event);
					}
				}
				
				return false;
			}
			
		});

		
	}

	/**
	 * Scans the 3x3 block around (row, col), skipping squares off the board or empty, and returns
	 * the marble whose centre is closest by squared distance; null when the block holds none. row
	 * and col may lie outside 0..6.
	 */
	protected MarbleView findNearestMarble(int row, int col, float posY, float posX) {
		MarbleView nearestMarble = null;
		float minDist = Float.MAX_VALUE;
		
		for (int offsetRow = -1; offsetRow <= 1; offsetRow++) {
			int tmpRow = row + offsetRow;
			if (tmpRow < 0 || tmpRow > 6)
				continue;
			for (int offsetCol = -1; offsetCol <= 1; offsetCol++) {
				int tmpCol = col + offsetCol;
				if (tmpCol < 0 || tmpCol > 6)
					continue;
				
				MarbleView marble = marbles_[tmpRow][tmpCol];
				if (marble != null) {
					// Distance to the marble's centre: board index i is layout cell i+2.
					float tmpPosX = computePosX(tmpCol + 2) + (float) cellSize_ / 2;
					float tmpPosY = computePosY(tmpRow + 2) + (float) cellSize_ / 2;
					float dist = (tmpPosX - posX) * (tmpPosX - posX) + (tmpPosY - posY) * (tmpPosY - posY);
					
					// Strict < keeps the first marble found when distances tie, scanning rows then
					// columns from the top-left.
					if (dist < minDist) {
						minDist = dist;
						nearestMarble = marble;
					}
				}
			}
		}
		return nearestMarble;
	}

	
	/**
	 * Converts a cell index to the pixel of its left edge, truncated. Example: col 4, cellSize
	 * 100, margin 30 gives 430.
	 */
	public int computePosX(int col) {
		return (int)(col * cellSize_ + leftMargin_);
	}
	public int computePosY(int row) {
		return (int)(row * cellSize_ + topMargin_);
	}
	
	/**
	 * Rounds instead of flooring, so a point past the middle of a cell maps to the next index; it
	 * inverts computePosX only at cell edges.
	 */
	public int computeGridCol(int posX) {
		return (int)Math.round((posX - leftMargin_) / cellSize_);
	}
	
	public int computeGridRow(int posY) {
		return (int)Math.round((posY - topMargin_)/ cellSize_);
	}
	

	/****************************************************
	 * Gestion des billes 
	 ****************************************************/
	
	void addMarbleView(MarbleView marbleView) {
		marbles_[marbleView.getRow()][marbleView.getCol()] = marbleView;
		
		// Ajouter la vue de la bille au plateau
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)cellSize_, (int)cellSize_);
		gameBoardLayout_.addView(marbleView, params);
		
		// Mettre à jour la position de la bille
		updatePos(marbleView);
	}

	public void updatePos(MarbleView marbleView) {
		
		// Mettre à jour la position de la bille
		switch (marbleView.getStatus()) {
		// On-board marbles keep their grid position; only lane-bound ones claim a slot first.
		case ON_BOARD:
			break;
		case EJECTED:
			putMarbleToEjectionLane(marbleView);
			break;
		case CONQUERED_BY_WHITE:
		case CONQUERED_BY_BLACK:
			putMarbleToConquestLane(marbleView);
			break;
		// An unknown status leaves the layout untouched.
		default:
			logger_.error("Invalid marble status: {}", marbleView);
			return;
		}
		// The cast expects the marble to have been added to the RelativeLayout by addMarbleView.
		// The +2 skips the border cells, so index -2 lands on layout cell 0.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)marbleView.getLayoutParams();
		params.leftMargin = computePosX(marbleView.getGridCol() + 2);
		params.topMargin = computePosY(marbleView.getGridRow() + 2);
		marbleView.setLayoutParams(params);
	}


	/**
	 * Any exception from the lookup or the update is logged with a grid dump rather than
	 * propagated.
	 */
	public void updateMarbleMoveable(Integer marbleId, int top, int bottom, int left, int right) {
		MarbleView marbleView = null;
		try {
			marbleView = GameView.findMarbleView(marbleId);
			marbleView.updateMarbleMoveable(top, bottom, left, right);
		}
		catch (Exception e) {
			logger_.error("{} => {}", marbleId, marbleView, e);
			logger_.error("{}", dumpMarbles());
		}
	}

	
	/**
	 * Builds a text grid for logs: a header of column numbers 0..6, then each row number followed
	 * by one 6-wide colour name per square, blank when empty.
	 */
	StringBuffer dumpMarbles() {
		StringBuffer dump = new StringBuffer();
		dump.append("\n").append(String.format("%6s%6s%6s%6s%6s%6s%6s", 0, 1, 2, 3, 4, 5, 6)).append("\n");
		for (int r = 0; r < 7; r++) {
			dump.append(String.format("%s", r));
			for (int c = 0; c < 7; c++) {
				MarbleView marbleView = marbles_[r][c];
				String s = "";
				if (marbleView != null) {
					s = marbleView.getColor().toString();
				}
				dump.append(String.format("%6s", s));
			}
			dump.append("\n");
		}
		return dump;
	}


	public void updateMarbleView(Integer marbleId, Integer r, Integer c) {
		MarbleView marbleView = GameView.findMarbleView(marbleId);
		
		// Clears the old square before updateMarble changes the grid position. The identity check
		// leaves the square alone if another marble is already registered there.
		if (marbleView.getStatus() == EnumMarbleStatus.ON_BOARD &&
			marbles_[marbleView.getGridRow()][marbleView.getGridCol()] == marbleView) {
			marbles_[marbleView.getGridRow()][marbleView.getGridCol()] = null;
		}
		
		showMarbleView(marbleView, r, c);
	}

	private void showMarbleView(MarbleView marbleView, Integer r, Integer c) {
	
		// The marble is positioned first, claiming a lane slot if it is off the board, so the grid
		// write below uses its new position; only on-board marbles go back into marbles_.
		marbleView.updateMarble(r, c);
		updatePos(marbleView);

		if (marbleView.getStatus() == EnumMarbleStatus.ON_BOARD) {
			marbles_[marbleView.getGridRow()][marbleView.getGridCol()] = marbleView;
		}
	}

	
	public void slideMarbles(final int row, final int col,
							 final EnumDirection direction,
							 final float offsetY, final float offsetX,
							 final int nbMarbles) {
		// Posted to the UI thread because slideMarble changes views.
		GameActivity.instance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Faire slider nbMarbles billes sur le plateau
				int newRow = row;
				int newCol = col;
				try {
					for (int bidx = 0; bidx < nbMarbles; bidx++) {
						
						// Walks nbMarbles consecutive squares from (row, col), stepping by the
						// direction's dirX and dirY, and leaves marbles_ unchanged. Example: dirX
						// 1 and dirY 0 from (3,2) with 3 marbles visits (3,2), (3,3) and (3,4).
						MarbleView marbleView = marbles_[newRow][newCol];
						marbleView.slideMarble(direction, offsetX, offsetY);
						
						newCol += direction.getDirX();
						newRow += direction.getDirY();
					}
				}
				catch (Throwable e) {
					logger_.error("{},{}/{},nbMarbles={} => {},{}", row, col, direction, nbMarbles, newRow, newCol, e);
					logger_.error("{}", dumpMarbles());
				}
			}
		});
	}

	/**
	 * Re-applying updatePos along the same run of squares resets each on-board marble's layout
	 * margins from its unchanged grid position.
	 */
	public void invalidSlide(MarbleView startingMarbleView, EnumDirection direction, Integer nbRepositionedMarbles) {
		// Remettre en place nbRepositionedMarbles billes sur le plateau
		int newRow = startingMarbleView.getRow();
		int newCol = startingMarbleView.getCol();
		for (int bidx = 0; bidx < nbRepositionedMarbles; bidx++) {
			
			MarbleView marbleView = marbles_[newRow][newCol];
			updatePos(marbleView);
			
			newCol += direction.getDirX();
			newRow += direction.getDirY();
		}
	}
	
	/**
	 * Blocks the calling thread. An interruption is logged and not rethrown, so the thread's
	 * interrupt flag stays cleared.
	 */
	protected void sleep(int delay) {
		try {
			Thread.sleep(delay);
		} catch (InterruptedException e) {
			logger_.error("", e);
		}
	}


	// marbles : array of object tuples (id, r, c, status)
	public void updateGameBoard(Object[][] marbles) {

		// Lanes are emptied first so each off-board marble in the array claims a slot afresh;
		// marbles_ itself is not cleared.
		clearAllLanes();

		for (Object[] marble : marbles) {
			// The status is set before showMarbleView so updatePos sends the marble to the
			// matching lane.
			updateMarbleStatus((Integer)marble[0], (EnumMarbleStatus)marble[3]);
			MarbleView marbleView = GameView.findMarbleView((Integer)marble[0]);
			showMarbleView(marbleView, (Integer)marble[1], (Integer)marble[2]);
		}
	}


	void clearEjectionLanes() {
		for (int i = 0; i < 7; i++) {
			leftEjectionLane_[i] = null;
			topEjectionLane_[i] = null;
			rightEjectionLane_[i] = null;
			bottomEjectionLane_[i] = null;
		}
	}

	void clearConquestLanes() {
		for (int i = 0; i < 7; i++) {
			leftConquestLane_[i] = null;
			topConquestLane_[i] = null;
			rightConquestLane_[i] = null;
			bottomConquestLane_[i] = null;
		}
	}

	void clearAllLanes() {
		clearEjectionLanes();
		clearConquestLanes();
	}

	/**
	 * Prefers the lane on the side the marble left by; when that lane is full it falls back to
	 * putInFrontierLane.
	 */
	private void putMarbleToEjectionLane(MarbleView marbleView) {
		int row = marbleView.getGridRow();
		int col = marbleView.getGridCol();
		
		MarbleView[] lane = findEjectionLane(row, col);
		// This check ensures putInSameLaneFromPosition finds a free slot; with none, nearestIdx
		// would stay -1.
		if (laneSize(lane) < 7) {
			// With respect to ABSOLUTE position
			// Try to put in the same lane as much as possible
			putInSameLaneFromPosition(lane, row, col, marbleView);
		}
		else {
			// Try to put on a frontier lane
			putInFrontierLane(row, col, marbleView);
		}
	}

	/**
	 * White's conquests go to the bottom lane if red and to the right lane otherwise; black's go
	 * to the top lane if red and the left lane otherwise. Each takes the next index. Top and
	 * bottom fill left to right, left fills top to bottom, and right fills bottom to top (6 -
	 * idx). A marble reaching a full lane is not placed.
	 */
	private void putMarbleToConquestLane(MarbleView marbleView) {
		MarbleView[] conquestLane;
		if (marbleView.getStatus() == EnumMarbleStatus.CONQUERED_BY_WHITE) {
			if (marbleView.getColor() == EnumMarbleColor.RED) {
				conquestLane = bottomConquestLane_;
				int idx = laneSize(conquestLane);
				if (idx < 7) {
					conquestLane[idx] = marbleView;
					marbleView.updatePosition(8, idx);
				}
			}
			else {
				conquestLane = rightConquestLane_;
				int idx = laneSize(conquestLane);
				if (idx < 7) {
					conquestLane[idx] = marbleView;
					marbleView.updatePosition(6-idx, 8);
				}
			}
		}
		else {
			if (marbleView.getColor() == EnumMarbleColor.RED) {
				conquestLane = topConquestLane_;
				int idx = laneSize(conquestLane);
				if (idx < 7) {
					conquestLane[idx] = marbleView;
					marbleView.updatePosition(-2, idx);
				}
			}
			else {
				conquestLane = leftConquestLane_;
				int idx = laneSize(conquestLane);
				if (idx < 7) {
					conquestLane[idx] = marbleView;
					marbleView.updatePosition(idx, -2);
				}
			}
		}
	}

	/**
	 * A marble that left past the top (row < 0) tries the left lane, past the bottom the right
	 * lane, past the left the bottom lane, and otherwise the top lane. If that lane is also full,
	 * the lane opposite it is used. Each start cell is slot 0, and the offsets step one square
	 * along the lane.
	 */
	private void putInFrontierLane(Integer row, Integer col,
			MarbleView marble) {
		// Try to put on a frontier lane
		MarbleView[] relativeLeftLane;
		int startRow, startCol;
		int offsetRow, offsetCol;
		if (row < 0) {
			relativeLeftLane = leftEjectionLane_;
			startRow = 0; startCol = -1;
			offsetRow = 1; offsetCol = 0;
		}
		else if (row > 6) {
			relativeLeftLane = rightEjectionLane_;
			startRow = 0; startCol = 7;
			offsetRow = 1; offsetCol = 0;
		}
		else if (col < 0) {
			relativeLeftLane = bottomEjectionLane_;
			startRow = 7; startCol = 0;
			offsetRow = 0; offsetCol = 1;
		}
		else {
			relativeLeftLane = topEjectionLane_;
			startRow = -1; startCol = 0;
			offsetRow = 0; offsetCol = 1;
		}
		
		if (laneSize(relativeLeftLane) < 7) {
			putInNearestPlaceInLane(relativeLeftLane, row, col,
					startRow, startCol,
					offsetRow, offsetCol, marble);
		}
		else {
			// Take the opposite lane
			MarbleView[] relativeRightLane;
			int nextRow, nextCol;
			int offsetRow2, offsetCol2;
			if (row < 0) {
				relativeRightLane = rightEjectionLane_;
				nextRow = 0; nextCol = 7;
				offsetRow2 = 1; offsetCol2 = 0;
			}
			else if (row > 6) {
				relativeRightLane = leftEjectionLane_;
				nextRow = 0; nextCol = -1;
				offsetRow2 = 1; offsetCol2 = 0;
			}
			else if (col < 0) {
				relativeRightLane = topEjectionLane_;
				nextRow = -1; nextCol = 0;
				offsetRow2 = 0; offsetCol2 = 1;
			}
			else {
				relativeRightLane = bottomEjectionLane_;
				nextRow = 7; nextCol = 0;
				offsetRow2 = 0; offsetCol2 = 1;
			}
			
			putInNearestPlaceInLane(relativeRightLane, row, col,
					nextRow, nextCol,
					offsetRow2, offsetCol2, marble);
			
		}
	}

	/**
	 * Takes the first free slot, not the one nearest row and col; slot i sits i steps from the
	 * start. Example: start (0,-1), step (1,0), with slots 0 and 1 taken, gives (2,-1). If all
	 * seven are taken, nothing is placed.
	 */
	private void putInNearestPlaceInLane(MarbleView[] lane,
			int row, int col,
			int startRow, int startCol,
			int offsetRow, int offsetCol,
			MarbleView marbleView) {
		int newRow = startRow,
			newCol = startCol;
		for (int i = 0; i < 7; i++) {
			if (lane[i] == null) {
				// Place in this cell
				lane[i] = marbleView;
				marbleView.updatePosition(newRow, newCol);
				break;
			}
			newRow += offsetRow;
			newCol += offsetCol;
		}
	}

	/**
	 * A row outside 0..6 means the marble left by the top or bottom, so the lane runs horizontally
	 * and the column is the reference; otherwise the row is. Picks the free slot closest to it,
	 * the lower one on a tie. Example: row -1, col 3, slot 3 taken, 2 and 4 free: picks 2, giving
	 * (-1, 2).
	 */
	private void putInSameLaneFromPosition(MarbleView[] lane, Integer row,
			Integer col, MarbleView marbleView) {
		boolean horizontal = !(row >= 0 && row <= 6);
		int position = horizontal ? col : row;
		logger_.debug("horizontal={} => idx={}", horizontal, position);
		int nearestIdx = -1, minDist = Integer.MAX_VALUE;
		for (int i = 0; i < 7; i++) {
			int dist = Math.abs(i-position);
			if (lane[i] == null &&
				dist < minDist) {
				nearestIdx = i;
				minDist = dist;
			}
		}
		logger_.debug("Place trouvée: nearestIdx={}", nearestIdx);
		lane[nearestIdx] = marbleView;
		if (horizontal) {
			marbleView.updatePosition(row, nearestIdx);
		}
		else {
			marbleView.updatePosition(nearestIdx, col);
		}
	}

	/**
	 * Counts occupied slots; conquest placement also uses this count as the next index to fill.
	 */
	private int laneSize(MarbleView[] lane) {
		int cpt = 0;
		for (int i = 0; i < 7; i++) {
			if (lane[i] != null)
				cpt++;
		}
		return cpt;
	}

	/**
	 * Tests the row first, so a marble whose row and column are both off the board is given the
	 * top or bottom lane.
	 */
	private MarbleView[] findEjectionLane(Integer row, Integer col) {
		return row < 0 ? topEjectionLane_ : row > 6 ? bottomEjectionLane_
				: col < 0 ? leftEjectionLane_ : rightEjectionLane_;
	}

	/**
	 * Looks up the marble view by id and sets only its status; updateGameBoard calls this before
	 * repositioning each marble.
	 */
	public void updateMarbleStatus(Integer id,
			EnumMarbleStatus status) {
		GameView.findMarbleView(id).updateStatus(status);
	}
	
}

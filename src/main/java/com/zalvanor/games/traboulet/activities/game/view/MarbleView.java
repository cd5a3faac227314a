package com.zalvanor.games.traboulet.activities.game.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalvanor.games.traboulet.R;
import com.zalvanor.games.traboulet.activities.game.GameController;
import com.zalvanor.games.traboulet.activities.game.common.EnumDirection;
import com.zalvanor.games.traboulet.activities.game.common.EnumMarbleColor;
import com.zalvanor.games.traboulet.activities.game.common.EnumMarbleStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sub-class of ImageView to draw a marble. The image used will be fixed (depending on the marble color) but location of it will be
 * flexible.
 * 
 */
public class MarbleView extends ImageView {

	/** Logger */
	private static final Logger logger_ = LoggerFactory.getLogger(MarbleView.class);

	/** The marble color */
	private EnumMarbleColor color_;

	/** The status */
	private EnumMarbleStatus status_;

	/** The row */
	private int row_;

	/** The col */
	private int col_;

	/** The layout graphic parameters */
	private RelativeLayout.LayoutParams params_;

	/** The controller */
	private GameController controller_;

	/** The ID */
	private Integer marbleId_;

	/**
	 * Raw screen X where the drag began. Raw coordinates stay put while the view itself moves, so
	 * dx is always the total displacement since ACTION_DOWN.
	 */
	private float startX_;

	private float startY_;

	/** Starting margins */
	private int topMargin_;
	private int leftMargin_;

	/**
	 * Number of cells the marble may move in each direction; zero means blocked. ACTION_DOWN
	 * resets all four to zero before selectMarble, so no slide happens until they are set to a
	 * positive count again.
	 */
	private int nbTop_;
	private int nbBottom_;
	private int nbLeft_;
	private int nbRight_;

	/**
	 * Set together with row_/col_ by updateMarble, but updatePosition changes only these two.
	 */
	private int gridRow_;
	private int gridCol_;

	/** Allow to know if the marble is being manually moved */
	private boolean moving_ = false;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public MarbleView(Context context) {
		super(context);
	}

	/**
	 * Initialization of this view
	 */
	void init() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The resting margins are captured only while no drag is in progress, so drag offsets
		// always apply to the last settled position.
		if (!moving_) {
			params_ = (RelativeLayout.LayoutParams) this.getLayoutParams();
			this.leftMargin_ = params_.leftMargin;
			this.topMargin_ = params_.topMargin;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only the active human player may drag their own on-board marbles. params_ stays
				// null until the first draw.
				if (params_ != null
						&& GameView.getActivePlayerView() != null
						&& GameView.getActivePlayerView().isHuman()
						&& GameView.getActivePlayerView().getColor() == color_
						&& status_ == EnumMarbleStatus.ON_BOARD) {
					moving_ = true;

					startX_ = event.getRawX();
					startY_ = event.getRawY();

					leftMargin_ = params_.leftMargin;
					topMargin_ = params_.topMargin;
					// Clear the previous counts, so a stale count cannot trigger a move.
					updateMarbleMoveable(0, 0, 0, 0);

					controller_.selectMarble(marbleId_);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (moving_) {
					// Snap back to the margins saved at ACTION_DOWN. A committed move has already
					// been reported through moveMarble.
					params_.topMargin = topMargin_;
					params_.leftMargin = leftMargin_;
					this.setLayoutParams(params_);

					moving_ = false;
				}
				return this.performClick();
			case MotionEvent.ACTION_MOVE:
				if (moving_) {
					EnumDirection direction = null;

					float dx = event.getRawX() - startX_;
					float dy = event.getRawY() - startY_;

					float absDx = Math.abs(dx);
					float absDy = Math.abs(dy);

					int nb = 0;
					// The dominant axis must be more than twice the other and at least 10 px. For
					// example, dx=30, dy=10 gives RIGHT, while dx=30, dy=20 gives no direction.
					if (absDx > 2 * absDy && absDx >= 10) {
						if (dx > 0) {
							direction = EnumDirection.RIGHT;
							nb = nbRight_;
						} else {
							direction = EnumDirection.LEFT;
							nb = nbLeft_;
						}
					} else if (absDy > 2 * absDx && absDy >= 10) {
						if (dy > 0) {
							direction = EnumDirection.BOTTOM;
							nb = nbBottom_;
						} else {
							direction = EnumDirection.TOP;
							nb = nbTop_;
						}
					}

					if (nb > 0 || (direction == null && absDx < 10 && absDy < 10)) {
						// Marble must be slid
						if (direction == null) {
							slideMarble(null, dx, dy);
						} else {
							controller_.slideMarbles(row_, col_, direction, dx, dy, nb);
						}

						// Once a move is committed the drag is released, so later MOVE events fall
						// through to super.
						if (nb > 0) {
							controller_.moveMarble(marbleId_, direction);
							// In any case we release this marble
							moving_ = false;
						}
					}

					return true;
				}
				break;
			default:
				break;
		}

		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/**
	 * Allow to slide the marble (for this direction)
	 * 
	 * @param direction
	 * @param dx
	 * @param dy
	 */
	public void slideMarble(EnumDirection direction, float dx, float dy) {

		// dx and dy are totals since ACTION_DOWN, added to the start margins. A null direction
		// moves both axes. Otherwise only movement toward the given direction is applied.
		if ((direction == null) || (direction == EnumDirection.RIGHT && dx > 0) || (direction == EnumDirection.LEFT && dx < 0)) {
			int left = (int) (this.leftMargin_ + dx);
			params_.leftMargin = left;
		}
		if ((direction == null) || (direction == EnumDirection.TOP && dy < 0) || (direction == EnumDirection.BOTTOM && dy > 0)) {
			int top = (int) (this.topMargin_ + dy);
			params_.topMargin = top;
		}

		this.setLayoutParams(params_);
	}

	/**
	 * Controller setter
	 * 
	 * @param controller
	 */
	public void setController(GameController controller) {
		this.controller_ = controller;
	}

	/**
	 * Parameter order is top, bottom, left, right, which differs from the assignment order below.
	 */
	public void updateMarbleMoveable(int top, int bottom, int left, int right) {
		nbTop_ = top;
		nbLeft_ = left;
		nbBottom_ = bottom;
		nbRight_ = right;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "MarbleView [marbleId_=" + marbleId_ + ", row_=" + row_ + ", col_=" + col_ + ", status_=" + status_ + ", color_="
				+ color_
				+ ", gridRow_=" + gridRow_ + ", gridCol_=" + gridCol_ + ", moving_=" + moving_ + "]";
	}

	/**
	 * Initialize this marble
	 * 
	 * @param marbleId
	 * @param row
	 * @param col
	 * @param color
	 */
	public void setMarble(Integer marbleId, Integer row, Integer col, EnumMarbleColor color) {
		marbleId_ = marbleId;
		color_ = color;

		int imageId = 0;
		// An unexpected color logs and returns before the position and status are set, so the
		// marble is never ON_BOARD and cannot be dragged.
		switch (color_) {
			case RED:
				imageId = R.drawable.marble_red;
				break;
			case BLACK:
				imageId = R.drawable.marble_black;
				break;
			case WHITE:
				imageId = R.drawable.marble_white;
				break;
			default:
				logger_.error("invalid color: " + color_);
				return;
		}

		this.setImageResource(imageId);

		updateMarble(row, col);
		// Dragging is allowed only while the status is ON_BOARD.
		updateStatus(EnumMarbleStatus.ON_BOARD);
	}

	/**
	 * @return the gridRow_
	 */
	public int getGridRow() {
		return gridRow_;
	}

	/**
	 * @param gridRow
	 *            the gridRow_ to set
	 */
	public void setGridRow(int gridRow) {
		this.gridRow_ = gridRow;
	}

	/**
	 * @return the gridCol_
	 */
	public int getGridCol() {
		return gridCol_;
	}

	/**
	 * @param gridCol
	 *            the gridCol_ to set
	 */
	public void setGridCol(int gridCol) {
		this.gridCol_ = gridCol;
	}

	/**
	 * Update position of this marble
	 * 
	 * @param row
	 * @param col
	 */
	public void updateMarble(Integer row, Integer col) {
		row_ = row;
		col_ = col;
		updatePosition(row, col);
	}

	public void updatePosition(int row, int col) {
		gridRow_ = row;
		gridCol_ = col;
	}

	/**
	 * Allow to update this marble status
	 * 
	 * @param status
	 */
	public void updateStatus(EnumMarbleStatus status) {
		status_ = status;
	}

	public EnumMarbleStatus getStatus() {
		return status_;
	}

	/**
	 * @return the color_
	 */
	public EnumMarbleColor getColor() {
		return color_;
	}

	public int getRow() {
		return row_;
	}

	public int getCol() {
		return col_;
	}

	public Integer getMarbleId() {
		return marbleId_;
	}

}

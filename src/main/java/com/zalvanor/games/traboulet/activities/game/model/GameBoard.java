/*
 * Holds the 7x7 marble grid and the pooled turn state of a marble-pushing game, and applies the
 * push rules to them. reset or initFromMemento fill the grid, checkMoveable and
 * computePossibleMoves derive legal pushes from it, and moveMarbles carries a push out, marking
 * marbles pushed past the edge as ejected before conquerEjectedMarbles credits them to the active
 * player. The grid and the marble list in currentState_ hold the same Marble objects and must be
 * kept in step. Changes are reported to observers through the game singleton. evaluationPosition
 * scores a position, optionally after replaying a move sequence on a scratch copy, and mementos
 * snapshot the state so it can be restored.
 */
package com.zalvanor.games.traboulet.activities.game.model;

import com.zalvanor.games.traboulet.activities.game.common.EnumDirection;
import com.zalvanor.games.traboulet.activities.game.common.EnumMarbleColor;
import com.zalvanor.games.traboulet.activities.game.common.EnumMarbleStatus;
import com.zalvanor.games.traboulet.activities.game.common.EnumNotif;
import com.zalvanor.games.traboulet.activities.game.common.Move;
import com.zalvanor.games.traboulet.activities.game.common.MoveSequence;
import com.zalvanor.games.traboulet.activities.game.common.MoveSet;
import com.zalvanor.games.traboulet.activities.game.model.memento.IMemento;
import com.zalvanor.games.traboulet.activities.game.model.memento.IMementoOriginator;
import com.zalvanor.games.traboulet.tools.GenericPool;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameBoard implements IMementoOriginator {

	private static final Logger logger_ = LoggerFactory.getLogger(GameBoard.class);
	/**
	 * Score given once a side has seven reds; evaluationPosition multiplies it by 1000, giving
	 * 1,000,000,000, which still fits in an int.
	 */
	public static final int SCORE_MAX = 1000000;
		
	/**
	 * Row-major 7x7 grid, with null meaning an empty cell; it shares its Marble objects with the
	 * list in currentState_, so a change to a marble's row, column or status made through the grid
	 * is also seen through that list.
	 */
	private Marble[][]  marblesOnBoard_;
	/**
	 * Scratch grid used only by evaluationPosition to replay a move sequence on pooled copies; it
	 * is emptied again before that method returns.
	 */
	private Marble[][]  marblesOnBoardTmp_;
	/**
	 * Turn counters, last move and marble list, taken from a pool and never replaced; mementos
	 * restore into it through initFromElement.
	 */
	private GameBoardState currentState_; 
	
	/**
	 * Both grids start with every cell null, so reset or initFromMemento must run before any move
	 * is checked.
	 */
	public GameBoard() {
		marblesOnBoard_ = new Marble[7][7];
		marblesOnBoardTmp_ = new Marble[7][7];
		currentState_ = GameBoardState.GameBoardStateFactory.getElement();
	}
	
	/**
	 * reset
	 * @param rotationOn
	 */
	public void reset(boolean rotationOn) {
		
		// Codes are 0 empty, 1 red, and 2 and 3 the two player colours, swapped when rotationOn is
		// set; the layout gives 13 reds and 8 marbles of each player colour, 29 in all.
		int[][] initialLayout = new int[][] {{3,3,0,0,0,2,2},
								   {3,3,0,1,0,2,2},
								   {0,0,1,1,1,0,0},
								   {0,1,1,1,1,1,0},
								   {0,0,1,1,1,0,0},
								   {2,2,0,1,0,3,3},
								   {2,2,0,0,0,3,3}};

		List<Marble> marbles = new ArrayList<>();
		for(int i=0; i<7; ++i) {
			for(int j=0; j<7; ++j) {
				EnumMarbleColor color = null;
				
				switch(initialLayout[i][j]) {
					case 1: color = EnumMarbleColor.RED; break;
					case 2: color = rotationOn ? EnumMarbleColor.WHITE : EnumMarbleColor.BLACK; break;
					case 3: color = rotationOn ? EnumMarbleColor.BLACK : EnumMarbleColor.WHITE; break;
				}
				
				Marble marble = null;
				if (color != null) {
					// Ids come from the list size, so they run from 0 to 28 in the row-major order
					// of the layout.
					marble = Marble.MarbleFactory.getElement().init(i, j, color, EnumMarbleStatus.ON_BOARD, marbles.size());
					notifyObservers(EnumNotif.MARBLE_CREATION, marble.getMarbleId(), marble.getRow(), marble.getCol(), marble.getColor());
					marbles.add(marble);
				}
				// Every cell is written, nulls included, so marbles from a previous game are
				// cleared from the grid.
				marblesOnBoard_[i][j] = marble;
			}
		}
		
		// From here on the state's list is what notifyBoard, scoring and findMarble iterate.
		currentState_.setMarbles(marbles);
	}

	/**
	 * just to avoid notify observers from outside classes
	 * @param notif
	 * @param args
	 */
	protected void notifyObservers(EnumNotif notif, Object... args) {
		// Delegates to the game singleton, so the board keeps no observer list of its own.
		TrabouletGame.instance().notifyObservers(notif, args);
	} 
	
	/**
	 * Notifies the observers of the whole board
	 */
	public void notifyBoard() {
		// One row per marble, ejected and conquered ones included, holding id, row, column and
		// status.
		Object tuples[][] = new Object[currentState_.getMarbles().size()][4];
		int id = 0;
		for(Marble marble: currentState_.getMarbles()) {
			tuples[id][0] = marble.getMarbleId();
			tuples[id][1] = marble.getRow();
			tuples[id][2] = marble.getCol();
			tuples[id][3] = marble.getStatus();
			id++;
		}
		// The array is wrapped in an Object[] so the varargs call passes it as one argument
		// instead of spreading its rows into separate arguments.
		notifyObservers(EnumNotif.GAME_BOARD, new Object[] {tuples});
	}

	/**
	 * just to display the grid
	 */
	public StringBuffer dumpMarbles() {
		
		// Output is a header of column indices, then one line per row starting with its index;
		// each cell is padded to six characters and left blank when empty.
		StringBuffer dump = new StringBuffer();
		dump.append("MODEL: " + currentState_ + "\n");

		dump.append("\n").append(String.format("%6s%6s%6s%6s%6s%6s%6s", 0, 1, 2, 3, 4, 5, 6)).append("\n");
		for (int i=0; i < 7; ++i) {
			dump.append(String.format("%s", i));
			for (int j=0; j < 7; ++j) {
				Marble m = marblesOnBoard_[i][j]; 
				
				String s = "";
				if (m != null) {
					s = m.getColor().toString();
				}
				dump.append(String.format("%6s",  s));
			}
			dump.append("\n");
		}
		
		return dump;
	}
	
	/**
	 * compact dump of the board into the given id, one value per row
	 * @param id
	 */
	public void dumpLight(GameBoardId id) {
		for (int i=0; i < 7; ++i) {
			int value = 0;

			for (int j=0; j < 7; ++j) {
				Marble m = marblesOnBoard_[i][j]; 
				
				if (m != null) {
					value += m.getColor().ordinal();
				}
				// Each cell adds one decimal digit, its colour ordinal, with empty cells giving 0;
				// the multiply after every cell leaves a trailing zero, so ordinals 1,0,0,0,0,0,2
				// give 10000020.
				value *= 10;
			}
			id.setValue(i, value);
		}
	}
	
	/**
	 * getMarbleOnBoard
	 * @param row
	 * @param col
	 * @return
	 */
	public Marble getMarbleOnBoard(int row, int col) {
		// Indexes outside 0..6 throw ArrayIndexOutOfBoundsException; checkMoveable catches any
		// exception and returns null.
		return marblesOnBoard_[row][col];
	}

	/**
	 * getMarbleOnBoardColor
	 * @param row
	 * @param col
	 * @return
	 */
	public EnumMarbleColor getMarbleOnBoardColor(int row, int col) {
		// Null for an empty cell, so callers can compare colours directly with ==.
		EnumMarbleColor color = null;
		Marble marble = getMarbleOnBoard(row, col);
		if (marble != null) {
			color = marble.getColor();
		}
		return color;
	}
	
	/**
	 * check if the marble can be moved in the given direction and how many marbles will be moved
	 * @param colorPlayer
	 * @param row
	 * @param col
	 * @param direction
	 * @return a move when there is a move possible, null otherwise
	 */
	Move checkMoveable(EnumMarbleColor colorPlayer, int row, int col, EnumDirection direction) {
		// Returns null when the direction is null, the start cell is empty or not the player's
		// colour, the edge test fails, or the player's own marble would be pushed off; any
		// exception is logged and also yields null.
		try {
			Move move = null;

	    	// is marble selected and do we have an enought empty space to push ?
	    	int nbMarbles = 0;
			EnumMarbleColor color = getMarbleOnBoardColor(row, col);
	    	
	    	// Once this holds, color equals colorPlayer, which the off-board check in the walk
	    	// below relies on.
	    	boolean moveable = (direction != null && color == colorPlayer);
	    	
	    	if (moveable) {
				int dirX = direction.getDirX();
				int dirY = direction.getDirY();
				
				// test at the border
		    	switch(direction) {
		    	// Each case lets the push start only if the marble is on one edge line or its
		    	// neighbour on that side (row+1 for TOP, col+1 for LEFT, col-1 for RIGHT, row-1
		    	// for BOTTOM) is empty.
		    	case TOP:
		    		moveable = (row == 7-1 || (row > 0 && marblesOnBoard_[row+1][col] == null));
		    		break;
		    	case LEFT:
		    		moveable = (col == 7-1 || (col > 0 && marblesOnBoard_[row][col+1] == null));
		    		break;
		    	case RIGHT:
		    		moveable = (col == 0 || (col < 7-1 && marblesOnBoard_[row][col-1] == null));
		    		break;
	    		case BOTTOM:
		    		moveable = (row == 0 || (row < 7-1 && marblesOnBoard_[row-1][col] == null));
		    		break;
		    	default:
		    		logger_.error("Unexpected direction: {}", direction);
		    	}
	
		    	if (moveable) {
					// find if there is a free spot
					EnumMarbleColor possibleEjectedMarbleColor = null;
					boolean done = false;
					int tmpRow = row;
					int tmpCol = col;
	
					// Walks from the start cell along the direction counting consecutive marbles;
					// it stops at the first empty cell, which is not counted, or when the next
					// step leaves the board. Example: a line of three marbles reaching the edge
					// whose last is RED counts 3 and flags a red ejection, while the same line
					// ending in the player's colour is refused.
					while (!done) {
						EnumMarbleColor finalColor = getMarbleOnBoardColor(tmpRow, tmpCol); 
						
						// The offsets are applied after the read, so the stop test looks at the
						// next cell while the current marble has just been counted.
						tmpRow += dirY;
						tmpCol += dirX;
						done = (tmpRow < 0 || tmpRow > 7-1 ||
								tmpCol < 0 || tmpCol > 7-1 ||
								finalColor == null);
						
						if (finalColor != null) {
							nbMarbles++;
							
							if (done) {
								if (finalColor == color) {
									// we have to recompute nbMarbles, there is not a free spot
									// we recompute it on the fly. The result will be exact because 
									// we cannot enter in this "if" twice
									nbMarbles = 0;
								}
								else {
									// the possibly pushed marble
									possibleEjectedMarbleColor = finalColor;
								}
							}
						}
					}
				
					// The start cell always counts one marble, so zero here comes only from the
					// reset above, when the player's own marble would leave the board.
					if (nbMarbles > 0) {
						// found a way to move marble
						Marble marble = getMarbleOnBoard(row, col);
						// The last two flags record whether a marble leaves the board and whether
						// that marble is red.
						move = Move.MoveFactory.getElement().init(marble.getMarbleId(), row, col, direction, nbMarbles, 
									possibleEjectedMarbleColor != null, possibleEjectedMarbleColor == EnumMarbleColor.RED);
					}
		    	}
			}
			return move;
			
		} catch (Exception e) {
			logger_.error("{}: row={}, col={}, direction={}", colorPlayer, row, col, direction, e);
			return null;
		}
	}

	/**
	 * player is blocked when no more moves are possible
	 * @param player
	 * @return
	 */
	public boolean isPlayerBlocked(Player player) {
		// One pooled set serves every marble; the finally block returns it to the pool on both the
		// early false and the final true exit.
		MoveSet moves = MoveSet.MoveSetFactory.getElement();
		try {
			for(int i=0; i < 7; ++i) {
				for (int j=0; j < 7; ++j) {
					EnumMarbleColor color = getMarbleOnBoardColor(i, j);
					if (color == player.getColor()) {
					
						// The moves found are handed back to the move pool right after their count
						// is read, before the next marble is tried.
						computePossibleMoves(color, i, j, moves);
						boolean blocked = moves.size() == 0;
						Move.MoveFactory.releaseCollection(moves);
						if (!blocked) {
							return false;
						}
					}
				}
			}
			
			logger_.info("Player {} is blocked!", player.getColor());
			// Reached when no marble of the player's colour yields a move, including when the
			// player has none left on the grid or the turn condition in computePossibleMoves
			// fails.
			return true;
		}
		finally {
			MoveSet.MoveSetFactory.releaseElement(moves);
		}
	}
	
	/**
	 * get all possible moves at a given position, in every direction
	 * @param color
	 * @param row
	 * @param col
	 * @param moves
	 */
	public void computePossibleMoves(EnumMarbleColor color, int row, int col, MoveSet moves) {
		
		// possible move on the first move of the turn, or when the last move ejected a marble
		if (currentState_.getMoveInTurn() == 1 || currentState_.getLastTurnMove().isEjectedMarble()) {
		
			// Reached only on the first move of a turn or after an ejecting move, otherwise
			// nothing is added; the || short-circuits, so the last move is not read on a turn's
			// first move. Each direction adds at most one move, so the set grows by up to four.
			Move move;
			move = checkMoveable(color, row, col, EnumDirection.TOP);
			if (move != null) moves.add(move);
			move = checkMoveable(color, row, col, EnumDirection.BOTTOM);
			if (move != null) moves.add(move);
			move = checkMoveable(color, row, col, EnumDirection.LEFT);
			if (move != null) moves.add(move);
			move = checkMoveable(color, row, col, EnumDirection.RIGHT);
			if (move != null) moves.add(move);	
		}
	}

    /**
     * called when player select a marble to move (GUI case)
     * @param activePlayer
     * @param marbleId
     */
	public void selectMarble(Player activePlayer, Integer marbleId) {
		// marbleId must name a marble in the current state.
		Marble marble = currentState_.findMarble(marbleId);
		logger_.debug("activePlayer: {} => marble {}", activePlayer, marble);
				
		MoveSet moves = MoveSet.MoveSetFactory.getElement();
		computePossibleMoves(activePlayer.getColor(), marble.getRow(), marble.getCol(), moves);
		
		int nbTop = 0;
		int nbBottom = 0;
		int nbLeft = 0;
		int nbRight = 0;
		// Each direction yields at most one move, so each total is either 0 or that move's marble
		// count; a direction not matched above is counted as RIGHT.
		for(Move move: moves) {
			if (move.getDirection() == EnumDirection.TOP) {
				nbTop += move.getNbMarbles();
			}
			else if (move.getDirection() == EnumDirection.BOTTOM){
				nbBottom += move.getNbMarbles();
			}
			else if (move.getDirection() == EnumDirection.LEFT) {
				nbLeft += move.getNbMarbles();
			}
			else {
				nbRight += move.getNbMarbles();
			}
		}
		// The totals are plain ints taken before the moves and then the set go back to their
		// pools.
		Move.MoveFactory.releaseCollection(moves);
		MoveSet.MoveSetFactory.releaseElement(moves);

		notifyObservers(EnumNotif.MARBLE_MOVEABLE, marble.getMarbleId(), nbTop, nbBottom, nbLeft, nbRight);
	}
	
	/**
	 * called when the player pushes a marble
	 * @param activePlayer
	 * @param marbleId
	 * @param direction
	 */
	public void pushMarble(Player activePlayer, Integer marbleId, EnumDirection direction) {
		Marble marble = currentState_.findMarble(marbleId);
		// A null direction gives a null move, hence an INVALID_MOVE notification with count 0.
		Move move = checkMoveable(activePlayer.getColor(), marble.getRow(), marble.getCol(), direction);
		// A direction with no move at all is refused like a rejected move, with no marble to put back.
		if (move == null || ! TrabouletGame.instance().moveMarbles(move)) {
			notifyObservers(EnumNotif.INVALID_MOVE, marbleId, direction, move == null ? 0 : move.getNbMarbles());
		}
	}
	
	/**
	 * Applies a move to the live grid and records it as the last turn move, which
	 * computePossibleMoves and isMoveAllowed read next.
	 */
	public void internalMoveMarbles(Move move) {
		moveMarbles(marblesOnBoard_, move);
		setLastTurnMove(move);
	}
	/**
	 * move the marbles of the given move on the given board
	 * @param marblesOnBoard
	 * @param move
	 */
	public void moveMarbles(Marble[][] marblesOnBoard, Move move) {
				
		// Processing runs from the far end of the pushed line back toward the start, so each
		// destination is empty before a marble lands in it. Example: with 2 marbles from (r,c) and
		// offsets (dy,dx), the marble at (r+dy,c+dx) goes to (r+2dy,c+2dx) first, then the start
		// marble to (r+dy,c+dx).
		int dirX = move.getDirection().getDirX();
		int dirY = move.getDirection().getDirY();
		int newRow = move.getStartingRow() + (move.getNbMarbles()*dirY);
		int newCol = move.getStartingCol() + (move.getNbMarbles()*dirX);
		for(int i=0; i<move.getNbMarbles(); ++i) {
			int oldRow = newRow - dirY;
			int oldCol = newCol - dirX;
			Marble marble = marblesOnBoard[oldRow][oldCol];
			marblesOnBoard[oldRow][oldCol] = null;
			
			// A null cell is skipped, but the cursors still step back below.
			if (marble != null) {
				marble.setRow(newRow);
				marble.setCol(newCol);

				// A marble pushed past the edge keeps its off-board coordinates, is marked EJECTED
				// and is not stored in the grid; notifications are sent whichever grid is passed
				// in.
				if (newRow < 0 || newRow > 7-1 ||
					newCol < 0 || newCol > 7-1) {
					
					marble.setStatus(EnumMarbleStatus.EJECTED);
					notifyObservers(EnumNotif.MARBLE_STATUS_EJECTED, marble.getMarbleId(), newRow, newCol);
				}
				else {
					marblesOnBoard[newRow][newCol] = marble;
					notifyObservers(EnumNotif.MARBLE_UPDATE_POSITION, marble.getMarbleId(), marble.getRow(), marble.getCol());
				}
			}
			
			// look at the previous one
			newRow -= dirY;
			newCol -= dirX;
		}
	}

	/**
	 * conquer all ejected marbles
	 */
	public void conquerEjectedMarbles() {
		// Every marble still EJECTED goes to the active player; any colour other than BLACK is
		// credited as white.
		Player activePlayer = TrabouletGame.instance().getActivePlayer();
		for(Marble marble: currentState_.getMarbles()) {
			if (marble.getStatus() == EnumMarbleStatus.EJECTED) {
				if (activePlayer.getColor() == EnumMarbleColor.BLACK) {
					marble.setStatus(EnumMarbleStatus.CONQUERED_BY_BLACK);
				}
				else {
					marble.setStatus(EnumMarbleStatus.CONQUERED_BY_WHITE);
				}
				notifyObservers(EnumNotif.MARBLE_STATUS_CONQUERED, marble.getMarbleId(), marble.getStatus());
			}
		}
	}
	
	public boolean isMoveAllowed(Move move) {
		// Refuses only a move that isOppositeThan reports as opposite to the last recorded move.
		return ! move.isOppositeThan(currentState_.getLastTurnMove());
	}
	
	public void setLastTurnMove(Move lastTurnMove) {
		currentState_.setLastTurnMove(lastTurnMove);
	}
	
	@Override
	public IMemento createMemento() {
		// The memento comes from a pool and is filled from the current state through
		// initFromElement; hand it back through releaseMemento when done.
		GameBoardMemento memento =  GameBoardMemento.GameBoardMementoFactory.getElement();
		memento.gameBoardState_.initFromElement(currentState_);
		return memento;
	}

	public void releaseMemento(IMemento memento) {
		// Returns the memento's marbles to their pool before the memento itself, so neither may be
		// used afterwards.
		GameBoardMemento.GameBoardMementoFactory.releaseElement((GameBoardMemento)memento);
	}
	
	@Override
	public void initFromMemento(IMemento memento) {
		// The state is restored into the existing currentState_ object instead of replacing it.
		currentState_.initFromElement(((GameBoardMemento)memento).getGameBoardState());
		
		// rebuild marblesOnBoard_ from the marbles still on board
		for(int i=0; i<7; ++i) {
			for (int j=0; j<7; ++j) {
				marblesOnBoard_[i][j] = null;
			}
		}
		// Only ON_BOARD marbles return to the grid; ejected and conquered ones stay in the list
		// for scoring.
		for (Marble marble: currentState_.getMarbles()) {
			if (marble.getStatus() == EnumMarbleStatus.ON_BOARD) {
				marblesOnBoard_[marble.getRow()][marble.getCol()] = marble;
			}
		}
	}

	public int getMoveInTurn() {
		return currentState_.getMoveInTurn();
	}
	
	public void setMoveInTurn(int moveInTurn) {
		currentState_.setMoveInTurn(moveInTurn);
	}
	
	public int getTurn() {
		return currentState_.getTurn();
	}
	
	public void setTurn(int turn) {
		currentState_.setTurn(turn);
	}
	
	/**
	 * Scores the position for player, higher being better: captures dominate and red-to-marble
	 * distances adjust the result. With a sequence, its moves are replayed on scratch copies so
	 * the live grid is untouched, and its ejections are added to the player's counts when isPlayer
	 * is set and subtracted otherwise.
	 */
	public int evaluationPosition(Player player, MoveSequence sequence, boolean isPlayer) {
		
		EnumMarbleColor playerColor = player.getColor();
		EnumMarbleColor opponentColor = playerColor == EnumMarbleColor.WHITE ? EnumMarbleColor.BLACK : EnumMarbleColor.WHITE;
		
		// compute nb captured marbles
		int nbRedsCapturedByWhite = 0;
		int nbRedsCapturedByBlack = 0;
		int nbBlacksCapturedByWhite = 0;
		int nbWhitesCapturedByBlack = 0;
		for(Marble marble: currentState_.getMarbles()) {
			
			// An off-board red goes to white when conquered by white, or when merely ejected while
			// white is evaluated; every other off-board red counts for black. Off-board white
			// marbles count as taken by black and the rest as taken by white, whatever their
			// status.
			if (marble.getStatus() != EnumMarbleStatus.ON_BOARD) {
				
				if (marble.getColor() == EnumMarbleColor.RED) {
					
					if (marble.getStatus() == EnumMarbleStatus.CONQUERED_BY_WHITE ||
						(marble.getStatus() == EnumMarbleStatus.EJECTED && playerColor == EnumMarbleColor.WHITE)) {
						nbRedsCapturedByWhite++;
					}
					else {
						nbRedsCapturedByBlack++;
					}
				}
				else if (marble.getColor() == EnumMarbleColor.WHITE) {
					nbWhitesCapturedByBlack++;
				}
				else {
					nbBlacksCapturedByWhite++;
				}
			}
		}
		
		int nbRedsCaptured;
		int nbRedsCapturedByAdv;
		int nbAdvCaptured;
		int nbMarblesCapturedByAdv;
		
		// Maps the per-colour counts onto the evaluated player and its adversary.
		if (playerColor == EnumMarbleColor.WHITE) {
			nbRedsCaptured = nbRedsCapturedByWhite;
			nbAdvCaptured = nbBlacksCapturedByWhite;
			nbRedsCapturedByAdv = nbRedsCapturedByBlack;
			nbMarblesCapturedByAdv = nbWhitesCapturedByBlack;
		}
		else {
			nbRedsCaptured = nbRedsCapturedByBlack;
			nbAdvCaptured = nbWhitesCapturedByBlack;
			nbRedsCapturedByAdv = nbRedsCapturedByWhite;
			nbMarblesCapturedByAdv = nbBlacksCapturedByWhite;
		}
		
		Marble[][] marbles = marblesOnBoard_;
		if (sequence != null) {
			int coef = isPlayer ? 1 : -1;
			nbRedsCaptured += (sequence.getNbEjectedReds()*coef);
			nbAdvCaptured += ((sequence.getNbEjectedMarbles()-sequence.getNbEjectedReds())*coef);
			
			marbles = marblesOnBoardTmp_;
			for(int i=0; i<7; ++i) {
				for (int j=0; j<7; ++j) {
					Marble marble = marblesOnBoard_[i][j];
					if (marble != null) {
						// Pooled copies take the replayed moves, leaving the live marbles
						// unchanged; the loop near the end releases them.
						marbles[i][j] = Marble.MarbleFactory.getElement().initFrom(marble);
					}
					else {
						marbles[i][j] = null;
					}
				}
			}
			
			for(Move move: sequence.getMoves()) {
				moveMarbles(marbles, move);
			}
		}
		
		// score of the captured marbles
		int scorePosition = 0;
		// Seven reds on one side decide the score outright. Otherwise each red difference weighs
		// three and each other marble one: reds 2 to 1 and other marbles 3 to 1 give (2-1)*3 +
		// (3-1) = 5.
		if (nbRedsCaptured >= 7) {
			scorePosition = SCORE_MAX;
		}
		else if (nbRedsCapturedByAdv >= 7) {
			scorePosition = -SCORE_MAX;
		}
		else {
			// maybe we must favorize the number of reds captured instead of the number of marbles
			scorePosition = (nbRedsCaptured-nbRedsCapturedByAdv)*3 + (nbAdvCaptured-nbMarblesCapturedByAdv);
					
		}
		
		// find minimum distance from the red to opponent and player marble		
		int playerDistMin = Integer.MAX_VALUE;
		int opponentDistMin = Integer.MAX_VALUE;

		for (int i=0; i < 7; ++i) {
			for (int j=0; j < 7; ++j) {
				Marble m = marbles[i][j]; 
				EnumMarbleColor color = m != null ? m.getColor() : null;
				
				int x = i;
				int y = j;
				// For each red, the reference cell is one step from it toward the centre (3,3)
				// along the axis with the larger offset, using the column axis on ties, so the
				// centre itself maps to (3,4); Manhattan distances from that cell to each side's
				// marbles are minimised over all reds.
				int distX = i-3;
				int distY = j-3;
				if (Math.abs(distX) > Math.abs(distY)) {
					if (distX > 0) {
						x--;
					}
					else {
						x++;
					}
				}
				else {
					if (distY > 0) {
						y--;
					}
					else {
						y++;
					}
				}
				
				if (color == EnumMarbleColor.RED) {
					
					// red marble
					// find minimum distance to the other marbles
					for (int k=0; k < 7; ++k) {
						for (int l=0; l < 7; ++l) {
							m = marbles[k][l]; 
							EnumMarbleColor color2 = m != null ? m.getColor() : null;
							
							if (color2 == playerColor) {
								int dist = Math.abs(x-k)+Math.abs(y-l);
								if (dist < playerDistMin) {
									playerDistMin = dist;
								}
							}
							else if (color2 == opponentColor) {
								int dist = Math.abs(x-k)+Math.abs(y-l);
								if (dist < opponentDistMin) {
									opponentDistMin = dist;
								}
							}
						}
					}
				}
			}
		}
		
		// release Marbles in temp table
		if (sequence != null) {
			for(int i=0; i<7; ++i) {
				for (int j=0; j<7; ++j) {
					Marble marble = marbles[i][j];
					if (marble != null) {
						Marble.MarbleFactory.releaseElement(marble);
					}
					marbles[i][j] = null;
				}
			}			
		}
					
		// Captures are scaled by 1000 and a player distance smaller than the opponent's raises the
		// score: capture score 5, player distance 2 and opponent distance 4 give 5000 - (2-4) =
		// 5002.
		int score = scorePosition*1000 - (playerDistMin-opponentDistMin);

		return score;
	}
	

	public void computeAndNotifyScores() {
		
		// Counts only marbles conquered by each player's colour, reds apart from the rest; EJECTED
		// and ON_BOARD marbles count for nobody.
		for(Player p: TrabouletGame.instance().getPlayers()) {
			int nbAdvMarbles = 0;
			int nbRedMarbles = 0;
			
			for(Marble m: currentState_.getMarbles()) {
				// count the marbles conquered by this player
				switch(m.getStatus()) {
				case CONQUERED_BY_WHITE:
					if (p.getColor() == EnumMarbleColor.WHITE) {
						if (m.getColor() == EnumMarbleColor.RED) {
							nbRedMarbles++;
						}
						else {
							nbAdvMarbles++;
						}
					}
					break;
				case CONQUERED_BY_BLACK:
					if (p.getColor() == EnumMarbleColor.BLACK) {
						if (m.getColor() == EnumMarbleColor.RED) {
							nbRedMarbles++;
						}
						else {
							nbAdvMarbles++;
						}
					}
					break;
				default:
					break;
				}
			}
			// Totals are stored on the player before observers hear of them.
			p.setNbRedMarbles(nbRedMarbles);
			p.setNbAdvMarbles(nbAdvMarbles);
			notifyObservers(EnumNotif.PLAYER_SCORE, p.getId(), nbRedMarbles, nbAdvMarbles);
		}
	}

	public GameBoardState getGameBoardState() {
		return currentState_;
	}
	
	static class GameBoardMemento implements IMemento {
		
		private static int cptId_ = 0;
		/**
		 * Ids come from a shared static counter, one per constructed memento, and stay the same
		 * when a pooled memento is reused.
		 */
		private int id_ = cptId_++;

		private GameBoardState gameBoardState_;

		/**
		 * Private, so mementos are built only by the pool builder below, each with its own pooled
		 * state.
		 */
		private GameBoardMemento() {
			gameBoardState_ = GameBoardState.GameBoardStateFactory.getElement();
		}

		private GameBoardState getGameBoardState() {
			return gameBoardState_;
		}
		
		/**
		 * Identity rests on id_ alone, so two mementos holding equal board states are still
		 * unequal.
		 */
		@Override
		public int hashCode() {
			return id_ + 31;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			GameBoardMemento other = (GameBoardMemento) obj;
			if (id_ != other.id_)
				return false;
			return true;
		}
		
		@Override
		public String toString() {
			return "GameBoardMemento [id_=" + id_ + ", gameBoardState_="
					+ gameBoardState_ + "]";
		}
		
		/**
		 * Memento Factory
		 *
		 */
		static class GameBoardMementoFactory {
			
			private static GenericPool<GameBoardMemento> pool_ = new GenericPool<>(new GenericPool.IPoolBuilder<GameBoardMemento>() {

				@Override
				public GameBoardMemento createElement() {
					return new GameBoardMemento();
				}
				
			});
		
			public static GameBoardMemento getElement() {
				return pool_.getElement();
			}
			
			public static void releaseElement(GameBoardMemento element) {
				// The state's marbles are returned to the marble pool before the memento itself is
				// pooled again.
				Marble.MarbleFactory.releaseCollection(element.gameBoardState_.getMarbles());
				pool_.releaseElement(element);
			}
		}
	}
}

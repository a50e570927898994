import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

/**
 * Gomoku board.
 */
public class GomokuBoard
{
    /** Game in progress. */
    public static final int STATE_PLAYING = 0;

    /** No free line left, no winner. */
    public static final int STATE_FULL = 1;

    /** Human player won. */
    public static final int STATE_HUMAN_WIN = 2;

    /** Computer player won. */
    public static final int STATE_COMPUTER_WIN = 3;

    /** Not enough memory for new game. */
    public static final int STATE_NO_MEMORY = 4;

    /** Possible values of a cell in the board. */
    private final byte CELL_EMPTY = 0;
    private final byte CELL_HUMAN = 1;
    private final byte CELL_COMPUTER = 2;

    /** Number of pixels in a cell. */
    private final int CELL_PIXELS;

    private final int CELL_STRIDE;

    /** Line orientations. */
    private final int DIR_VERTICAL;
    private final int DIR_HORIZONTAL;
    private final int DIR_DIAGONAL;
    private final int DIR_ANTIDIAGONAL;

    /** Player IDs. */
    private final int PLAYER_HUMAN;
    private final int PLAYER_COMPUTER;

    /** Name of settings record store. */
    private final String RECORD_STORE_NAME;

    /** Keys in the record store. */
    private final String KEY_BOARD_SIZE;
    private final String KEY_FIRST_PLAYER;

    /** Winning lines are WIN_OFFSET + 2 cells long. */
    private final int WIN_OFFSET;

    /** Table of scores for lines. */
    private final int[] SCORE_TABLE;

    /** Image of a stone. */
    private Image markImage;

    /** Who starts the game. See the PLAYER_* constants. */
    private int firstPlayer;

    /** Length of a side of the board. */
    private int boardSize;

    /** Length of a side of the board as set in the settings. */
    private int sizeSetting;

    /** State of the board. See the STATE_* constants. */
    private int state;

    /** X coordinate of cursor. */
    private int cursorX;

    /** Y coordinate of cursor. */
    private int cursorY;

    /** Previous X coordinate of the cursor. */
    private int prevCursorX;

    /** Previous Y coordinate of the cursor. */
    private int prevCursorY;

    /** Leftmost visible cell. */
    private int viewX;

    /** Topmost visible cell. */
    private int viewY;

    /** Number of cells visible on one row of the screen. */
    private int viewCellsWide;

    /** Number of cells visible in one column of the screen. */
    private int viewCellsHigh;

    /** Number of unoccupied lines. */
    private int emptyCount;

    /** Contents of the cells of the board. */
    private byte[] cells;

    /** Number of stones lying on the lines of the board, per player. Indexed
     * by lineIndex. */
    private byte[] lineCounts;

    /** Scores of the cells of the board, per player. Indexed by planeIndex. */
    private int[] scores;

    /** Random number generator. */
    private Random random;

    /** Board image cache. */
    private Image buffer;

    /** Helper variables to calculate offset of a line in lineCounts. */
    private static int rowStride;
    private static int dirStride;
    private static int planeStride;
    private static int planeSize;

    /**
     * Constructor.
     *
     * @param   screenWidth   Screen width in pixels.
     * @param   screenHeight  Screen height in pixels.
     */
    public GomokuBoard( int screenWidth, int screenHeight )
    {
        super();

        CELL_PIXELS      = 8;

        CELL_STRIDE      = 8;

        DIR_VERTICAL     = 0;
        DIR_HORIZONTAL   = 1;
        DIR_DIAGONAL     = 2;
        DIR_ANTIDIAGONAL = 3;

        PLAYER_HUMAN     = 0;
        PLAYER_COMPUTER  = 1;

        RECORD_STORE_NAME = "Amoba.Settings";
        KEY_BOARD_SIZE    = "BSIZE";
        KEY_FIRST_PLAYER  = "FSTPL";

        // With 3, a win takes 5 stones in one window. Window starts range over 0..boardSize-5
        // along each axis.
        WIN_OFFSET = 3;

        // Indexed by one player's stone count in a window, 0..5. The seventh entry exists because
        // updateScore reads count + 1 after a bump brings the count to 5.
        SCORE_TABLE = new int[] { 0, 0, 565, 2130, 7483, 43848, 0 };

        firstPlayer = PLAYER_HUMAN;
        sizeSetting = 10;

        state = STATE_PLAYING;

        random = new Random();

        // Three pixels are kept for border lines. A 128-pixel-wide screen shows (128-3)/8 = 15
        // cells.
        viewCellsWide = (screenWidth - 3) / CELL_PIXELS;
        viewCellsHigh = (screenHeight - 3) / CELL_PIXELS;

        try {
            markImage = Image.createImage( "/mark.png" );
        }
        catch( IOException e ) {
        }

        // Runs after the defaults are set, so stored values override them.
        loadSettings();
    }

    /**
     * Start a new game. The cursor starts in the middle of the board.
     */
    public void newGame()
    {
        state = STATE_PLAYING;
        boardSize = sizeSetting;

        // These strides are static and shared by every board, and the static index helpers are
        // valid only after this point. For boardSize 10: dirStride 40, planeStride 400, planeSize
        // 100.
        rowStride = boardSize;
        dirStride = 4 * boardSize;
        planeStride = dirStride * boardSize;
        planeSize = boardSize * boardSize;

        try {
            allocateBuffers();
        }
        catch( OutOfMemoryError e ) {
            // The buffers are dropped and the state is set so paint() and moveCursor() do nothing.
            // The error is rethrown for MainMenu to report.
            state = STATE_NO_MEMORY;

            cells      = null;
            lineCounts = null;
            scores     = null;
            buffer     = null;

            throw e;
        }

        // Two counts per five-cell window, one per player. There are N(N-4) horizontal windows,
        // the same number vertical, and (N-4)^2 per diagonal. For N = 10: 2*(60+60+36+36) = 384.
        // bumpLineCount subtracts one the first time a player enters a window, so zero means every
        // window holds stones of both players.
        emptyCount = ( 4 * ( boardSize * ( boardSize - 4 ) + ( boardSize - 4 ) * ( boardSize - 4 ) ) );

        cursorX = ( boardSize / 2 );
        cursorY = ( boardSize / 2 );

        Graphics g = buffer.getGraphics();

        drawGrid( g );

        drawCell( g, cursorX, cursorY );

        if( PLAYER_COMPUTER == firstPlayer )
            computerMove();

        viewX = ( cursorX - viewCellsWide / 2 );
        viewY = ( cursorY - viewCellsHigh / 2 );
    }

    /**
     * Allocate all the arrays.
     */
    private void allocateBuffers()
    {
        // Releasing the old arrays first lets them be collected before the new ones are allocated.
        cells      = null;
        lineCounts = null;
        scores     = null;
        buffer     = null;

        cells      = new byte[ boardSize * boardSize ];
        lineCounts = new byte[ 4 * boardSize * boardSize * 2 ];
        scores     = new int[ boardSize * boardSize * 2 ];
        buffer     = Image.createImage( boardSize * CELL_PIXELS + 3, boardSize * CELL_PIXELS + 3 );

        // Less than 5000 bytes free after allocation also counts as failure.
        if( Runtime.getRuntime().freeMemory() < 5000L )
            throw new OutOfMemoryError();
    }

    /**
     * Return the selected length of a side of the board.
     *
     * @return  Length of a side of the board.
     */
    public int getSizeSetting()
    {
        return sizeSetting;
    }

    /**
     * Set new length of the sides of the board.
     *
     * @param   newSize   Length of a side of the board.
     */
    public void setSizeSetting( int newSize )
    {
        sizeSetting = newSize;
    }

    /**
     * Return who starts a new game.
     *
     * @return  <code>PLAYER_COMPUTER</code> or <code>PLAYER_HUMAN</code>.
     */
    public int getFirstPlayer()
    {
        return firstPlayer;
    }

    /**
     * Set who starts a new game.
     *
     * @param   newFirst   New starting player.
     */
    public void setFirstPlayer( int newFirst )
    {
        firstPlayer = newFirst;
    }

    /**
     * Load settings from the record store.
     */
    public void loadSettings()
    {
        String value;

        try {
            SettingsStore store = new SettingsStore();
            store.open( RECORD_STORE_NAME );

            value = store.read( KEY_FIRST_PLAYER );
            if( null != value ) {
                firstPlayer = Integer.parseInt( value );
                if( PLAYER_HUMAN != firstPlayer && PLAYER_COMPUTER != firstPlayer )
                    firstPlayer = PLAYER_HUMAN;
            }

            value = store.read( KEY_BOARD_SIZE );
            if( null != value ) {
                sizeSetting = Integer.parseInt( value );
                // Only a lower bound is applied. A size below one window's length is raised to 5.
                if( sizeSetting < WIN_OFFSET + 2 )
                    sizeSetting = WIN_OFFSET + 2;
            }

            store.close();
        }
        catch( RecordStoreException e ) {
        }
    }

    /**
     * Save settings to the record store.
     */
    public void saveSettings()
    {
        try {
            SettingsStore store = new SettingsStore();
            store.open( RECORD_STORE_NAME );

            store.write( KEY_FIRST_PLAYER, String.valueOf( firstPlayer ) );

            store.write( KEY_BOARD_SIZE, String.valueOf( sizeSetting ) );

            store.close();
        }
        catch( RecordStoreException e ) {
        }
    }

    /**
     * Compute the index of a cell.
     *
     * @param   x   X coordinate.
     * @param   y   Y coordinate.
     *
     * @return  Index in the <code>cells</code> array.
     */
    private final static int cellIndex( int x, int y )
    {
        // Cells are stored by column: the index is x*boardSize + y.
        return rowStride * x + y;
    }

    /**
     * Compute index in lineCounts.
     *
     * @param   dir      Direction.
     * @param   x        X coordinate.
     * @param   y        Y coordinate.
     * @param   player   Index of player.
     *
     * @return  Index in lineCounts.
     */
    private final static int lineIndex( int dir, int x, int y, int player )
    {
        // Layout: 4 directions per cell, cells in x then y, then one plane per player. For N=10,
        // direction 2 at (3,1) for the computer is 2+12+40+400 = 454.
        return dir + 4 * x + dirStride * y + planeStride * player;
    }

    /**
     * Compute index in scores.
     *
     * @param   x          X coordinate.
     * @param   y          Y coordinate.
     * @param   player     Index of player.
     *
     * @return  Index in scores.
     */
    private final static int planeIndex( int x, int y, int player )
    {
        return rowStride * x + y + planeSize * player;
    }

    /**
     * Computes the position for the next stone to be played by the computer.
     *
     * @return  The selected position.
     */
    private final Position findBestMove()
    {
        int i, x, y, bestX, bestY, score, scoreTmp;
        int attackIndex, defendIndex;

        // On an empty board every score is 0 plus a bonus below 4, so this centre cell is kept.
        bestX = ( boardSize + 1 ) / 2;
        bestY = ( boardSize + 1 ) / 2;

        i = cellIndex( bestX, bestY );
        if( CELL_EMPTY == cells[ i ] )
            score = 4;
        else
            score = Integer.MIN_VALUE;

        // Walks the cells and both score planes in step, which relies on all three using the same
        // x-major order.
        attackIndex = planeIndex( 0, 0, PLAYER_COMPUTER );
        defendIndex = planeIndex( 0, 0, PLAYER_HUMAN );
        i = cellIndex( 0, 0 );

        for( x = 0; x < boardSize; x++ ) {
            for( y = 0; y < boardSize; y++ ) {
                if( CELL_EMPTY == cells[ i ] ) {
                    // Small random bonus between 0 and 3 to vary the choice
                    // among equally scored cells.
                    int r = ( ( random.nextInt() / 2 + ( ( 1 << 30 ) - 1 ) ) / ( Integer.MAX_VALUE / 3 ) );

                    // Own chances weigh 19/16 of blocking ones: an attack score of 565 counts as
                    // 670.
                    scoreTmp = scores[ attackIndex ] * 19 / 16 + scores[ defendIndex ] + r;

                    if( scoreTmp > score ) {
                        bestX = x;
                        bestY = y;

                        score = scoreTmp;
                    }
                }

                i++;
                attackIndex++;
                defendIndex++;
            }
        }

        return new Position( bestX, bestY );
    }

    /**
     * Update the line counts after adding a stone to the board.
     *
     * @param   player   Player who has added a stone.
     * @param   x        X coordinate of the stone.
     * @param   y        Y coordinate of the stone.
     */
    private final void updateLines( int player, int x, int y )
    {
        int i;

        // A stone lies in up to five windows per direction. Each window is keyed by its start
        // cell, so the start moves back i cells and must leave room for five.
        for( i = 0; i < WIN_OFFSET + 2; i++ ) {
            int xx = x - i;
            int yy = y;

            if( ( 0 <= xx ) && ( xx < boardSize - WIN_OFFSET - 1 ) ) {
                // The bump comes first so updateScore sees the new count.
                bumpLineCount( player, DIR_HORIZONTAL, xx, yy );

                for( int j = 0; j < WIN_OFFSET + 2; j++ ) {
                    updateScore( player, DIR_HORIZONTAL, xx, yy, xx + j, yy );
                }
            }
        }

        for( i = 0; i < WIN_OFFSET + 2; i++ ) {
            int xx = x - i;
            int yy = y - i;

            if( ( 0 <= xx ) && ( xx < boardSize - WIN_OFFSET - 1 ) && ( 0 <= yy ) && ( yy < boardSize - WIN_OFFSET - 1 ) ) {
                bumpLineCount( player, DIR_DIAGONAL, xx, yy );

                for( int j = 0; j < WIN_OFFSET + 2; j++ ) {
                    updateScore( player, DIR_DIAGONAL, xx, yy, xx + j, yy + j );
                }
            }
        }

        for( i = 0; i < WIN_OFFSET + 2; i++ ) {
            int xx = x + i;
            int yy = y - i;

            // Antidiagonal windows start at their right end and run to x - 4, so the start needs x
            // >= 4.
            if( ( ( WIN_OFFSET + 1 ) <= xx ) && ( xx < boardSize ) && ( 0 <= yy ) && ( yy < boardSize - WIN_OFFSET - 1 ) ) {
                bumpLineCount( player, DIR_ANTIDIAGONAL, xx, yy );

                for( int j = 0; j < WIN_OFFSET + 2; j++ ) {
                    updateScore( player, DIR_ANTIDIAGONAL, xx, yy, xx - j, yy + j );
                }
            }
        }

        for( i = 0; i < WIN_OFFSET + 2; i++ ) {
            int xx = x;
            int yy = y - i;

            if( ( 0 <= yy ) && ( yy < boardSize - WIN_OFFSET - 1 ) ) {
                bumpLineCount( player, DIR_VERTICAL, xx, yy );

                for( int j = 0; j < WIN_OFFSET + 2; j++ ) {
                    updateScore( player, DIR_VERTICAL, xx, yy, xx, yy + j );
                }
            }
        }
    }

    /**
     * Increase count of stones lying on a line.
     *
     * @param   player   Player who places a stone on the line.
     * @param   dir      Orientation.
     * @param   x        X coordinate.
     * @param   y        Y coordinate.
     */
    private final void bumpLineCount( int player, int dir, int x, int y )
    {
        int i = lineIndex( dir, x, y, player );

        byte value = ++lineCounts[ i ];

        // This is the player's first stone in the window.
        if( 1 == value ) {
            emptyCount--;
            if( 0 == emptyCount )
                state = STATE_FULL;
        }

        // Only the first win is recorded. A later five, or one after STATE_FULL, leaves the state
        // alone.
        if( ( WIN_OFFSET + 2 == value ) && ( STATE_PLAYING == state ) )
            state = ( PLAYER_COMPUTER == player ? STATE_COMPUTER_WIN : STATE_HUMAN_WIN );
    }

    /**
     * Update a score table value.
     *
     * @param   player   Player who produced the change.
     * @param   dir      Orientation.
     * @param   x        X coordinate.
     * @param   y        Y coordinate.
     * @param   cellX    X coordinate of a cell of the line.
     * @param   cellY    Y coordinate of a cell of the line.
     */
    private final void updateScore( int player, int dir, int x, int y, int cellX, int cellY )
    {
        // window indexes the line without a player plane. ownLine and opponentLine add the mover's
        // plane and the opponent's plane.
        int window = dir + 4 * x + dirStride * y;
        int ownLine = window + planeStride * player;
        int opponentLine = window + planeStride * opponent( player );

        // The window is still open for the player, so each of its cells moves from SCORE_TABLE[c]
        // to SCORE_TABLE[c+1], where c is the new count. A third stone adds 7483 - 2130 = 5353 to
        // each cell.
        if( 0 == lineCounts[ opponentLine ] ) {
            scores[ boardSize * cellX + cellY + planeSize * player ] += ( SCORE_TABLE[ lineCounts[ ownLine ] + 1 ] - SCORE_TABLE[ lineCounts[ ownLine ] ] );
        }
        else if( 1 == lineCounts[ ownLine ] ) {
            // The mover's first stone closes the window to the opponent, whose stones there had
            // added SCORE_TABLE[ lineCounts[ opponentLine ] + 1 ] to each of its cells.
            scores[ boardSize * cellX + cellY + planeSize * opponent( player ) ] -= ( SCORE_TABLE[ lineCounts[ opponentLine ] + 1 ] );
        }
    }

    /**
     * Return the "other" player.
     *
     * @param   player   Player index.
     *
     * @return  ( 0 == player ? 1 : 0 ).
     */
    private final int opponent( int player )
    {
        return 0 == player ? PLAYER_COMPUTER : PLAYER_HUMAN;
    }

    /**
     * Move the cursor around on the board.
     *
     * @param   xInc   Amount to move cursor right or left.
     * @param   yInc   Amount to move cursor down or up.
     */
    public void moveCursor( int xInc, int yInc )
    {
        // buffer is null after a failed newGame().
        if( STATE_NO_MEMORY == state )
            return;

        // The previous position is kept so the old cell can be redrawn. Because cursorX has
        // already changed by then, it is drawn without the highlight.
        prevCursorX = cursorX;
        cursorX += xInc;
        if( cursorX <= 0 ) cursorX = 0;
        if( cursorX >= boardSize ) cursorX = ( boardSize - 1 );

        prevCursorY = cursorY;
        cursorY += yInc;
        if( cursorY <= 0 ) cursorY = 0;
        if( cursorY >= boardSize ) cursorY = ( boardSize - 1 );

        clampView();

        Graphics g = buffer.getGraphics();

        drawCell( g, prevCursorX, prevCursorY );

        drawCell( g, cursorX, cursorY );
    }

    /**
     * Place a stone at the current position of the cursor. Try to yield, so
     * that the stone appears before the computer's reply appears.
     *
     * @param   canvas   Canvas to repaint.
     *
     * @return  <code>true</code> if placed successfully.
     */
    public boolean placeHumanStone( Canvas canvas )
    {
        if( ( STATE_PLAYING != state ) || ( CELL_EMPTY != cells[ cellIndex( cursorX, cursorY ) ] ) )
            return false;

        cells[ cellIndex( cursorX, cursorY ) ] = CELL_HUMAN;

        Graphics g = buffer.getGraphics();

        drawCell( g, cursorX, cursorY );

        // Repaint and yield before scoring, so the human stone can show before the computer's
        // reply.
        canvas.repaint();
        Thread.yield();

        updateLines( PLAYER_HUMAN, cursorX, cursorY );

        return true;
    }

    /**
     * Select a stone for the computer.
     */
    public void computerMove()
    {
        // No reply once the game is won or the board is full.
        if( STATE_PLAYING != state )
            return;

        Position pos = findBestMove();

        updateLines( PLAYER_COMPUTER, pos.x, pos.y );
        cells[ rowStride * pos.x + pos.y ] = CELL_COMPUTER;

        prevCursorX = cursorX;
        prevCursorY = cursorY;
        cursorX = pos.x;
        cursorY = pos.y;

        clampView();

        Graphics g = buffer.getGraphics();

        drawCell( g, prevCursorX, prevCursorY );

        drawCell( g, cursorX, cursorY );
    }

    /**
     * Return the state of the board.
     *
     * @return  State.
     */
    public int getState()
    {
        return state;
    }

    /**
     * Draw the lines of the board in the buffer.
     *
     * @param   g   Graphics context.
     */
    private void drawGrid( Graphics g )
    {
        int w = buffer.getWidth();
        int h = buffer.getHeight();

        g.setColor( 255, 255, 255 );

        g.fillRect( 0, 0, w, h );

        g.setColor( 0, 0, 0 );

        g.drawLine( 0, 0, 0, h );
        // Grid lines fall at 1 + i*8, with borders at 0 and N*8+2. For N=10 they are at 0, 1, 9,
        // ... 81 and 82, hence the 83-pixel buffer.
        for( int i = 0; i <= boardSize; i++ )
            g.drawLine( 1 + i * CELL_PIXELS, 0, 1 + i * CELL_PIXELS, h );
        g.drawLine( boardSize * CELL_PIXELS + 2, 0, boardSize * CELL_PIXELS + 2, h );

        g.drawLine( 0, 0, w, 0 );
        for( int i = 0; i <= boardSize; i++ )
            g.drawLine( 0, 1 + i * CELL_PIXELS, w, 1 + i * CELL_PIXELS );
        g.drawLine( 0, boardSize * CELL_PIXELS + 2, w, boardSize * CELL_PIXELS + 2 );
    }

    /**
     * Adjust view offset so that the current cursor position is shown.
     */
    private void clampView()
    {
        // Scrolls only as far as needed to bring the cursor into view.
        if( viewX > cursorX )
            viewX = cursorX;
        if( viewX + viewCellsWide <= cursorX )
            viewX = cursorX - viewCellsWide + 1;
        if( viewY > cursorY )
            viewY = cursorY;
        if( viewY + viewCellsHigh <= cursorY )
            viewY = cursorY - viewCellsHigh + 1;
    }

    /**
     * Draw board in canvas.
     *
     * @param   g   Graphics context.
     */
    public void paint( Graphics g )
    {
        if( STATE_NO_MEMORY == state )
            return;

        g.setClip( 0, 0, viewCellsWide * CELL_PIXELS + 3, viewCellsHigh * CELL_PIXELS + 3 );

        // Negative offsets scroll the buffer so that cell viewX sits at the left edge.
        g.drawImage( buffer, -viewX * CELL_PIXELS, -viewY * CELL_PIXELS, Graphics.TOP | Graphics.LEFT );
    }

    /**
     * Draw a cell in the buffer.
     *
     * @param   g   Graphics context.
     * @param   x   X coordinate.
     * @param   y   Y coordinate.
     */
    private void drawCell( Graphics g, int x, int y )
    {
        boolean cursorOnCell = ( ( cursorX == x ) && ( cursorY == y ) );
        // Starts one pixel inside the grid line: cell 0 begins at pixel 2.
        int px = 1 + x * CELL_PIXELS + 1;
        int py = 1 + y * CELL_PIXELS + 1;

        if( cursorOnCell )
            g.setColor( 0, 0, 0 );
        else
            g.setColor( 255, 255, 255 );

        g.setClip( px, py, CELL_PIXELS - 1, CELL_PIXELS - 1 );

        // A 7x7 fill, black when the cell is under the cursor.
        g.fillRect( px, py, CELL_PIXELS - 1, CELL_PIXELS - 1 );

        px++; py++;

        // The inner 5x5 clip shows exactly one frame of the mark image.
        g.setClip( px, py, CELL_PIXELS - 3, CELL_PIXELS - 3 );

        // The mark image holds four frames side by side: human, human under
        // cursor, computer, computer under cursor.
        switch( cells[ rowStride * x + y ] ) {
            // Frames are CELL_PIXELS - 3 = 5 pixels wide, so a left shift of 0, 5, 10 or 15
            // selects one frame.
            case CELL_HUMAN:
                if( cursorOnCell )
                    g.drawImage( markImage, px - CELL_PIXELS + 3, py, Graphics.TOP | Graphics.LEFT );
                else
                    g.drawImage( markImage, px, py, Graphics.TOP | Graphics.LEFT );
                break;

            case CELL_COMPUTER:
                if( cursorOnCell )
                    g.drawImage( markImage, px - 3 * ( CELL_PIXELS - 3 ), py, Graphics.TOP | Graphics.LEFT );
                else
                    g.drawImage( markImage, px - 2 * ( CELL_PIXELS - 3 ), py, Graphics.TOP | Graphics.LEFT );
                break;

            default:
                break;
        }
    }

    /**
     * Helper class to pass X and Y coordinates around.
     */
    private final static class Position
    {
        /** X coordinate. */
        int x;

        /** Y coordinate. */
        int y;

        /**
         * Constructor.
         *
         * @param   ix   X coordinate.
         * @param   iy   Y coordinate.
         */
        Position( int ix, int iy )
        {
            x = ix;
            y = iy;
        }
    }
}

/*
 * Runs a gomoku game canvas in which key events are handed to a single worker thread that either
 * moves the cursor or plays a turn. Key callbacks store the game action and notify the worker,
 * which waits on the screen's monitor, so one action is processed at a time. Keys that arrive
 * while a turn is being processed are dropped. A fire key places the human's stone, lets the board
 * answer with the computer's move, and shows a result alert when the game ends, with the animated
 * marker running meanwhile. paint() draws the board and the marker.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class GameScreen 
    extends Canvas 
    implements Runnable, CommandListener {
    
    private AmobaMIDlet midlet;
    public GomokuBoard board;
    private Command menuCommand;   
    
    private AnimatedMarker marker;
    private int gameAction;
    private boolean processing;
    
    public GameScreen(AmobaMIDlet midlet) {
        this.midlet = midlet;
        menuCommand = new Command( midlet.getString( "MN" ), Command.EXIT, 1 );
        addCommand( menuCommand );
        setCommandListener( this );
        
        board = new GomokuBoard( getWidth(), getHeight() );
        // Puts the marker in the top-right corner, 3 pixels in from the right and top edges.
        marker = new AnimatedMarker( this, getWidth() - AnimatedMarker.ICON_SIZE - 3, 3 );
        new Thread( this ).start();
    }
    
    public void keyReleased( int keyCode ) {
        // Keys pressed while a turn is being processed are ignored rather than queued.
        if( !processing ) {
            synchronized( this ) {
                gameAction = getGameAction( keyCode );
                notifyAll();
            }
        }
    }
    
    /**
     * Holding a key down repeats the action the same way a release does, so the cursor keeps
     * moving.
     */
    public void keyRepeated( int keyCode ) {
        if( !processing ) {
            synchronized( this ) {
                gameAction = getGameAction( keyCode );
                notifyAll();
            }
        }
    }
    
    /**
     * Holds the screen's monitor at all times except inside wait(). The key callbacks can
     * therefore only hand over an action while the worker is idle, and an action never changes
     * during a turn.
     */
    public synchronized void run() {
        for(;;) {
            try {
                wait();
            } catch( InterruptedException e ) {}
            processing = true;
            if( FIRE == gameAction ) {
                marker.start();
                // A false result means no stone was placed, so the computer does not move and no
                // alert is shown.
                if( board.placeHumanStone( this ) ) {
                    // Checked before the computer moves so that a result reached by the human's
                    // stone is reported, and checked again after the computer's answer. A second
                    // alert over the first would make each return to the other.
                    showResultAlert();
                    if( GomokuBoard.STATE_PLAYING == board.getState() ) {
                        board.computerMove();
                        repaint();
                        showResultAlert();
                    }
                }
                // Stopping the marker repaints its square without it.
                marker.stop();
            } else {
                handleKey( gameAction );
            }
            processing = false;
        }
    }
    
    /** 
     * Moves the board cursor according to a game action.
     * @param gameAction The game action of the pressed key
     */
    private void handleKey( int gameAction ) {
        switch( gameAction ) {
            case UP:
                board.moveCursor( 0, -1 );
                break;
            case LEFT:
                board.moveCursor( -1, 0 );
                break;
            case DOWN:
                board.moveCursor( 0, 1 );
                break;
            case RIGHT:
                board.moveCursor( 1, 0 );
                break;
        }
        repaint();
    }
    
    private void showResultAlert() {
        // Only the three end states raise an alert; any other state leaves the screen as it is.
        int state = board.getState();
        if( GomokuBoard.STATE_HUMAN_WIN == state ||
            GomokuBoard.STATE_COMPUTER_WIN == state || 
            GomokuBoard.STATE_FULL == state ) {
            Alert alert = null; 
            switch( state ) {
                case GomokuBoard.STATE_FULL:
                    alert = new Alert( null, 
                                       midlet.getString( "DRAW" ), 
                                       null, 
                                       AlertType.INFO );
                    break;
                case GomokuBoard.STATE_HUMAN_WIN:
                    alert = new Alert( null, 
                                       midlet.getString( "WON" ),
                                       null, 
                                       AlertType.INFO );
                    break;
                case GomokuBoard.STATE_COMPUTER_WIN:
                    alert = new Alert( null, 
                                       midlet.getString( "LOST" ),
                                       null, 
                                       AlertType.INFO );
                    break;
            }
            // FOREVER keeps the alert up until the user dismisses it.
            alert.setTimeout( Alert.FOREVER );
            midlet.showScreen( alert );
        }
    }
    
    /** Draws the game screen. */
    public void paint( Graphics g ) {
        int width = getWidth();
        int height = getHeight();
        g.setColor( 255, 255, 255 );
        g.fillRect( 0, 0, width, height );    
        
        board.paint( g );
        // Checks the marker for null so the board can still be drawn if paint runs before the
        // marker exists.
        if( null != marker ) {
            marker.drawFrame( g );
        }
    }
    
    public void commandAction( Command c, Displayable s ) {
        if( c == menuCommand ) {
            // Enables the menu's back-to-game entry before switching to the menu, so the game can
            // be resumed from there.
            midlet.menu.setBackToGameVisible( true );
            midlet.showScreen( midlet.menu );
        }
    }
    
}

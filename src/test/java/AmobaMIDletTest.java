/*
 * Drives the Amoba game end to end under a headless MicroEmulator, with one MIDlet started in the
 * class setup and shared by every test through static fields. Each test works the UI through the
 * emulator's DisplayAccess, sending menu picks, commands and key presses as a user would, and
 * polls until the screen or board settles. Private board and screen state (cells, cursor, view,
 * the processing flag) is read by reflection so assertions can see it. Later tests rely on earlier
 * ones: job01 captures the board, job08 writes the settings that job09 reads, and job12 ends the
 * MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

/**
 * The jobs of the game, driven through the MIDlet as MicroEmulator starts it. The MIDlet starts
 * once for all tests, so they run in name order: the splash first, Exit last.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class AmobaMIDletTest
{
    private static AmobaMIDlet midlet;
    private static MIDletAccess access;
    private static DisplayAccess display;
    /**
     * Stays null until job01Start takes it from the game screen, so every helper that reads the
     * board needs that test to have run first.
     */
    private static GomokuBoard board;

    @BeforeClass
    public static void startEmulator()
    {
        // The last argument names the MIDlet class to start; once it runs, MIDletBridge reports it
        // as current, and its access objects become the handles for lifecycle calls and UI input.
        org.microemu.app.Headless.main( new String[] { "--rms", "memory", "--appclassloader", "system", "AmobaMIDlet" } );
        midlet = (AmobaMIDlet) MIDletBridge.getCurrentMIDlet();
        access = MIDletBridge.getMIDletAccess( midlet );
        display = access.getDisplayAccess();
    }

    /** Waits up to 10 s for a condition. */
    private static void waitFor( BooleanSupplier condition ) throws InterruptedException
    {
        // Up to 200 polls with 50 ms sleeps between them, about 10 s; the assertion fails on the
        // first false check after the 200th sleep.
        for( int i = 0; !condition.getAsBoolean(); i++ ) {
            assertTrue( "timed out", i < 200 );
            Thread.sleep( 50 );
        }
    }

    private static Object field( Object object, String name )
    {
        try {
            // getDeclaredField searches only the object's own runtime class, not its superclasses;
            // reflective failures are rethrown unchecked so the lambdas passed to waitFor need no
            // throws clause.
            Field f = object.getClass().getDeclaredField( name );
            f.setAccessible( true );
            return f.get( object );
        }
        catch( ReflectiveOperationException e ) {
            throw new RuntimeException( e );
        }
    }

    /** The current screen's command whose label is the text of a resource key. */
    private static Command find( String key )
    {
        // Labels are compared with the MIDlet's resource text, so the match follows whatever
        // getString resolves; the first matching command is returned.
        for( Object ui : display.getCurrentUI().getCommandsUI() ) {
            Command c = ( (CommandUI) ui ).getCommand();
            if( c.getLabel().equals( midlet.getString( key ) ) )
                return c;
        }
        throw new AssertionError( "no command " + key );
    }

    private static void command( String key )
    {
        // Delivers the command to the current screen as if the user chose it; find throws first if
        // the screen lacks it.
        display.commandAction( find( key ), display.getCurrent() );
    }

    /** Picks a menu item by the text of its resource key. */
    private static void select( String key ) throws InterruptedException
    {
        // The menu is shown first because its items change once a game exists: five at start, six
        // with BTG second after a game.
        midlet.showScreen( midlet.menu );
        waitFor( () -> midlet.menu == display.getCurrent() );
        // Only an item whose text matches is selected; the assertion after the loop catches a
        // missing item, which would otherwise leave the earlier selection in place.
        for( int i = 0; i < midlet.menu.size(); i++ ) {
            if( midlet.menu.getString( i ).equals( midlet.getString( key ) ) )
                midlet.menu.setSelectedIndex( i, true );
        }
        assertEquals( midlet.getString( key ), midlet.menu.getString( midlet.menu.getSelectedIndex() ) );
        command( "SEL" );
    }

    private static void startGame( int size, int firstPlayer ) throws Exception
    {
        // Settings go straight onto the board rather than through the settings form; with
        // firstPlayer 1 the computer opens, as job03 shows.
        board.setSizeSetting( size );
        board.setFirstPlayer( firstPlayer );
        select( "NEWG" );
        waitFor( () -> midlet.gameScreen == display.getCurrent() );
    }

    private static boolean idle()
    {
        // GameScreen sets this private flag while it handles input, so key and fire wait on it
        // before sending more.
        return !( (Boolean) field( midlet.gameScreen, "processing" ) ).booleanValue();
    }

    /** A key on the game screen, once it has finished with the one before. */
    private static void key( int gameAction ) throws InterruptedException
    {
        waitFor( () -> idle() );
        // Game actions map to device key codes; each key is sent as a press followed by a release.
        int code = midlet.gameScreen.getKeyCode( gameAction );
        display.keyPressed( code );
        display.keyReleased( code );
    }

    private static String cursor()
    {
        return field( board, "cursorX" ) + "," + field( board, "cursorY" );
    }

    private static int stones()
    {
        int n = 0;
        // A zero byte marks an empty cell; the tests show 1 for the player's stones and 2 for the
        // computer's.
        for( byte cell : (byte[]) field( board, "cells" ) )
            n += ( 0 != cell ? 1 : 0 );
        return n;
    }

    private static byte cell( int x, int y )
    {
        // Cells are stored by column: on a 9-cell board, cell(5,5) is index 5*9+5 = 50.
        return ( (byte[]) field( board, "cells" ) )[ x * ( (Integer) field( board, "boardSize" ) ).intValue() + y ];
    }

    /** Puts the cursor on a cell, the way the arrow keys move it. */
    private static void moveTo( int x, int y )
    {
        // moveCursor moves relative to the cursor and clamps at the edges, so the -99,-99 step
        // lands on 0,0 and the second call sets an absolute position.
        board.moveCursor( -99, -99 );
        board.moveCursor( x, y );
    }

    /** Places the player's stone on a cell without the computer's answer. */
    private static boolean place( int x, int y )
    {
        moveTo( x, y );
        // Returns false when the cell is taken or the game is over, and never triggers the
        // computer's reply.
        return board.placeHumanStone( midlet.gameScreen );
    }

    /** FIRE on a cell through the game screen; waits for the computer's answer or the end. */
    private static void fire( int x, int y ) throws Exception
    {
        // The count is taken first so the wait ends once both the player's stone and the reply are
        // on the board, or the game leaves PLAYING, and the screen is idle again.
        int before = stones();
        moveTo( x, y );
        key( Canvas.FIRE );
        waitFor( () -> ( stones() == before + 2 || GomokuBoard.STATE_PLAYING != board.getState() ) && idle() );
    }

    /** Checks that the current screen is an alert with a resource's text, and dismisses it. */
    private static void assertAlert( String key ) throws Exception
    {
        waitFor( () -> display.getCurrent() instanceof Alert );
        assertEquals( midlet.getString( key ), ( (Alert) display.getCurrent() ).getString() );
        // Dismissing through commandAction closes the alert the way its built-in command would.
        display.commandAction( Alert.DISMISS_COMMAND, display.getCurrent() );
    }

    @Test
    public void job01Start() throws Exception
    {
        waitFor( () -> display.getCurrent() instanceof SplashScreen );
        SplashScreen splash = (SplashScreen) display.getCurrent();
        // Painting onto an off-screen 176x176 image stands in for the display painting the splash;
        // the test then waits for its loaded flag.
        splash.paint( Image.createImage( 176, 176 ).getGraphics() );
        waitFor( () -> splash.loaded );
        long released = System.currentTimeMillis();
        // Only a key release is sent; the timing check confirms that it cuts the splash short.
        display.keyReleased( midlet.gameScreen.getKeyCode( Canvas.FIRE ) );
        waitFor( () -> midlet.menu == display.getCurrent() );
        assertTrue( "a released key skips the wait", System.currentTimeMillis() - released < 2000 );
        board = midlet.gameScreen.board;
        assertEquals( "Amoba", midlet.menu.getTitle() );
        String[] items = { "NEWG", "SET", "EXT", "HLP", "ABT" };
        assertEquals( items.length, midlet.menu.size() );
        for( int i = 0; i < items.length; i++ )
            assertEquals( midlet.getString( items[ i ] ), midlet.menu.getString( i ) );
        // find throws when the command is absent, so this line asserts that the menu has a SEL
        // command.
        find( "SEL" );
    }

    @Test
    public void job02Resume() throws Exception
    {
        Displayable screen = display.getCurrent();
        GameScreen gameScreen = midlet.gameScreen;
        // A pause followed by a start must keep both the screen shown and the same game screen.
        access.pauseApp();
        access.startApp();
        assertSame( screen, display.getCurrent() );
        assertSame( gameScreen, midlet.gameScreen );
    }

    @Test
    public void job03NewGame() throws Exception
    {
        startGame( 9, 0 );
        assertEquals( 0, stones() );
        // On a 9-cell board the cursor starts at 4,4; with the computer opening, its single stone
        // lands at 5,5.
        assertEquals( "4,4", cursor() );
        startGame( 9, 1 );
        assertEquals( 1, stones() );
        assertEquals( 2, cell( 5, 5 ) );
    }

    @Test
    public void job04Cursor() throws Exception
    {
        startGame( 10, 0 );
        key( Canvas.RIGHT );
        // Each wait is needed because keys are handled asynchronously and the cursor changes
        // later.
        waitFor( () -> "6,5".equals( cursor() ) );
        key( Canvas.DOWN );
        waitFor( () -> "6,6".equals( cursor() ) );
        key( Canvas.LEFT );
        waitFor( () -> "5,6".equals( cursor() ) );
        key( Canvas.UP );
        waitFor( () -> "5,5".equals( cursor() ) );
        // -9,-9 from 5,5 clamps to 0,0, and the further -1,-1 step must stay there.
        board.moveCursor( -9, -9 );
        board.moveCursor( -1, -1 );
        assertEquals( "0,0", cursor() );

        // A board larger than the screen scrolls so that the cursor stays in view.
        startGame( 40, 0 );
        // From the starting 20,20 the +39 step clamps x at 39 and the extra +1 stays at 39, giving
        // "39,20".
        board.moveCursor( 39, 0 );
        board.moveCursor( 1, 0 );
        assertEquals( "39,20", cursor() );
        int viewX = ( (Integer) field( board, "viewX" ) ).intValue();
        // The view must have scrolled, and column 39 must fall inside viewX to viewX +
        // viewCellsWide - 1.
        assertTrue( viewX > 0 && 39 < viewX + ( (Integer) field( board, "viewCellsWide" ) ).intValue() );
    }

    @Test
    public void job05Move() throws Exception
    {
        startGame( 10, 0 );
        fire( 2, 2 );
        assertEquals( 1, cell( 2, 2 ) );
        assertEquals( 2, stones() );
        // Placing on the player's own stone is refused, and the stone count does not change.
        assertFalse( place( 2, 2 ) );
        assertEquals( 2, stones() );
    }

    @Test
    public void job06End() throws Exception
    {
        // WON: four of the player's stones, then the fifth by FIRE.
        startGame( 10, 0 );
        for( int x = 0; x < 4; x++ ) {
            // Placing directly lays four stones along row 9 with no replies, so the FIRE at 4,9
            // completes the five.
            place( x, 9 );
        }
        fire( 4, 9 );
        assertAlert( "WON" );
        waitFor( () -> midlet.gameScreen == display.getCurrent() );
        assertFalse( "after the end FIRE places nothing", place( 5, 5 ) );

        // LOST: these moves won while a closed line still counted for the player.
        startGame( 8, 0 );
        // The array holds x,y pairs; the loop stops as soon as the game leaves PLAYING, so later
        // pairs may go unused.
        int[] moves = { 3, 2, 4, 3, 3, 3, 5, 3, 4, 4, 3, 5, 2, 6 };
        for( int i = 0; i < moves.length && GomokuBoard.STATE_PLAYING == board.getState(); i += 2 )
            fire( moves[ i ], moves[ i + 1 ] );
        assertEquals( GomokuBoard.STATE_COMPUTER_WIN, board.getState() );
        assertAlert( "LOST" );

        // DRAW: on the smallest board the first free cell of this order ends in a draw.
        startGame( 5, 0 );
        int[] order = { 4, 3, 2, 4, 0, 0, 1, 2, 3, 1, 3, 0, 0, 4, 1, 3, 0, 2, 2, 0, 0, 3 };
        for( int i = 0; i < order.length && GomokuBoard.STATE_PLAYING == board.getState(); i += 2 ) {
            // Cells the computer has already taken are skipped, so each FIRE goes to the next free
            // cell in the list.
            if( 0 == cell( order[ i ], order[ i + 1 ] ) )
                fire( order[ i ], order[ i + 1 ] );
        }
        assertAlert( "DRAW" );
    }

    @Test
    public void job06FiveInEachDirection() throws Exception
    {
        // x, y and step of a line of five touching an edge, in each direction.
        int[][] lines = { { 5, 0, 1, 0 }, { 9, 5, 0, 1 }, { 5, 5, 1, 1 }, { 9, 0, -1, 1 } };
        for( int[] line : lines ) {
            startGame( 10, 0 );
            for( int i = 0; i < 5; i++ ) {
                assertEquals( "four is not enough", GomokuBoard.STATE_PLAYING, board.getState() );
                assertTrue( place( line[ 0 ] + i * line[ 2 ], line[ 1 ] + i * line[ 3 ] ) );
            }
            assertEquals( GomokuBoard.STATE_HUMAN_WIN, board.getState() );
        }
    }

    @Test
    public void job06ComputerBlocks() throws Exception
    {
        // Four of the player against the top edge: the computer takes the only free end.
        startGame( 10, 0 );
        for( int y = 0; y < 4; y++ ) {
            // Stones at 3,0 through 3,3 leave 3,4 as the only open end, since 3,-1 is off the
            // board.
            place( 3, y );
        }
        // computerMove is called directly, so the reply can be checked without going through the
        // screen.
        board.computerMove();
        assertEquals( 2, cell( 3, 4 ) );
        assertEquals( GomokuBoard.STATE_PLAYING, board.getState() );
    }

    @Test
    public void job07MenuAndBack() throws Exception
    {
        startGame( 10, 0 );
        fire( 2, 2 );
        String position = cursor();
        // The round trip runs twice so a second visit to the menu must also return to the same
        // game, cursor and stones.
        for( int i = 0; i < 2; i++ ) {
            command( "MN" );
            waitFor( () -> midlet.menu == display.getCurrent() );
            assertEquals( 6, midlet.menu.size() );
            assertEquals( midlet.getString( "BTG" ), midlet.menu.getString( 1 ) );
            select( "BTG" );
            waitFor( () -> midlet.gameScreen == display.getCurrent() );
        }
        assertEquals( position, cursor() );
        assertEquals( 2, stones() );
    }

    @Test
    public void job08Settings() throws Exception
    {
        // CNC runs first, so the second pass seeing 0 and "10" again shows that cancel kept the
        // old values; the OK pass then stores 1 and 7.
        for( String button : new String[] { "CNC", "OK" } ) {
            select( "SET" );
            waitFor( () -> display.getCurrent() instanceof Form );
            Form form = (Form) display.getCurrent();
            ChoiceGroup firstPlayer = (ChoiceGroup) form.get( 0 );
            TextField size = (TextField) form.get( 1 );
            assertEquals( 0, firstPlayer.getSelectedIndex() );
            assertEquals( "10", size.getString() );
            // An empty size and 4 are both rejected with the E_BS alert, after which the form
            // returns.
            for( String wrong : new String[] { "", "4" } ) {
                size.setString( wrong );
                command( "OK" );
                assertAlert( "E_BS" );
                waitFor( () -> form == display.getCurrent() );
            }
            firstPlayer.setSelectedIndex( 1, true );
            size.setString( "7" );
            command( button );
            waitFor( () -> midlet.menu == display.getCurrent() );
        }
        assertEquals( 1, board.getFirstPlayer() );
        assertEquals( 7, board.getSizeSetting() );
    }

    @Test
    public void job09SettingsKept() throws Exception
    {
        // The emulator ends a MIDlet through destroyApp; the next start's board reads what it wrote.
        midlet.destroyApp( true );
        // A new board built after destroyApp must read the values stored by job08.
        GomokuBoard next = new GomokuBoard( 176, 176 );
        assertEquals( 1, next.getFirstPlayer() );
        assertEquals( 7, next.getSizeSetting() );
    }

    @Test
    public void job09StoreReadsAndRewrites() throws Exception
    {
        SettingsStore store = new SettingsStore();
        // A separate store name keeps these records apart from the game's settings.
        store.open( "Amoba.Test" );
        assertNull( store.read( "MISSING" ) );
        store.write( "KEY", "1" );
        store.write( "KEY", "22" );
        assertEquals( "22", store.read( "KEY" ) );
        // Writing the same key twice must update one record in place, not add a second.
        assertEquals( 1, RecordStore.openRecordStore( "Amoba.Test", false ).getNumRecords() );
        store.close();
    }

    @Test
    public void job10Help() throws Exception
    {
        select( "HLP" );
        // Help appears as an alert holding the INST text and leads back to the menu.
        assertAlert( "INST" );
        waitFor( () -> midlet.menu == display.getCurrent() );
    }

    @Test
    public void job11About() throws Exception
    {
        select( "ABT" );
        // About opens an ImageScreen whose OK command returns to the menu.
        waitFor( () -> display.getCurrent() instanceof ImageScreen );
        command( "OK" );
        waitFor( () -> midlet.menu == display.getCurrent() );
    }

    @Test
    public void job12Exit() throws Exception
    {
        // The size is set on the board without the form; a fresh board reading 12 after EXT shows
        // that exiting stores the settings.
        board.setSizeSetting( 12 );
        select( "EXT" );
        // The MIDlet has ended once MIDletBridge no longer reports it as current.
        waitFor( () -> midlet != MIDletBridge.getCurrentMIDlet() );
        assertEquals( 12, new GomokuBoard( 176, 176 ).getSizeSetting() );
    }
}

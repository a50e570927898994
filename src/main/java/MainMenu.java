/*
 * Builds the implicit main-menu list from localized labels and turns each selection into a screen
 * change or a game action. The label fields first hold resource keys, and the constructor replaces
 * them with the looked-up text. commandAction then identifies the chosen item by comparing its
 * text with these fields, so items may shift position when the back-to-game entry is inserted or
 * removed.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Main menu of the program.
 */
public class MainMenu extends List implements CommandListener
{
    /** MIDlet reference. */
    private AmobaMIDlet midlet;

    /** Select command. */
    private Command selectCommand;

    /** Labels of the items in the menu. */
    private String newGameLabel     = "NEWG";
    private String backToGameLabel  = "BTG";
    private String settingsLabel    = "SET";
    private String exitLabel        = "EXT";
    private String helpLabel        = "HLP";
    private String aboutLabel       = "ABT";

    /**
     * Constructor.
     *
     * @param   midletRef   MIDlet reference.
     */
    public MainMenu( AmobaMIDlet midletRef )
    {
        super( midletRef.getString( "A_MN" ), List.IMPLICIT );
        midlet = midletRef;
        // Each assignment swaps the key for its localized text. The append order fixes the
        // positions: new game stays at index 0, so the optional back-to-game entry goes in at
        // index 1.
        append( newGameLabel = midlet.getString( newGameLabel ), null );
        append( settingsLabel = midlet.getString( settingsLabel ), null );
        append( exitLabel = midlet.getString( exitLabel ), null );
        append( helpLabel = midlet.getString( helpLabel ), null );
        append( aboutLabel = midlet.getString( aboutLabel ), null );
        // This label is resolved but not appended; the entry appears only once
        // setBackToGameVisible(true) inserts it.
        backToGameLabel = midlet.getString( backToGameLabel );
        selectCommand = new Command( midlet.getString( "SEL" ), Command.OK, 1 );
        addCommand( selectCommand );
        setCommandListener( this );
    }

    /**
     * Shows or hides the "back to game" menu item.
     *
     * @param   yes   Whether to make the item visible.
     */
    public void setBackToGameVisible( boolean yes )
    {
        if( yes ) {
            // Checking index 1 stops repeated calls from inserting a second copy. The five fixed
            // items are always present, so index 1 exists.
            if( !getString( 1 ).equals( backToGameLabel ) ) {
                insert( 1, backToGameLabel, null );
                setSelectedIndex( 0, true );
            }
        }
        else {
            if( getString( 1 ).equals( backToGameLabel ) )
                delete( 1 );
        }
    }

    /**
     * Command event handler.
     *
     * @param   command      Command that was executed.
     * @param   displayable  Screen where the command was executed.
     */
    public void commandAction( Command command, Displayable displayable )
    {
        Alert alert;
        // Items are matched by text rather than by index, so the result does not depend on whether
        // the back-to-game entry is present. If two labels had identical text, the earlier branch
        // would win.
        String item = getString( getSelectedIndex() );

        if( command == selectCommand ) {
            if( item.equals( newGameLabel ) ) {
                try {
                    midlet.gameScreen.board.newGame();
                }
                catch( OutOfMemoryError e ) {
                    // newGame has left the board in its no-memory state with its arrays cleared,
                    // so the way back to that board is removed before the error alert is shown.
                    // The alert stays until the user dismisses it.
                    setBackToGameVisible( false );
                    alert = new Alert( newGameLabel, midlet.getString( "E_BSMEM" ), null, AlertType.ERROR );
                    alert.setTimeout( Alert.FOREVER );
                    midlet.showScreen( alert );
                    return;
                }
                midlet.showScreen( midlet.gameScreen );
            }
            else if( item.equals( backToGameLabel ) ) {
                midlet.showScreen( midlet.gameScreen );
            }
            else if( item.equals( exitLabel ) ) {
                midlet.exitApp();
            }
            else if( item.equals( settingsLabel ) ) {
                // A new form is built on each visit, so it always starts from the board's current
                // settings.
                midlet.showScreen( new SettingsForm( midlet ) );
            }
            else if( item.equals( helpLabel ) ) {
                alert = new Alert( midlet.getString( "HLP" ) , midlet.getString( "INST" ) , null, AlertType.INFO );
                midlet.showScreen( alert );
            }
            else if( item.equals( aboutLabel ) ) {
                midlet.showScreen( new ImageScreen( midlet, "/about.png", this ) );
            }
        }
    }
}

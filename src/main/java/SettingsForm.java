/*
 * Edits the two game settings, who moves first and the board side length, and writes them into the
 * board only when OK passes validation. The board takes these values up at its next newGame, and
 * saveSettings stores them when the application exits.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Settings menu.
 */
public class SettingsForm extends Form implements CommandListener
{
    /** MIDlet reference. */
    private AmobaMIDlet midlet;

    /** Starting player choice. */
    private ChoiceGroup firstPlayerGroup;

    /** Board size field. */
    private TextField sizeField;

    /** OK command. */
    private Command okCommand;

    /** Cancel command. */
    private Command cancelCommand;

    /**
     * Constructor.
     *
     * @param   midletRef   MIDlet reference.
     */
    public SettingsForm( AmobaMIDlet midletRef )
    {
        super( midletRef.getString( "SET" ) );
        midlet = midletRef;
        firstPlayerGroup = new ChoiceGroup( midlet.getString( "BGPL" ), ChoiceGroup.EXCLUSIVE );
        firstPlayerGroup.append( midlet.getString( "HM" ), null );
        firstPlayerGroup.append( midlet.getString( "CP" ), null );
        // The choice index serves as the player ID: item 0 is the human and item 1 the computer,
        // matching the board's PLAYER_HUMAN and PLAYER_COMPUTER values. The same index is written
        // back on OK.
        firstPlayerGroup.setSelectedIndex( midlet.gameScreen.board.getFirstPlayer(), true );

        append( firstPlayerGroup );

        // The field accepts at most two numeric characters, so accepted sizes range from 5 to 99.
        sizeField = new TextField( midlet.getString( "BS" ), String.valueOf( midlet.gameScreen.board.getSizeSetting() ), 2, TextField.NUMERIC );
        append( sizeField );

        okCommand = new Command( midlet.getString( "OK" ), Command.OK, 1 );
        addCommand( okCommand );

        cancelCommand = new Command( midlet.getString( "CNC" ), Command.CANCEL, 1 );
        addCommand( cancelCommand );

        setCommandListener( this );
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

        if( command == okCommand ) {
            String value = sizeField.getString();
            // An empty field becomes "0", which fails the check below instead of being parsed as
            // an empty string.
            int size = Integer.parseInt( ( null != value && 0 < value.length() ? value : "0" ) );

            // Five is the winning line length (WIN_OFFSET + 2 on the board), the same minimum that
            // loadSettings enforces. On failure the warning stays until dismissed and nothing is
            // written to the board.
            if( size < 5 ) {
                alert = new Alert( midlet.getString( "SET" ) , midlet.getString( "E_BS" ) , null, AlertType.WARNING );
                alert.setTimeout( Alert.FOREVER );
                midlet.showScreen( alert );
            }
            else {
                midlet.gameScreen.board.setFirstPlayer( firstPlayerGroup.getSelectedIndex() );
                midlet.gameScreen.board.setSizeSetting( size );
                midlet.showScreen( midlet.menu );
            }
        }
        else if( command == cancelCommand ) {
            midlet.showScreen( midlet.menu );
        }
    }
}

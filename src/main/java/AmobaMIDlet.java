import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Amoba MIDlet.
 */
public class AmobaMIDlet extends MIDlet implements Runnable
{
    /** Game screen. */
    public GameScreen gameScreen;

    /** Main menu. */
    public MainMenu menu;

    /** Text resources. */
    private Hashtable resources;

    /** Splash screen. */
    private SplashScreen splash;

    /**
     * Load resources and create other screens in a separate thread.
     */
    public void run()
    {
        // Holding the splash screen's monitor while loading makes SplashScreen.run wait in its own
        // synchronized block until menu and gameScreen exist.
        synchronized( splash ) {
            loadResources();

            gameScreen = new GameScreen( this );

            menu = new MainMenu( this );

            // Set inside the lock, so the splash can stop animating early once a key has also been
            // released.
            splash.loaded = true;
        }
    }

    /**
     * Get a string from the resource table.
     *
     * @param   key   Resource ID.
     *
     * @return  Value.
     */
    public String getString( String key )
    {
        // Returns null for a key that res.txt does not define.
        return (String) resources.get( key );
    }

    /**
     * Show a screen.
     *
     * @param   screen   Screen to show.
     */
    public void showScreen( Displayable screen )
    {
        Display.getDisplay( this ).setCurrent( screen );
    }

    /**
     * Start the application. Initialize all the resources (in a separate
     * thread) and show the splash screen.
     */
    public void startApp(){
        // Current is null only on the first start. On resume the same screen is shown again and
        // nothing is reloaded.
        Displayable current = Display.getDisplay( this ).getCurrent();

        if( null == current ) {
            splash = new SplashScreen(this);

            new Thread(this).start();

            Display.getDisplay(this).setCurrent(splash);
        }
        else {
            Display.getDisplay( this ).setCurrent( current );
        }
    }

    /**
     * Pause the application.
     */
    public void pauseApp()
    {
    }

    /**
     * Destroy the application. Saves the current settings to record store.
     *
     * @param   unconditional    Unused parameter.
     */
    public void destroyApp( boolean unconditional )
    {
        // gameScreen is null until the loader thread in run() has created it.
        if( null != gameScreen ) {
            gameScreen.board.saveSettings();
        }
    }

    /**
     * Exit the application.
     */
    public void exitApp()
    {
        destroyApp( false );

        notifyDestroyed();
    }

    /**
     * Loads resources.
     */
    private void loadResources()
    {
        // Reads res.txt as lines of "key,value" separated by '\n', through a 501-byte buffer.
        // numBytes counts the unparsed bytes from startOfLine onwards.
        int             bytesRead;
        int             commaIndex;
        int             endOfLine;
        int             numBytes;
        int             offset;
        int             startOfLine;
        String          text;
        boolean         eof;
        InputStream     reader;
        byte[]          buffer;

        resources = new Hashtable();

        reader = getClass().getResourceAsStream( "/res.txt" );

        bytesRead = 0;
        offset = 0;
        startOfLine = 0;
        eof = false;

        buffer = new byte[ 501 ];

        try {
            numBytes = reader.read( buffer, offset, buffer.length - offset );
            text = new String( buffer, 0, numBytes );

            while( 0 < numBytes || !eof ) {
                if( -1 == ( endOfLine = text.indexOf( '\n', startOfLine ) ) ) {
                    if( !eof ) {
                        if( 0 != startOfLine ) {
                            // Shift the unfinished line to the front and fill the rest. For
                            // example, 30 bytes left at 471 move to 0..29, and up to 471 more are
                            // read at offset 30.
                            System.arraycopy( buffer, startOfLine, buffer, 0, numBytes );
                            offset = numBytes;
                            bytesRead = reader.read( buffer, offset, buffer.length - offset );
                            if( -1 == bytesRead ) {
                                eof = true;
                                continue;
                            }

                            startOfLine = 0;
                            numBytes += bytesRead;
                            text = new String( buffer, 0, numBytes );
                            continue;
                        }
                        else {
                            // Something is wrong, a single line is too long maybe.
                            eof = true;
                            continue;
                        }
                    }
                    else
                        endOfLine = text.length();
                }

                // Split at the first comma, so values may contain commas. Lines without a comma
                // are skipped, and a repeated key keeps its last value.
                if( -1 != ( commaIndex = text.indexOf( ',', startOfLine ) ) && commaIndex < endOfLine ) {
                    resources.put( text.substring( startOfLine, commaIndex ), text.substring( commaIndex + 1, endOfLine ) );
                }

                // Drop the line and its newline. For "OK,Ok\n" at 0, endOfLine is 5 and 6 bytes
                // go.
                numBytes -= ( endOfLine - startOfLine ) + 1;

                startOfLine = endOfLine + 1;
            }
        }
        catch( IOException e ) {
        }

        try {
            reader.close();
        }
        catch( IOException e ) {
        }
    }
}

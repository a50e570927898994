import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash screen. Shows an image with a spinner. The MIDlet initializes the
 * rest of the program while this one is being shown.
 */
public class SplashScreen extends Canvas implements Runnable
{
    /** MIDlet reference. */
    private AmobaMIDlet midlet;

    /** Image of the splash screen. */
    private Image splashImage;

    /** Image of the spinner. */
    private Image spinnerImage;

    /** Indicates whether the user pressed a key. */
    private boolean keyPressed;

    /** Indicates whether resources have been loaded. */
    public boolean loaded;

    /** Frame number of the spinner. */
    private int frame;

    /**
     * Constructor.
     *
     * @param   midletRef   MIDlet reference.
     */
    public SplashScreen( AmobaMIDlet midletRef )
    {
        super();

        midlet = midletRef;

        try
        {
            splashImage = Image.createImage( "/splash.png" );
            spinnerImage = Image.createImage( "/splash_ani.png" );
        }
        catch( IOException e )
        {
        }

        // The thread makes animations.
        (new Thread( this ) ).start();

        repaint();
    }

    /**
     * Animate the spinner until a key has been released and the resources
     * are loaded, or the last frame is reached, then show the main menu.
     */
    public void run()
    {
        // Runs at most 9 frames of 500 ms. It ends early only when a key has been released and
        // loading has finished.
        while( !( keyPressed && loaded ) && ( frame < 9 ) ) {
            repaint();
            try {
                Thread.sleep( 500L );
            }
            catch( InterruptedException e ) {
            }
            frame++;
        }

        // With no key press the splash stays 2 more seconds.
        if( !keyPressed ) {
            try {
                Thread.sleep( 2000L );
            }
            catch( InterruptedException e ) {
            }
        }

        // Waits here until the MIDlet has finished loading.
        synchronized( this ) {
            // No game has started yet, so "back to game" is hidden.
            midlet.menu.setBackToGameVisible( false );
            midlet.showScreen( midlet.menu );
        }
    }

    /**
     * Receive key event. Called by the event loop when the user releases a
     * key.
     *
     * @param   keyCode   Key code.
     */
    public void keyReleased( int keyCode )
    {
        // Any key counts.
        keyPressed = true;
    }

    /**
     * Paint splash screen. Called by the event loop whenever the screen
     * needs to be repainted, for example as a result of <code>repaint()</code>.
     *
     * @param   g   Graphics context.
     */
    public void paint( Graphics g )
    {
        int w = getWidth();
        int h = getHeight();
        int x, y;

        g.setColor( 255, 255, 255 );
        g.fillRect( 0, 0, w, h );

        // Centres the splash image on the screen.
        x = ( w - splashImage.getWidth() ) / 2;
        y = ( h - splashImage.getHeight() ) / 2;
        g.drawImage( splashImage, x, y, Graphics.TOP | Graphics.LEFT );

        // The spinner area sits at (41, 12) inside the splash image and is 20 by 15 pixels.
        x += 41;
        y += 12;
        g.setClip( x, y, 20, 15 );
        // The spinner image is a strip of 20-pixel frames. Shifting left by frame*20 shows the
        // current frame.
        g.drawImage( spinnerImage, x - frame * 20, y, Graphics.TOP | Graphics.LEFT );
    }
}

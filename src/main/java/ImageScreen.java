/*
 * Shows one image, loaded from a resource path, centered on a white canvas. Its OK command returns
 * to the screen given at construction. That screen is fixed for each instance, so each caller
 * builds its own ImageScreen to come back to itself.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageScreen 
    extends Canvas 
    implements CommandListener {
    
    private AmobaMIDlet midlet;
    private Displayable returnScreen;
    
    private Image image;
    
    private Command okCommand;
    
    public ImageScreen( AmobaMIDlet midlet, String path, Displayable returnScreen ) {
        this.midlet = midlet;
        this.returnScreen = returnScreen;          
        try {
            image = Image.createImage( path );
        } catch( IOException e ) {}
        
        okCommand = new Command( midlet.getString( "OK" ), Command.OK, 1 );
        addCommand( okCommand ); 
        setCommandListener( this );
    }
    
    public void paint( Graphics g ) {
        int width = getWidth();
        int height = getHeight();
        g.setColor( 255, 255, 255 );
        g.fillRect( 0, 0, width, height );
        // HCENTER|VCENTER puts the image's center at the screen's midpoint, so an image larger
        // than the screen is cropped equally on each side.
        g.drawImage( image, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER );
    }
    
    public void commandAction( Command c, Displayable s ) {
        if( c == okCommand ) {
            midlet.showScreen( returnScreen );
        }
    }  
    
}

/*
 * Animates a 13x13 busy marker on a canvas by stepping a frame counter on its own thread and
 * repainting only the marker's square. start() launches the stepping thread, and run() repaints
 * every 200 ms and advances the frame. The canvas's paint calls drawFrame() to show the current
 * frame's slice of one strip image. stop() clears the running flag that the thread checks and
 * requests one last repaint, in which drawFrame draws nothing.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedMarker implements Runnable {
    
    public static final int FRAME_COUNT = 13;
    public static final int ICON_SIZE = 13;
    
    private Canvas canvas;
    private int originX;
    private int originY;
    private Image image;
    
    private int frame;
    private boolean running;
    private Thread thread;
    
    public AnimatedMarker( Canvas canvas, int originX, int originY ) {
        this.canvas = canvas;
        this.originX = originX;
        this.originY = originY;
        try {
            image = Image.createImage( "/hg.png" );
        } catch( IOException e ) {}
        
    }
    
    public void run() {
        // A thread replaced by a later start() ends when it wakes, so only one steps the frames.
        while( running && Thread.currentThread() == thread ) {           
            canvas.repaint( originX, originY, ICON_SIZE, ICON_SIZE );
            try {
                Thread.sleep( 200 );
            } catch( InterruptedException e ) {}
            // Frame runs from 0 to 13 inclusive: after 13 the increment gives 14, which resets it
            // to 0.
            if( ++frame > FRAME_COUNT ) {
                frame = 0;
            }
        }
    }
    
    public void start() {
        if( !running ) {
            running = true;
            frame = 0;
            thread = new Thread( this );
            thread.start();
        }
    }
    
    public void stop() {
        running = false;
        canvas.repaint( originX, originY, ICON_SIZE, ICON_SIZE );
    }
    
    public void drawFrame( Graphics g ) {
        if( running ) {
            // Frames 0 to 10 show a 7-pixel-wide slice, 3 pixels in from the left, stepping 6
            // pixels per frame along the strip; frame 4 shows strip columns 24 to 30.
            if( frame < 11 ) {
                g.setClip( originX + 3, originY, 7, ICON_SIZE );
                g.drawImage( image, originX + 3 - frame * 6, originY, Graphics.LEFT | Graphics.TOP );
            } else {
                g.setClip( originX, originY, ICON_SIZE, ICON_SIZE );
                // Frames 11 to 13 show full-width slices after the first 66 strip columns,
                // stepping 12 pixels per frame; frame 12 starts at strip column 78.
                g.drawImage( image, originX - 66 - (frame - 11) * 12, originY, Graphics.LEFT | Graphics.TOP );
            }
        }
    }
    
}

/*
 * Full-screen goodbye canvas: it draws a white background, a bundled image and a row of coloured
 * one-character strings, and any key press calls back to Main.exit to end the MIDlet.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class cExit extends Canvas {
    Main midlet;
    /**
     * Image height, used as the vertical base for the coloured strings.
     */
    int y;
    Image image;

    public void paint(Graphics graphics){
            graphics.setColor(0xFFFFFF);
            graphics.setStrokeStyle(Graphics.DOTTED);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.drawLine(0, 2, this.getWidth(), 2);
            graphics.drawImage(image, 20, 5, Graphics.TOP | Graphics.LEFT);
            String[] s = { "l", "o", "u", "y", "i", "n", "g" };
            // Paired by index with s; both have seven entries.
            int x[] = { 0xff0000, 0x00ff00, 0x0000ff, 0xffff00, 0xff00ff, 0x00ffff, 0x888888 };

            for(int i = 0; i < s.length; i++) {
                    graphics.setColor(x[i]);
                    // Translation adds up inside the loop, so string i lands 10 px lower than the
                    // one before, starting at y + 20.
                    graphics.translate(0, 10);
                    graphics.drawString(s[i], 20 + i * 8, y + 10, Graphics.TOP | Graphics.LEFT);
            }
    }

    public void keyPressed(int keyCode) {
        // Any key ends the application.
        midlet.exit();
    }

    public cExit(Main midlet){
        this.setFullScreenMode(true);
        this.midlet = midlet;
        try {
            image = Image.createImage("/laN");
        } catch (Exception e) {
            midlet.Fake(e);
            e.printStackTrace();
        }
        this.y = image.getHeight();
    }
}

/*
 * Checks the exit path. With a track playing, exitCommand closes that player and puts in a new one
 * of zero duration. A cExit canvas with an image then appears, and key 5 on it ends the MIDlet,
 * which shows as the emulator's current MIDlet changing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends Emulator {

    @Test
    public void closesThePlayerPlaysTheJingleAndEndsOnAKey() throws Exception {
        play("e/", "music/", "a.wav");
        waitFor(() -> shows(main.form));
        Player track = main.player;
        main.commandAction(main.exitCommand, main.form);
        // Checked at once, so the close must happen inside commandAction itself.
        assertEquals(Player.CLOSED, track.getState());
        assertNotSame(track, main.player);
        assertEquals(0, main.player.getDuration());// laM holds no notes
        waitFor(() -> main.display.getCurrent() instanceof cExit);
        cExit exit = (cExit)main.display.getCurrent();
        assertNotNull(exit.image);
        exit.keyPressed(Canvas.KEY_NUM5);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != main);
    }
}

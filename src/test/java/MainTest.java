/*
 * Drives the browse list and playback of the one shared MIDlet and checks what each screen shows.
 * Tests don't rely on where the last test left the list: open and play first climb back to the
 * roots. In the tests, playing takes its length from the file and runs by the clock, so b.wav ends
 * within a test while a.wav keeps going.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;

import org.junit.Test;

public class MainTest extends Emulator {

    @Test
    public void browseListsRootsAndFoldersAndGoesBackUp() throws Exception {
        open("e/", "music/", "a.wav");
        // music/ holds only a.wav and b.wav; other tests add folders under e, never under music.
        waitFor(() -> lists("/e/music/") && main.list.size() == 2);
        assertTrue(has(main.list, main.upCommand) && has(main.list, main.playCommand));
        main.commandAction(main.upCommand, main.list);
        waitFor(() -> lists("/e/") && index("music/") >= 0);
        main.commandAction(main.upCommand, main.list);
        // This title marks the list of roots, the top of the climb.
        waitFor(() -> lists("Файлы"));
        assertTrue(has(main.list, main.backToForm) && has(main.list, main.playCommand));
        main.commandAction(main.backToForm, main.list);
        waitFor(() -> shows(main.form));
    }

    @Test
    public void browseListsAFolderOfAnySizeAndAFolderThatIsGoneAsEmpty() throws Exception {
        File e = new File("target/home/.microemulator/filesystem/e");
        new File(e, "many").mkdir();
        // 300 entries check that listing doesn't stop short; the files are empty, which does not
        // matter since nothing is played.
        for(int i = 0; i < 300; i++){
            new File(e, "many/" + i + ".wav").createNewFile();
        }
        new File(e, "gone").mkdir();
        open("e/", "many/");
        // open leaves many/ selected without entering it, so SELECT enters it here.
        main.commandAction(List.SELECT_COMMAND, main.list);
        waitFor(() -> lists("/e/many/") && main.list.size() == 300);
        main.commandAction(main.upCommand, main.list);
        waitFor(() -> lists("/e/") && index("gone/") >= 0);
        // Deleted after e/ was listed, so the list still offers gone/, but opening it finds no
        // folder; it must still show as an empty list with upCommand.
        new File(e, "gone").delete();
        main.list.setSelectedIndex(index("gone/"), true);
        main.commandAction(List.SELECT_COMMAND, main.list);
        waitFor(() -> lists("/e/gone/") && main.list.size() == 0 && has(main.list, main.upCommand));
    }

    @Test
    public void selectingAFileShowsItsNameInAnAlert() throws Exception {
        open("e/", "notes.txt");
        main.commandAction(List.SELECT_COMMAND, main.list);
        waitFor(() -> alert().equals("notes.txt"));
    }

    @Test
    public void gaugeRepeatsItsValueInItsLabel() {
        main.volumeGauge.setValue(70);
        // Gauge.setValue does not notify the listener, so the change event is sent by hand.
        main.itemStateChanged(main.volumeGauge);
        // The label is the form's label plus " (70)", hence the two spaces.
        assertEquals("Громкость:  (70)", main.volumeGauge.getLabel());
    }

    @Test
    public void playCountsDownSetsTheVolumeAndGivesBackTheCommandsAtTheEnd() throws Exception {
        // Set before play, so the new player's level should follow the gauge.
        main.volumeGauge.setValue(30);
        play("e/", "music/", "b.wav");
        // b.wav lasts 2 s: the field shows its microseconds, then falls
        waitFor(() -> shows(main.form) && has(main.form, main.stopCommand) && remaining() <= 2000000);
        // Saved after the first reading, so the next wait proves the count falls as the media time
        // runs.
        long remaining = remaining();
        waitFor(() -> remaining() < remaining);
        assertEquals(30, main.control.getLevel());
        // Once b.wav's 2 s have run out, stop leaves the form and play returns to the list, well
        // within waitFor's 5 s.
        waitFor(() -> !has(main.form, main.stopCommand) && has(main.list, main.playCommand));
    }

    static long remaining() {
        String field = main.remainingField.getString();
        // An empty field gives Long.MAX_VALUE, so a wait for a small value keeps polling instead
        // of failing to parse.
        return field.isEmpty() ? Long.MAX_VALUE : Long.parseLong(field);
    }

    @Test
    public void playShowsTheErrorOfAFileThatIsNotAudioAndKeepsPlay() throws Exception {
        // Cleared here, because earlier tests may already have recorded errors.
        died.clear();
        play("e/", "notes.txt");
        waitFor(() -> alert().contains("MediaException"));
        assertTrue(has(main.list, main.playCommand));
        assertFalse(has(main.form, main.stopCommand));
        // Gives any background thread time to run; one reading a player that was never made would
        // throw into died.
        Thread.sleep(300);
        assertEquals("[]", died.toString());// no polling without a player
    }

    @Test
    public void playingAnotherTrackClosesTheFirstAndOnlyItIsPolled() throws Exception {
        play("e/", "music/", "b.wav");
        // Waits until exactly one thread polls, the one started for b.wav.
        waitFor(() -> shows(main.form) && has(main.form, main.stopCommand) && pollers() == 1);
        Player first = main.player;
        play("e/", "music/", "a.wav");
        waitFor(() -> shows(main.form) && main.player != first);
        assertEquals(Player.CLOSED, first.getState());
        Thread.sleep(300);// the first track's polling ends within one pass
        assertEquals(1, pollers());
        // Stopped, so the polling of a.wav doesn't run on into later tests.
        main.commandAction(main.stopCommand, main.form);
    }

    @Test
    public void stopClosesThePlayerAndGivesBackPlayAndTheField() throws Exception {
        play("e/", "music/", "a.wav");
        waitFor(() -> shows(main.form) && has(main.form, main.stopCommand));
        main.commandAction(main.stopCommand, main.form);
        // main.player is still the stopped one here, not a new player.
        assertEquals(Player.CLOSED, main.player.getState());
        assertFalse(has(main.form, main.stopCommand));
        assertTrue(has(main.list, main.playCommand));
        // The UNEDITABLE bit is cleared again, so the field can be edited after stop.
        assertEquals(0, main.remainingField.getConstraints() & TextField.UNEDITABLE);
    }
}

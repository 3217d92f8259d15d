import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class MainTest extends Emulator {

    @Test
    public void browseListsRootsAndFoldersAndGoesBackUp() throws Exception {
        open("e/", "music/", "a.wav");
        waitFor(() -> lists("/e/music/") && main.list.size() == 2);
        assertTrue(has(main.list, main.upCommand) && has(main.list, main.playCommand));
        main.commandAction(main.upCommand, main.list);
        waitFor(() -> lists("/e/") && main.list.getString(0).equals("music/"));
        main.commandAction(main.upCommand, main.list);
        waitFor(() -> lists("Файлы"));
        assertTrue(has(main.list, main.backToForm) && has(main.list, main.playCommand));
        main.commandAction(main.backToForm, main.list);
        waitFor(() -> shows(main.form));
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
        main.itemStateChanged(main.volumeGauge);
        assertEquals("Громкость:  (70)", main.volumeGauge.getLabel());
    }
}

/*
 * Checks the first screen: a form titled MiniPlayer with the volume gauge first (maximum 100,
 * value 50), the remaining-time field second, and exit and browse commands.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends Emulator {

    @Test
    public void showsTheFormWithGaugeFieldAndCommands() throws Exception {
        waitFor(() -> shows(main.form));
        assertEquals("MiniPlayer", main.form.getTitle());
        assertEquals("Громкость: ", main.form.get(0).getLabel());
        assertEquals(100, main.volumeGauge.getMaxValue());
        assertEquals(50, main.volumeGauge.getValue());
        assertEquals("Осталось: ", main.form.get(1).getLabel());
        assertTrue(has(main.form, main.exitCommand) && has(main.form, main.browseCommand));
    }
}

/*
 * Before each test class, start writes two silent WAV files of 20 s and 2 s and a text file into
 * folder e under target/home, launches MicroEmulator headless with the Main MIDlet, and keeps that
 * MIDlet in main. The helpers drive main through its commandAction and read back the current
 * Displayable. Screen changes land later, so waitFor polls for about 5 s. Uncaught exceptions from
 * any thread collect in died.
 */
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts MiniPlayer in MicroEmulator's headless phone, with its file roots under target/home. */
public abstract class Emulator {

    /**
     * Set once start sees the MIDlet; every helper reads and drives this one instance, so its
     * state carries from test to test.
     */
    static Main main;
    /**
     * A Vector, so adds from failing threads are synchronized; it keeps growing until a test
     * clears it.
     */
    static Vector<Throwable> died = new Vector<>();

    @BeforeClass
    public static void start() throws Exception {
        File e = new File("target/home/.microemulator/filesystem/e");
        new File(e, "music").mkdirs();
        // a.wav lasts 20 s, so it is still playing during a test; b.wav lasts 2 s, so its end
        // arrives within one waitFor.
        wav(new File(e, "music/a.wav"), 20);
        wav(new File(e, "music/b.wav"), 2);
        // Neither MIDI nor sampled audio, so playing it takes the error path.
        Files.write(new File(e, "notes.txt").toPath(), "not audio".getBytes());
        // Must be set before the emulator starts, so that its file roots resolve under
        // target/home.
        System.setProperty("user.home", new File("target/home").getAbsolutePath());
        // With the system class loader, the MIDlet's Main is the same class the tests use;
        // otherwise the instanceof check and the cast below could not succeed.
        Headless.main(new String[] { "--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem", "Main" });
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Main);
        main = (Main)MIDletBridge.getCurrentMIDlet();
        // Any thread without its own handler reports here, instead of only printing its stack
        // trace.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> died.add(error));
    }

    static void wav(File file, int seconds) throws Exception {
        // 8000 Hz, 8 bits, mono: one byte per frame and 8000 frames per second, so 8000 * seconds
        // bytes last exactly that long, e.g. 16000 bytes for b.wav.
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
        byte[] silence = new byte[8000 * seconds];
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(silence), format, silence.length),
                AudioFileFormat.Type.WAVE, file);
    }

    /** Display.setCurrent takes effect later, so the tests wait for what they read. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 100 tries of 50 ms give about 5 s; the loop ends early once the condition holds.
        for(int i = 0; i < 100 && !condition.call(); i++){
            Thread.sleep(50);
        }
        // Checked once more, so a timeout fails the test instead of passing silently.
        assertTrue(condition.call());
    }

    static boolean shows(Displayable displayable) {
        return main.display.getCurrent() == displayable;
    }

    static boolean lists(String title) {
        // One List is reused for every folder, so only its title tells which folder is shown.
        return shows(main.list) && main.list.getTitle().equals(title);
    }

    static String alert() {
        Displayable current = main.display.getCurrent();
        // An empty string when no Alert is shown, so equals or contains checks just fail and
        // waitFor keeps polling.
        return current instanceof Alert ? ((Alert)current).getString() : "";
    }

    static boolean has(Displayable displayable, Command command) throws Exception {
        // getCommands is not public on Displayable, so reflection reads the emulator's list of
        // added commands.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        return ((Vector)commands.invoke(displayable)).contains(command);
    }

    /** *Обзор*, Назад up to the roots, then selects each entry in turn; the last is only picked. */
    static void open(String... entries) {
        main.commandAction(main.browseCommand, main.form);
        // Works from any folder: it climbs until currentPath is one character long or shorter.
        while(main.currentPath.length() > 1){
            main.commandAction(main.upCommand, main.list);
        }
        for(int i = 0; i < entries.length; i++){
            // A missing entry gives -1, which List.setSelectedIndex rejects with an
            // IndexOutOfBoundsException, so the test fails here.
            main.list.setSelectedIndex(index(entries[i]), true);
            if(i < entries.length - 1){
                // Every entry but the last is entered; the last stays selected for the next
                // command, e.g. open("e/", "music/", "a.wav") enters e/, then music/, then selects
                // a.wav.
                main.commandAction(List.SELECT_COMMAND, main.list);
            }
        }
    }

    /** Where the entry stands in the current list, -1 when it is not there. */
    static int index(String entry) {
        for(int i = 0; i < main.list.size(); i++){
            if(main.list.getString(i).equals(entry)){
                return i;
            }
        }
        return -1;
    }

    /** How many threads are polling the player in Main.run. */
    static long pollers() {
        // Matches by class and method name anywhere on each live thread's stack.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().equals("Main") && frame.getMethodName().equals("run"))).count();
    }

    static void play(String... entries) throws Exception {
        open(entries);
        main.commandAction(main.playCommand, main.list);
    }
}

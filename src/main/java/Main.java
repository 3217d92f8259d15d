/*
 * A single-screen music player: a form holds a volume gauge and a remaining-time field, the browse
 * command opens a file list built from the file system roots or the current directory, and play
 * opens the selected file in a Player. Each started track gets a polling thread that writes
 * remaining time into the form, applies the gauge value to the volume and restores the play
 * command when the track ends. Exit stops the track, plays a bundled MIDI resource and hands the
 * screen to cExit, which ends the MIDlet on any key press.
 */
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements CommandListener, Runnable, ItemStateListener {

    Display display;
    List list;
    Form form = new Form("MiniPlayer");
    TextField remainingField = new TextField("Осталось: ", null, 30, TextField.NUMERIC);
    Gauge volumeGauge = new Gauge("Громкость: ", true, 100, 50);
    /**
     * Built by appending selected entries that end with '/', so it stays '/'-terminated; the bare
     * "/" stands for the roots level, e.g. "/" then "/E:/" then "/E:/music/".
     */
    String currentPath;
    /**
     * Shared by the UI thread and the polling thread, and replaced on each new track and by midi.
     */
    Player player;
    VolumeControl control;
    Command upCommand = new Command("Назад", Command.BACK, 2);
    Command exitCommand = new Command("Выход", Command.EXIT, 2);
    Command playCommand = new Command("Воспр.", Command.EXIT, 2);
    Command stopCommand = new Command("Стоп", Command.ITEM, 2);
    Command browseCommand = new Command("*Обзор*", Command.OK, 2);
    Command backToForm = new Command("Назад", Command.BACK, 2);

    public Main() {
        currentPath = "/";
        form.append(volumeGauge);
        form.append(remainingField);
        form.addCommand(exitCommand);
        form.addCommand(browseCommand);
        form.setCommandListener(this);
        form.setItemStateListener(this);
        display = Display.getDisplay(this);
    }

    protected void startApp() {
        display.setCurrent(form);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void commandAction(Command command, Displayable displayable){
        if(displayable == list){
            if(command == List.SELECT_COMMAND){
                // Entries returned by FileConnection.list for directories end with '/', which is
                // how directories are told apart from files.
                if(list.getString(list.getSelectedIndex()).endsWith("/")){
                    currentPath = currentPath+list.getString(list.getSelectedIndex());
                    list();
                }else{
                    display.setCurrent(new Alert(null, list.getString(list.getSelectedIndex()), null, AlertType.INFO));
                }
            }
            if(command == upCommand){
                // Searching from length-2 skips the trailing slash: "/E:/music/" finds index 3 and
                // becomes "/E:/", and "/E:/" finds index 0 and becomes "/", the roots level.
                currentPath = currentPath.substring(0, currentPath.lastIndexOf('/', currentPath.length()-2) + 1);
                list();
            }
            if(command == playCommand){
                // Play is swapped for stop before starting, so only one of the two is offered at a
                // time; player puts them back if opening the file fails.
                list.removeCommand(playCommand);
                form.addCommand(stopCommand);
                player(list.getString(list.getSelectedIndex()));
            }
        }
        if(command == stopCommand){
            try{
                player.stop();
                player.close();
                form.removeCommand(stopCommand);
                list.addCommand(playCommand);
                // While playing the field is made uneditable (see player); stopping drops that
                // constraint again.
                remainingField.setConstraints(TextField.INITIAL_CAPS_SENTENCE | TextField.NON_PREDICTIVE);
            }catch(Exception e){
                Fake(e);                
            }
        }
        if(command == exitCommand){
            try {
                // If no track was ever played, player is null and the resulting exception is
                // caught here, so exit still proceeds.
                player.stop();
                player.close();
            } catch (Exception e) {
                Fake(e);
            }
            // midi replaces player with the bundled tune; the MIDlet only ends when a key is
            // pressed on the cExit canvas.
            midi();
            display.setCurrent(new cExit(this));
        }
        if(command == browseCommand){
            list();
        }
        if(command == backToForm){
            display.setCurrent(form);
        }
    }

    /**
     * A fresh List is built on every call; the roots level gets a fixed title and a way back to
     * the form, deeper levels get the up command.
     */
    public void list(){
        list = buildList(this);
        if(currentPath.length() > 1){
            list.addCommand(upCommand);
        }else{
            list.setTitle("Файлы");
            list.addCommand(backToForm);
        }
        list.setCommandListener(this);
        list.addCommand(playCommand);
        display.setCurrent(list);
    }

    static List buildList(Main main){// используется для обращения к методам и переменным класса
        Enumeration list = null;
        Object next;
        String[] files = new String[256];// задел на 256 файлов
        int i = 0;

        // A path of length 1 is "/", the roots level, which has no directory to open.
        if(main.currentPath.length() > 1){
            try {
                javax.microedition.io.file.FileConnection f = (javax.microedition.io.file.FileConnection) Connector.open("file://" + main.currentPath, Connector.READ);
                try{
                    list = f.list();
                }finally{
                    f.close();
                }
            }catch (Exception e) {
                main.Fake(e);
            }
        }else{
            list = javax.microedition.io.file.FileSystemRegistry.listRoots();
        }
        // If opening the directory failed, list stays null and the directory is shown empty.
        while(list != null && list.hasMoreElements()){
            next = list.nextElement();
            // Doubles the array when full, 256 to 512 and so on, so no entry is dropped.
            if(i == files.length){
                String[] more = new String[i * 2];
                System.arraycopy(files, 0, more, 0, i);
                files = more;
            }
            files[i++] = (String)next;
        }

        // Trimmed copy, so the List gets exactly i entries and no nulls.
        String[] filess = new String[i];
        System.arraycopy(files, 0, filess, 0, i);
        // The title is set to currentPath; player reads it back to form the file URL.
        return new List(main.currentPath, List.IMPLICIT, filess, null);
    }

    public void player(String file){
        try{
            // Only one track plays: the one still playing is closed, which also ends its polling.
            if(player != null){
                player.close();
            }
            player = Manager.createPlayer("file://"+list.getTitle()+file);
            player.realize();
            player.prefetch();
            // setLoopCount must come before start, since a started Player rejects it; 1 plays the
            // track once.
            player.setLoopCount(1);
            player.start();
            // Null when the player offers no VolumeControl; run checks for that.
            control = (VolumeControl)player.getControl("VolumeControl");
            display.setCurrent(form);
            remainingField.setConstraints(TextField.INITIAL_CAPS_SENTENCE | TextField.UNEDITABLE);
        }catch (Exception e){
            Fake(e);
            form.removeCommand(stopCommand);
            list.addCommand(playCommand);
            display.setCurrent(new  Alert (null, e.toString(), null, AlertType.INFO));
            return;
        }
        // Each new track gets its own polling thread.
        new Thread(this).start();
    }

    public void run(){
        // Kept in a local, so replacing the player field does not redirect this thread; closing
        // this player makes getDuration throw and ends the loop.
        Player current = player;
        // Polls until the track has ended, or until its player is closed and getDuration throws.
        while(true){
            // Both values are in microseconds and getDuration may return -1 when the length is
            // unknown. parseLong below relies on the field holding only digits.
            try{
                remainingField.setString(String.valueOf(current.getDuration() - current.getMediaTime()));
            }catch(IllegalStateException e){
                Fake(e);
                return;
            }
            if(control != null){
                // The gauge range 0 to 100 maps directly onto the VolumeControl level range.
                control.setLevel(volumeGauge.getValue());
            }
            // Once the remaining time drops below 1, the commands are restored and polling ends.
            if(Long.parseLong(remainingField.getString()) < 1){
                form.removeCommand(stopCommand);
                list.addCommand(playCommand);
                return;
            }
            try{
                // About ten updates per second.
                Thread.sleep(100);
            }catch(InterruptedException e){
                Fake(e);
            }
        }
        
    }
    
    public void itemStateChanged( Item item ) {
        // E.g. moving the gauge to 70 shows "Громкость:  (70)".
        if (item == volumeGauge)
            volumeGauge.setLabel("Громкость:  ("+volumeGauge.getValue()+")");
    }

    public void exit(){
        // Called from cExit when a key is pressed.
        notifyDestroyed();
    }

    public void Fake(Exception e){
        String string = e.toString();
    }

    public void midi(){
        try {
            // Played once like a track and stored in player, replacing the stopped one.
            player = Manager.createPlayer(getClass().getResourceAsStream("laM"), "audio/midi");
            player.realize();
            player.prefetch();
            player.setLoopCount(1);
            player.start();
        } catch (Exception e) {
            Fake(e);
        }
    }
}

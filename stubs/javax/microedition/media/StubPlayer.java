/*
 * Stand-in for the phone's media player (JSR-135 Player with its VolumeControl). It reads the
 * duration from the media with javax.sound and runs the media time by the clock between start()
 * and stop(). The phone's speaker is not rebuilt: no sound is output.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.MidiSystem;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

class StubPlayer implements Player, VolumeControl {

    long duration;
    long mediaTime;
    long startedAt;
    int state = UNREALIZED;
    int level = 100;

    StubPlayer(InputStream stream) throws IOException, MediaException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for(int n; (n = stream.read(buffer)) > 0; ){
            bytes.write(buffer, 0, n);
        }
        stream.close();
        byte[] media = bytes.toByteArray();
        try{
            duration = MidiSystem.getSequence(new ByteArrayInputStream(media)).getMicrosecondLength();
        }catch(Exception midi){
            try{
                AudioInputStream audio = AudioSystem.getAudioInputStream(new ByteArrayInputStream(media));
                duration = (long)(audio.getFrameLength() * 1000000L / audio.getFormat().getFrameRate());
            }catch(Exception sampled){
                throw new MediaException(sampled.toString());
            }
        }
    }

    public void realize() {
        state = REALIZED;
    }

    public void prefetch() {
        state = PREFETCHED;
    }

    public void start() {
        startedAt = System.currentTimeMillis();
        state = STARTED;
    }

    public void stop() {
        mediaTime = getMediaTime();
        state = PREFETCHED;
    }

    public void deallocate() {
    }

    public void close() {
        state = CLOSED;
    }

    /**
     * Ignores the requested time and returns the current one, unlike JSR-135, where setMediaTime
     * seeks.
     */
    public long setMediaTime(long now) {
        return getMediaTime();
    }

    public long getMediaTime() {
        long time = mediaTime;
        if(state == STARTED){
            time += (System.currentTimeMillis() - startedAt) * 1000;
        }
        return Math.min(time, getDuration());
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        if(state == CLOSED){
            throw new IllegalStateException("closed");
        }
        return duration;
    }

    public String getContentType() {
        return null;
    }

    public void setLoopCount(int count) {
    }

    /**
     * Listeners are dropped, so no END_OF_MEDIA or other event is ever delivered, unlike a JSR-135
     * player.
     */
    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }

    public Control[] getControls() {
        return new Control[] { this };
    }

    public Control getControl(String type) {
        return type.endsWith("VolumeControl") ? this : null;
    }

    public void setMute(boolean mute) {
    }

    public boolean isMuted() {
        return false;
    }

    /**
     * Keeps any level as given, whereas a JSR-135 VolumeControl clamps it to 0–100.
     */
    public int setLevel(int level) {
        return this.level = level;
    }

    public int getLevel() {
        return level;
    }
}

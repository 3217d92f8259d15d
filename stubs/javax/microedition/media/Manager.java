/*
 * Stand-in for the phone's media API (JSR-135 Manager), which MicroEmulator 2.0.4 leaves
 * incomplete. Players come from StubPlayer: they read the media's length, output no sound.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;

public final class Manager {

    public static Player createPlayer(String locator) throws IOException, MediaException {
        InputConnection connection = (InputConnection)Connector.open(locator, Connector.READ);
        try{
            return createPlayer(connection.openInputStream(), null);
        }finally{
            connection.close();
        }
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        // The type is ignored, unlike JSR-135, which uses it to pick the player.
        return new StubPlayer(stream);
    }
}

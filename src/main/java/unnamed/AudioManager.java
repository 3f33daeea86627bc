package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Single shared instance, created on the first getInstance call.
 */
public final class AudioManager {
    /**
     * Parallel vectors: one entry per loaded sound, all at the same index.
     */
    private Vector players = new Vector();
    private Vector playerBuffers = new Vector();
    private Vector playerVolumes = new Vector();
    private static AudioManager instance;

    private AudioManager() {
    }

    public static AudioManager getInstance() {
        if (instance == null) {
            instance = new AudioManager();
        }

        return instance;
    }
   
   
    /**
     * Returns that shared index. The stream is always treated as WAV, and realize and prefetch run
     * here rather than at playback.
     */
    public final Integer loadSound(String path, int volume) throws IOException, MediaException {
        InputStream stream = this.getClass().getResourceAsStream(path);
        Player player = Manager.createPlayer(stream, "audio/x-wav");
        
        player.realize();
        player.prefetch();
        this.players.addElement(player);
        
        // Empty placeholder keeps playerBuffers aligned with players.
        Player[] buffers = new Player[0];
        
        this.playerBuffers.addElement(buffers);
        Integer volumeValue = new Integer(volume);
        this.playerVolumes.addElement(volumeValue);        
        return new Integer(this.players.size() - 1);
    }
}

/*
 * Holds MIDI resources as realized, prefetched players under sequential Integer ids and plays at
 * most one of them at a time. addMusicTrack stores both the player and the resource name, so
 * ensurePlayer can rebuild a player that is missing or closed. playLooped and stopMusic share
 * currentId and currentMidi to track what is playing.
 */
package framework.sound;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

final public class Music
{
	private static final Hashtable midis = new Hashtable();
	private static final Hashtable players = new Hashtable();
	private static Integer currentId = null;
	private static Player currentMidi = null;

	public static Integer addMusicTrack(String name) throws IOException, MediaException
	{
		Player player = createPlayer(name);

		// Ids run 0, 1, 2 in load order; loading the same name twice gives two ids.
		Integer key = new Integer(midis.size());
		players.put(key, player);
		midis.put(key, name);

		return key;
	}

	public static void playMusic(Integer id)
	{
		playLooped(id, -1);
	}

	private static void playLooped(Integer id, int loopCount)
	{
		if(id == null)
		{
			return;
		}

		try
		{
			// Ids are compared by object identity, so only the Integer object returned by
			// addMusicTrack matches the current one.
			if (currentId == id)
			{
				currentMidi = ensurePlayer(currentMidi, id);

				currentMidi.stop();

				if (currentMidi.getState() != Player.STARTED)
				{
					currentMidi.start();
				}
			}
			else
			{
				stopMusic();

				currentMidi = (Player) players.get(id);

				currentMidi = ensurePlayer(currentMidi, id);

				// -1 repeats forever
				currentMidi.setLoopCount(loopCount);

				currentMidi.stop();
				currentMidi.start();

				currentId = id;
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException("playMusic Exception (id = " + id.intValue() + "): " + e.getMessage());
		}
	}

	public static void stopMusic()
	{
		if (currentId == null)
		{
			return;
		}

		try
		{
			currentMidi.stop();
			currentId = null;
		}
		catch (Exception e)
		{
			throw new RuntimeException("playMusic Exception: " + e.getMessage());
		}
	}

	private static Player createPlayer(String name) throws IOException, MediaException
	{
		// Read through this class, so the name is looked up where the game's own resources are.
		InputStream stream = Music.class.getResourceAsStream(name);
		Player player = Manager.createPlayer(stream, "audio/midi");
		try
		{
			player.realize();
			player.prefetch();
		}
		catch (MediaException e)
		{
			// A player that can't be made ready is let go with its stream.
			player.close();
			stream.close();
			throw e;
		}

		return player;
	}

	private static Player ensurePlayer(Player player, Integer id) throws IOException, MediaException
	{
		if (player == null || player.getState() == Player.CLOSED)
		{
			String name = (String)midis.get(id);
			player = createPlayer(name);

			players.remove(id);
			players.put(id, player);
		}

		return player;
	}
}

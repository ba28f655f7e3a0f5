import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Keeps the sound setting, the saved game and the high scores in record stores, one record each,
 * and plays the music.
 */
public final class Intro {

   /** Record of the sound setting */
   private static final String SOUND = "soundData";

   /** Record of the saved game: the level, then the points */
   private static final String SAVE = "savaData";

   /** Record of the five best scores, four bytes each */
   private static final String SCORES = "totalScore";

   public boolean soundOn;

   /** A saved game exists */
   public boolean saved;

   private Player player;

   /** Track the player plays */
   private int track;

   public Intro() {
      clear();
   }

   public final void clear() {
      soundOn = true;
      saved = false;
   }

   public final void load() {
      byte[] data = read(SOUND);
      if (data != null) soundOn = data[0] != 0;
      data = read(SAVE);
      saved = data != null;
      if (saved) {
         // The layout save writes: byte 0 is the level, bytes 1 to 4 the points.
         GameController.instance.progress.level = data[0];
         GameController.instance.progress.points = readInt(data, 1);
      }
   }

   public final void save() {
      byte[] data = new byte[5];
      data[0] = GameController.instance.progress.level;
      writeInt(data, 1, GameController.instance.progress.points);
      write(SAVE, data);
      saved = true;
   }

   /** Forgets the progress in memory; the next load restores the saved one */
   public final void discard() {
      GameController.instance.progress = new Preferences();
   }

   public final void flush() {
      write(SOUND, new byte[] { (byte) (soundOn ? 1 : 0) });
   }

   public final void clearRecord(String name) {
      try {
         RecordStore.deleteRecordStore(name);
      } catch (Exception e) {
      }
   }

   public final byte[] readScores() {
      return read(SCORES);
   }

   public final void writeScores(byte[] data) {
      write(SCORES, data);
   }

   public final int readInt(byte[] data, int offset) {
      // Big-endian, and only the first byte keeps its sign, so negative values come back whole.
      // For example, 0, 0, 0, 130 gives 130.
      return (data[offset] << 24) | ((data[offset + 1] & 0xFF) << 16) | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
   }

   public final void writeInt(byte[] data, int offset, int value) {
      data[offset] = (byte) (value >> 24);
      data[offset + 1] = (byte) (value >> 16);
      data[offset + 2] = (byte) (value >> 8);
      data[offset + 3] = (byte) value;
   }

   /**
    * The first record of a store, or null when there is none
    */
   private byte[] read(String name) {
      try {
         // false means a missing store throws and reads as null; it is never created here.
         RecordStore store = RecordStore.openRecordStore(name, false);
         try {
            // Record IDs start at 1, so record 1 is the first one added.
            return store.getNumRecords() > 0 ? store.getRecord(1) : null;
         } finally {
            store.closeRecordStore();
         }
      } catch (Exception e) {
         return null;
      }
   }

   private void write(String name, byte[] data) {
      try {
         RecordStore store = RecordStore.openRecordStore(name, true);
         // Overwriting record 1 keeps each store to a single record.
         if (store.getNumRecords() > 0) {
            store.setRecord(1, data, 0, data.length);
         } else {
            store.addRecord(data, 0, data.length);
         }
         store.closeRecordStore();
      } catch (Exception e) {
      }
   }

   /**
    * Plays music track n, looping, while sound is on; a track already playing goes on
    */
   public final void select(int n) {
      // track is only compared while a player exists.
      if (!soundOn || (player != null && track == n)) return;
      stopSound();
      try {
         InputStream in = getClass().getResourceAsStream("/sound/" + n + ".mid");
         player = Manager.createPlayer(in, "audio/midi");
         // -1 loops without end.
         player.setLoopCount(-1);
         player.start();
         track = n;
      } catch (Exception e) {
         // When the start fails, nothing plays and track keeps its old number.
         player = null;
      }
   }

   public final void stopSound() {
      if (player != null) {
         player.close();
         player = null;
      }
   }
}

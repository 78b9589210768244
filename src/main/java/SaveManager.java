/*
 * Keeps the game in an MIDP record store through two helpers: read opens the store, returns one
 * record or null and closes it again, and write pads the store with empty records until the wanted
 * id exists, then overwrites it. saveGame and loadGame turn the game into a byte stream and back
 * in one fixed field order, so the two must change together.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Saves in the record store "save": record 1 is slot 0, the game (level, the hero's tile and
 * attributes, the skill slots, the bag and the stats); record 2 is the purchase record.
 */
public class SaveManager {

   GameContext game;

   public SaveManager(GameContext game) {
      this.game = game;
   }

   byte[] read(int record) {
      try {
         RecordStore store = RecordStore.openRecordStore("save", true);
         try {
            // Record ids start at 1 and getNextRecordID is one past the highest id added, so a
            // record not yet written gives null instead of an exception.
            return record < store.getNextRecordID() ? store.getRecord(record) : null;
         } finally {
            store.closeRecordStore();
         }
      } catch (RecordStoreException e) {
         return null;
      }
   }

   void write(int record, ByteArrayOutputStream data) {
      try {
         RecordStore store = RecordStore.openRecordStore("save", true);
         // setRecord needs an id that was already added, so empty records fill the gap: saving
         // slot 2 into a new store first adds ids 1, 2 and 3.
         while(store.getNextRecordID() <= record) {
            store.addRecord(new byte[0], 0, 0);
         }

         store.setRecord(record, data.toByteArray(), 0, data.size());
         store.closeRecordStore();
      } catch (RecordStoreException e) {
         e.printStackTrace();
      }
   }

   // Makes room for the slots and reads back what was bought.
   public void init(int slots) {
      // The record holds the single byte saveRecord writes; an absent or empty record leaves
      // subStateB as it was.
      byte[] data = this.read(slots);
      if(data != null && data.length > 0) {
         this.game.gameplay.subStateB = data[0];
      }
   }

   public void saveGame(int slot) {
      GameplayScreen gameplay = this.game.gameplay;
      Player hero = this.game.hero;
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      try {
         out.writeByte(gameplay.levelId);
         // The position is kept as tile coordinates, pixel x 100 becoming tile 6, one signed byte
         // each.
         out.writeByte(hero.getX(0) / 16);
         out.writeByte(hero.getY(0) / 16);
         writeInts(out, hero.attributes);
         writeInts(out, hero.skillSlots);
         writeInts(out, gameplay.stats);
         // Each array goes out as an int length and then its ints, the layout readInts expects.
         writeInts(out, gameplay.bagGrid.contents());
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.write(slot + 1, bytes);
   }

   public void loadGame(int slot) {
      GameplayScreen gameplay = this.game.gameplay;
      Player hero = this.game.hero;
      byte[] data = this.read(slot + 1);
      if(data == null || data.length == 0) {
         return;
      }

      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
      try {
         // Fields come back in the order saveGame wrote them; the tile coordinates go into the
         // gameplay cursor, not onto the hero.
         gameplay.levelId = in.readByte();
         gameplay.cursorX = in.readByte();
         gameplay.cursorY = in.readByte();
         readInts(in, hero.attributes);
         readInts(in, hero.skillSlots);
         readInts(in, gameplay.stats);
         // The bag is read here because its length varies with what is held; restore rebuilds it
         // from the item and amount pairs.
         int[] bag = new int[in.readInt()];
         for(int i = 0; i < bag.length; ++i) {
            bag[i] = in.readInt();
         }

         gameplay.bagGrid.restore(bag);
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public void saveRecord(int record) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      // Only the low eight bits of subStateB are kept.
      bytes.write(this.game.gameplay.subStateB);
      this.write(record, bytes);
   }

   /**
    * Reads slot 0's level into gameplay.levelId: 0 when there is no save.
    */
   public void load(int what) {
      byte[] data = this.read(1);
      this.game.gameplay.levelId = data == null || data.length == 0 ? 0 : data[0];
   }

   static void writeInts(DataOutputStream out, int[] values) throws IOException {
      out.writeInt(values.length);
      for(int i = 0; i < values.length; ++i) {
         out.writeInt(values[i]);
      }
   }

   static void readInts(DataInputStream in, int[] values) throws IOException {
      int length = in.readInt();
      for(int i = 0; i < length; ++i) {
         values[i] = in.readInt();
      }
   }
}

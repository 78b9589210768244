import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import engine.data.DataReader;
import engine.ui.text.TextPanel;

/**
 * Runs the level scripts (GameContext.script). A script /script/NAME.txt is a list of labels
 * ":label", each followed by commands, one a line, up to the next label:
 * "say TEXT" shows a line of dialogue until fire, 5 or the left soft key; "tip N" says tip N;
 * "stage" raises the pillar frame's closeStage; "status N" sets the hero's status; "dialog" opens
 * the two-row dialog; "blink N" makes the hero blink N frames; "set N V" sets hero attribute N;
 * "icons ROOM A B C" sets a room's map icons; "results" opens the results page.
 */
public class GameScript {

   GameContext game;
   public Hashtable cache = new Hashtable();
   String[] lines;
   int line;
   String said;
   TextPanel dialogue = new TextPanel();
   public boolean busy;
   public String message = "";
   public int messageTimer;
   public boolean messageVisible;
   public int[][] roomIcons = new int[36][3];

   public GameScript(GameContext game) {
      this.game = game;
      for(int room = 0; room < roomIcons.length; ++room) {
         for(int k = 0; k < 3; ++k) {
            this.roomIcons[room][k] = -1;
         }
      }
   }

   public void loadScript(String name) {
      this.lines = (String[]) this.cache.get(name);
      if(this.lines == null) {
         try {
            this.lines = DataReader.readLines("/script/" + name + ".txt");
            this.cache.put(name, this.lines);
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }

   public void runLabel(String label) {
      for(int i = 0; this.lines != null && i < this.lines.length; ++i) {
         if(this.lines[i].equals(":" + label)) {
            this.line = i + 1;
            this.busy = true;
            this.step();
            return;
         }
      }
   }

   // A new game's opening on level 12.
   public void startLevel(int plot) {
      this.loadScript("t_plot" + plot);
      this.runLabel("t_plot" + plot);
   }

   /**
    * Carries out commands up to the next line of dialogue; at the label's end the script is done.
    */
   void step() {
      GameplayScreen gameplay = this.game.gameplay;
      this.said = null;
      while(this.line < this.lines.length && this.lines[this.line].charAt(0) != ':') {
         String command = this.lines[this.line++];
         int[] values = DataReader.numbers(command.substring(command.indexOf(' ') + 1));
         if(command.startsWith("say ")) {
            this.said = command.substring(4);
         } else if(command.startsWith("tip ")) {
            this.said = gameplay.tipTexts[values[0]];
         } else if(command.equals("stage")) {
            ++gameplay.closeStage;
         } else if(command.startsWith("status ")) {
            this.game.hero.status = values[0];
         } else if(command.equals("dialog")) {
            gameplay.cursorIndex = 0;
            GameplayScreen.screenState = 6;
         } else if(command.startsWith("blink ")) {
            this.game.hero.blinkTimer = values[0];
         } else if(command.startsWith("set ")) {
            this.game.hero.attributes[values[0]] = values[1];
         } else if(command.startsWith("icons ")) {
            for(int k = 0; k < 3; ++k) {
               this.roomIcons[values[0]][k] = values[k + 1];
            }
         } else if(command.equals("results")) {
            for(int i = 1; i < gameplay.stats.length; ++i) {
               gameplay.stats[GameplayScreen.STAT_TOTAL] += gameplay.stats[i];
            }

            gameplay.loadStage = 0;
            gameplay.popupOpen = true;
         }

         if(this.said != null) {
            this.dialogue.reset();
            return;
         }
      }
   }

   public void keyPressed(int keyCode) {
      if(this.said != null && (keyCode == 8 || keyCode == 53 || keyCode == -6)) {
         this.step();
      }
   }

   /**
    * Draws the line of dialogue and the timed message. The script stops being busy on the first
    * paint after its last line, so the key that closed it reaches nobody else.
    */
   public void paint(Graphics g) {
      int width = GameContext.screenWidth;
      int height = GameContext.screenHeight;
      if(this.said != null) {
         g.setColor(0);
         g.fillRect(0, height - 80, width, 80);
         g.setColor(16777215);
         g.drawRect(0, height - 80, width - 1, 79);
         this.dialogue.setText(this.said, width - 20, 70, true, 2, 16777215);
         this.dialogue.paint(g, 10, height - 75, false);
      } else {
         this.busy = false;
      }

      if(this.messageVisible) {
         g.setColor(16777215);
         g.drawString(this.message, width / 2, height / 3, Graphics.HCENTER | Graphics.TOP);
         if(--this.messageTimer <= 0) {
            this.messageVisible = false;
         }
      }
   }
}

/*
 * Breaks a string into lines that fit a width, groups them into pages of a height and draws one
 * page at a time, optionally revealing it a character per paint call. setText builds the lines and
 * resets progress. paint both draws and, in typed mode, advances the reveal and then the page, so
 * how often paint runs sets the typing speed.
 */
package engine.ui.text;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text laid out in lines to a width and in pages to a height; "#r" breaks a line and "#t" indents.
 * In the typed-out mode a page appears a character a frame and the next page follows by itself.
 */
public class TextPanel {

   String text;
   int width;
   String[] lines;
   int linesPerPage;
   int lineHeight;
   int page;
   boolean typed;
   int shown;
   int wait;
   int color;

   public void setText(String text, int width, int height, boolean typed, int spacing, int color) {
      // Height, spacing, typed mode and colour are ignored when text and width match, so paging
      // and typing progress survive repeated calls. text must not be null; after reset this.text
      // is null, which makes equals false and forces a new layout.
      if(text.equals(this.text) && width == this.width) {
         return;
      }

      Font font = Font.getDefaultFont();
      Vector result = new Vector();
      StringBuffer line = new StringBuffer();
      for(int i = 0; i < text.length(); ++i) {
         char c = text.charAt(i);
         // A '#' at the end or before any other character is kept as an ordinary character.
         if(c == '#' && i + 1 < text.length() && (text.charAt(i + 1) == 'r' || text.charAt(i + 1) == 't')) {
            if(text.charAt(++i) == 'r') {
               result.addElement(line.toString());
               line.setLength(0);
            } else {
               line.append("  ");
            }
         } else {
            // Wraps before any character that would overflow, so breaks can fall inside a word; a
            // "#t" indent is only measured when the next character arrives.
            if(font.stringWidth(line.toString()) + font.charWidth(c) > width) {
               result.addElement(line.toString());
               line.setLength(0);
            }

            line.append(c);
         }
      }

      // The trailing line is always added, so lines is never empty: an empty text gives one empty
      // line.
      result.addElement(line.toString());
      this.lines = new String[result.size()];
      result.copyInto(this.lines);
      this.text = text;
      this.width = width;
      this.lineHeight = font.getHeight() + spacing;
      // At least one line a page, which also keeps pageCount from dividing by zero; a line height
      // of 15 and a height of 40 give 2 lines a page.
      this.linesPerPage = Math.max(1, height / this.lineHeight);
      this.typed = typed;
      this.color = color;
      this.page = 0;
      this.shown = 0;
      this.wait = 0;
   }

   int pageLength() {
      int length = 0;
      for(int i = this.page * this.linesPerPage; i < this.lines.length && i < (this.page + 1) * this.linesPerPage; ++i) {
         length += this.lines[i].length();
      }

      return length;
   }

   public void paint(Graphics g, int x, int y, boolean arrows) {
      this.paint(g, x, y, 0, 0, arrows);
   }

   /**
    * Draws the current page at (x, y); with arrows, the page arrows at its right, moved by (dx, dy).
    */
   public void paint(Graphics g, int x, int y, int dx, int dy, boolean arrows) {
      if(this.isEmpty()) {
         return;
      }

      g.setColor(this.color);
      // left counts the characters still to reveal; each line shows up to that many and then uses
      // its length up, so once left reaches zero the rest of the page draws empty. Outside typed
      // mode every line draws whole.
      int left = this.typed ? this.shown : Integer.MAX_VALUE;
      for(int i = 0; i < this.linesPerPage && this.page * this.linesPerPage + i < this.lines.length; ++i) {
         String line = this.lines[this.page * this.linesPerPage + i];
         g.drawString(line.substring(0, Math.max(0, Math.min(left, line.length()))), x, y + i * this.lineHeight, Graphics.TOP | Graphics.LEFT);
         left -= line.length();
      }

      if(arrows) {
         int right = x + this.width + dx;
         if(this.page > 0) {
            drawUpArrow(g, right, y + dy, this.color, 0, 5);
         }

         if(this.page < this.pageCount() - 1) {
            drawDownArrow(g, right, y + this.linesPerPage * this.lineHeight - 5 + dy, this.color, 0, 5);
         }
      }

      if(this.typed) {
         if(this.shown < this.pageLength()) {
            ++this.shown;
         } else if(this.page < this.pageCount() - 1 && ++this.wait > 20) {
            this.nextPage();
         }
      }
   }

   public int pageCount() {
      // Rounds up: 5 lines at 2 a page give (5 + 1) / 2 = 3 pages.
      return this.lines == null ? 0 : (this.lines.length + this.linesPerPage - 1) / this.linesPerPage;
   }

   // Counted from 1.
   public int currentPage() {
      return this.page + 1;
   }

   public void nextPage() {
      if(this.page < this.pageCount() - 1) {
         ++this.page;
         this.shown = 0;
         this.wait = 0;
      }
   }

   public void previousPage() {
      if(this.page > 0) {
         --this.page;
         this.shown = 0;
         this.wait = 0;
      }
   }

   public boolean isEmpty() {
      return this.lines == null;
   }

   // The whole text has been shown: typed out and paged to its end.
   public boolean isFinished() {
      return !this.isEmpty() && this.page == this.pageCount() - 1 && (!this.typed || this.shown >= this.pageLength());
   }

   public void reset() {
      this.text = null;
      // Clearing text makes the next setText lay out again even for the same string.
      this.lines = null;
      this.page = 0;
      this.shown = 0;
   }

   public static void drawDownArrow(Graphics g, int x, int y, int color, int outline, int size) {
      g.setColor(outline);
      // The black outline triangle is one pixel larger and drawn first, leaving a border round the
      // coloured one.
      g.fillTriangle(x - 1, y - 1, x + size * 2 + 1, y - 1, x + size, y + size + 1);
      g.setColor(color);
      g.fillTriangle(x, y, x + size * 2, y, x + size, y + size);
   }

   public static void drawUpArrow(Graphics g, int x, int y, int color, int outline, int size) {
      g.setColor(outline);
      g.fillTriangle(x - 1, y + size + 1, x + size * 2 + 1, y + size + 1, x + size, y - 1);
      g.setColor(color);
      g.fillTriangle(x, y + size, x + size * 2, y + size, x + size, y);
   }
}

/*
 * Runs each request on a new thread. upload builds a form body and download clears it; begin
 * resets the result fields and starts the clock before the thread starts. run opens the
 * connection, posts the body when there is one, reads the whole answer and passes it to answer,
 * which sets done last. The game thread polls isDone, isTimedOut or isLoaded and then reads
 * getResponse or getEntries.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;


/**
 * Talks to the game's score server (GameContext.uploader), off the game thread. upload posts a total
 * and keeps the server's answer; download reads the ranking, one "score name" line a row. The
 * server's address is the MIDlet property Score-URL.
 */
public class ScoreUploader implements Runnable {

   static final long TIMEOUT = 10000;
   GameContext game;
   String body;
   String response;
   String[][] entries;
   boolean done;
   boolean failed;
   long started;
   String total = "0";

   public ScoreUploader(GameContext game) {
      this.game = game;
   }

   String address() {
      return this.game.midlet.getAppProperty("Score-URL");
   }

   public void upload(String total, String name, String phone, String note) throws UnsupportedEncodingException {
      this.total = total;
      // The values are joined as given: total "500" with the other three empty gives
      // "total=500&name=&phone=&note=".
      this.body = "total=" + total + "&name=" + name + "&phone=" + phone + "&note=" + note;
      this.begin();
   }

   public void upload() throws IOException {
      this.upload(this.total, "", "", "");
   }

   public void download() {
      // A null body makes run send no request body and makes answer parse the ranking rows.
      this.body = null;
      this.begin();
   }

   void begin() {
      this.done = false;
      this.failed = false;
      this.response = null;
      this.entries = null;
      this.started = System.currentTimeMillis();
      new Thread(this).start();
   }

   public void run() {
      HttpConnection connection = null;
      try {
         connection = (HttpConnection) Connector.open(this.address());
         if(this.body != null) {
            byte[] data = this.body.getBytes("UTF-8");
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.openOutputStream();
            out.write(data);
            out.close();
         }

         InputStream in = connection.openInputStream();
         ByteArrayOutputStream text = new ByteArrayOutputStream();
         // Reads one byte at a time until read returns -1 at the end of the stream.
         for(int c; (c = in.read()) >= 0; ) {
            text.write(c);
         }

         in.close();
         this.answer(new String(text.toByteArray(), "UTF-8"));
      } catch (IOException e) {
         // A network error only marks the request failed; done stays false, so isTimedOut turns
         // true at once.
         this.failed = true;
      } finally {
         try {
            if(connection != null) {
               connection.close();
            }
         } catch (IOException e) {
         }
      }
   }

   void answer(String text) {
      if(this.body == null) {
         Vector rows = new Vector();
         int start = 0;
         while(start < text.length()) {
            int end = text.indexOf('\n', start);
            end = end < 0 ? text.length() : end;
            String line = text.substring(start, end).trim();
            int space = line.indexOf(' ');
            // A row needs text before its first space: "120 top player" gives score "120" and name
            // "top player", while a blank or one-word line is skipped.
            if(space > 0) {
               rows.addElement(new String[]{line.substring(0, space), line.substring(space + 1)});
            }

            start = end + 1;
         }

         // With no valid row, entries stays null, as begin left it.
         if(rows.size() > 0) {
            this.entries = new String[rows.size()][];
            rows.copyInto(this.entries);
         }
      }

      this.response = text;
      this.done = true;
   }

   public boolean isDone() {
      return this.done;
   }

   // No answer within the time, or no server.
   public boolean isTimedOut() {
      // Turns true 10000 ms after begin without an answer, and false again if the answer still
      // arrives later.
      return !this.done && (this.failed || System.currentTimeMillis() - this.started > TIMEOUT);
   }

   public String getResponse() {
      return this.response;
   }

   public boolean isLoaded() {
      // Loaded means finished either way: answered, failed or past the time limit.
      return this.done || this.isTimedOut();
   }

   public String[][] getEntries() {
      return this.entries;
   }

   public void openForum() throws IOException {
      this.game.midlet.platformRequest(GameContext.links[0]);
   }
}

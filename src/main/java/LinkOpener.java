/*
 * Holds a link set by setTarget and hands it to the platform on open, so setTarget must come
 * first; a refused request is only printed.
 */
import javax.microedition.io.ConnectionNotFoundException;

/**
 * Opens a link through the MIDlet's platformRequest.
 */
public class LinkOpener {

   CMidlet midlet;
   String target;

   public LinkOpener(CMidlet midlet) {
      this.midlet = midlet;
   }

   public void setTarget(String target) {
      this.target = target;
   }

   public void open() {
      try {
         this.midlet.platformRequest(this.target);
      } catch (ConnectionNotFoundException e) {
         e.printStackTrace();
      }
   }
}

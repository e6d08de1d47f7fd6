/*
 * Bridges the MIDlet lifecycle to GameApp: only while status is 0 does startApp enter a new
 * GameWorld, and startApp, pauseApp and destroyApp then set status 1, 2 and 0.
 */
import javax.microedition.midlet.MIDlet;

public class Joymaster extends MIDlet {
   public void startApp() {
      if (GameApp.getStatus() == 0) try {
         GameApp.enterState(new GameWorld());
      } catch (Exception ee) {}
      GameApp.setStatus(1);
   }

   public void pauseApp() {
      GameApp.setStatus(2);
   }

   public void destroyApp(boolean unconditional) {
      GameApp.setStatus(0);
   }

   public Joymaster() {
      GameApp.init(this);
   }
}

/*
 * Example MIDlet that shows a plain form as its game screen, then calls Ufoa.show on a separate
 * thread so that startApp returns while the purchase check runs.
 */
package ufoa;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * An example game: shows its own screen, then the purchase check.
 */
public class ExampleMIDlet extends MIDlet implements Runnable {

    protected void startApp() {
        Display.getDisplay(this).setCurrent(new Form("Example game"));
        new Thread(this).start();
    }

    public void run() {
        Ufoa.show(this, "example");
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}

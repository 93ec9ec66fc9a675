/*
 * Activation form for a MIDlet. show builds one shared instance and, unless the record store "fr"
 * already holds "OK", puts the form on screen once two minutes have passed since that call. The
 * request command starts a fee request with this form as the FeeNotify, and notify, timeOut or
 * block then rewrite the text and commands. Success stores "OK" so later launches skip the form.
 * Confirm returns to the screen that was current when the form was built, and the exit commands
 * end the MIDlet.
 */
package ufoa;

import bw.xbox.FeeNotify;
import bw.xbox.XboxFee;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Ufoa extends Form implements CommandListener, FeeNotify, Runnable {
    //request and exit buttons
    public Command btnRequest = new Command("计费", Command.BACK, 0);
    public Command btnExit = new Command("退出", Command.EXIT, 0);
    //normal buttons
    public Command confirm = new Command("确定", Command.BACK, 0);
    /**
     * Same label and type as confirm, so commandAction tells the two apart only by object
     * identity.
     */
    public Command retryExit = new Command("确定", Command.BACK, 0);
    public Vector inf = new Vector();
    String[] prompt = new String[]{"请耐心等候，与服务器通信中.", "请耐心等候，与服务器通信中..", "请耐心等候，与服务器通信中..."};
    static int promptIndex = 0;
    StringItem stringItem = new StringItem(null, null);
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
            Font.SIZE_SMALL);
    static long startTime;
    private static Ufoa instance = null;
    static MIDlet callback = null;
    /**
     * Whatever was current on the MIDlet's display at construction; confirm switches back to it.
     */
    static Displayable display = null;

    /**
     * For MIDlet, use this method to show the window.
     *
     * @param caller The caller MIDlet instance.
     */
    public static void show(MIDlet caller, String info) {


        // Only the first call does anything; run is called directly, so the caller's thread is
        // held for up to two minutes before show returns.
        if (instance == null) {
            instance = new Ufoa(caller, info);
            startTime = System.currentTimeMillis();
            instance.run();
        }

    }

    public Ufoa(MIDlet caller, String info) {
        super("正版验证");

        this.addCommand(btnRequest);
        this.addCommand(btnExit);
        this.setCommandListener(this);
        this.append("请选择“移动梦网”或“CMWAP”方式连接网络。");
        this.append("资费15元，激活后永久免费。如需帮助请致电4001234567");
        callback = caller;
        display = Display.getDisplay(caller).getCurrent();
    }

    private void display(Displayable d) {
        Display display = Display.getDisplay(callback);
        display.setCurrent(d);

    }

    public void commandAction(Command c, Displayable s) {
        if (c == btnExit) {
            callback.notifyDestroyed();
        } else if (c == btnRequest) {
            // The request commands are removed right after sending, so the request cannot be sent
            // twice while the result is pending.
            XboxFee.fee(500, this);
            this.deleteAll();
            this.append("请耐心等候，与服务器通信中...");
            removeAllCommmand();
        } else if (c == retryExit) {
            callback.notifyDestroyed();
        } else if (c == confirm) {
            // Without a saved screen the MIDlet is ended instead.
            if (callback != null && display != null) {
                display(display);
            } else if (callback != null) {
                callback.notifyDestroyed();
            }
        }
    }


    public void removeAllCommmand() {
        this.removeCommand(btnRequest);
        this.removeCommand(btnExit);
        this.removeCommand(confirm);
        this.removeCommand(retryExit);
    }

    public void notify(int[] fee) {
        // Any non-null array counts as success; its contents are never read.
        if (fee != null) {
            this.deleteAll();
            this.append("尊敬的用户：您已成功激活永久使用产品（3D西游2010-皇马VS巴萨）。");
            this.append("如需帮助请致电4001234567");
            // Persisting "OK" makes run return early on later launches, so the form is not shown
            // again.
            writeSram("fr", "OK".getBytes());
            removeAllCommmand();
            this.addCommand(confirm);
            this.addCommand(btnExit);
        } else {
            this.deleteAll();
            this.append("计费失败，选择“移动梦网”或“CMWAP”正确方式连接网络。");
            this.append("如需帮助请致电4001234567");
            removeAllCommmand();
            // retryExit ends the MIDlet, so a new attempt starts from the next launch.
            this.addCommand(retryExit);
            this.addCommand(btnExit);
        }

    }

    public void timeOut() {
        this.deleteAll();
        this.append("扣费测试连接超时，请稍后重试！");
        removeAllCommmand();
        this.addCommand(retryExit);
        this.addCommand(btnExit);
    }

    public void run() {
        // A missing store or record yields null and falls through to the wait.
        byte[] r = readSram("fr");
        if (r != null) {
            String rstr = new String(r);
            if (rstr != null && rstr.equals("OK")) {
                return;
            }
        }
        // wait until two minutes have passed since show() before displaying the form
        while (System.currentTimeMillis() - startTime < 120000L) {
            try {
                Thread.sleep(5000L);
            } catch (InterruptedException ex) {
            }
        }
        this.display(this);
    }


    public static byte[] readSram(String key) {
        try {
            // Opening with create set to false throws when the store does not exist; that and any
            // other failure becomes null.
            RecordStore memento = RecordStore.openRecordStore(key, false);
            byte[] storedMemento = memento.getRecord(1);
            memento.closeRecordStore();
            return storedMemento;
        } catch (Exception e) {
        }
        return null;
    }

    public static void writeSram(String key, byte[] value) {
        try {
            RecordStore memento = RecordStore.openRecordStore(key, true);
            // The first record added to a new store gets ID 1, the ID that readSram and setRecord
            // use; failures are ignored, so nothing may be saved.
            if (memento.getNumRecords() == 0)
                memento.addRecord(value, 0, value.length);
            else memento.setRecord(1, value, 0, value.length);
            memento.closeRecordStore();
        } catch (Exception e) {
        }
    }


    /**
     * Shows the same failure screen as notify with null.
     */
    public void block() {
        this.deleteAll();
        this.append("计费失败，选择“移动梦网”或“CMWAP”正确方式连接网络。");
        this.append("如需帮助请致电4001234567");
        removeAllCommmand();
        this.addCommand(retryExit);
        this.addCommand(btnExit);
    }

}

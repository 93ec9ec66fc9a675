/*
 * Runs ExampleMIDlet in a headless MicroEmulator and checks the Ufoa purchase screen against local
 * HTTP servers that take the place of billing. Before each test Ufoa's static instance field is
 * cleared by reflection, then the test waits until Ufoa.show has set it again and a screen is
 * current. Forms are read through their StringItem texts and command labels, and await polls
 * across the emulator and request threads.
 */
package ufoa;

import static org.junit.Assert.*;

import billing.BillingServer;
import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Vector;
import java.util.concurrent.Callable;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Ufoa in MicroEmulator, with the example MIDlet as its caller. */
public class UfoaTest {
    /**
     * Expected form text after a refused connection or an answer with nothing charged.
     */
    private static final String FAILED = "计费失败，选择“移动梦网”或“CMWAP”正确方式连接网络。\n如需帮助请致电4001234567\n";
    private MIDlet midlet;

    /** forgets the screen that Ufoa.show made, as in a new run of the program */
    private static Field forgetShown() throws Exception {
        // Clearing the static field lets the next Ufoa.show act as on a first start; returning it
        // lets start poll it.
        Field instance = Ufoa.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return instance;
    }

    @Before
    public void start() throws Exception {
        Field instance = forgetShown();
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", ExampleMIDlet.class.getName()});
        midlet = MIDletBridge.getCurrentMIDlet();
        await(() -> instance.get(null) != null && current() != null);
    }

    private Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 40 seconds, longer than XboxFee's 30-second timeout, so
        // silentServerTimesOut can finish.
        for (long end = System.currentTimeMillis() + 40000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    private static String texts(Form form) {
        String texts = "";
        for (int i = 0; i < form.size(); i++) {
            // Every item must be a StringItem, or the cast throws.
            texts += ((StringItem) form.get(i)).getText() + "\n";
        }
        return texts;
    }

    private static String commands(Displayable d) throws Exception {
        // MIDP Displayable has no public getter for its commands, so the emulator's declared
        // getCommands is called by reflection.
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        String labels = "";
        for (Object c : (Vector) getCommands.invoke(d)) {
            labels += ((Command) c).getLabel() + " ";
        }
        return labels.trim();
    }

    @Test
    public void activatedCopySkipsTheForm() throws Exception {
        // With the activation record in place, show must return within a second and leave the game
        // screen current.
        Ufoa.writeSram("fr", "OK".getBytes());
        forgetShown();
        Displayable game = current();
        long start = System.currentTimeMillis();
        Ufoa.show(midlet, "example");
        assertTrue(System.currentTimeMillis() - start < 1000);
        Thread.sleep(200);
        assertSame(game, current());
    }

    @Test
    public void trialEndShowsThePurchaseForm() throws Exception {
        // Shifts Ufoa.startTime back by 120000 ms, which this test expects to end the trial and
        // bring up the form.
        Ufoa.startTime -= 120000L;
        await(() -> current() instanceof Ufoa);
        Ufoa form = (Ufoa) current();
        assertEquals("正版验证", form.getTitle());
        assertEquals("请选择“移动梦网”或“CMWAP”方式连接网络。\n资费15元，激活后永久免费。如需帮助请致电4001234567\n", texts(form));
        assertEquals("计费 退出", commands(form));
    }

    @Test
    public void exitEndsTheMIDlet() {
        Ufoa form = new Ufoa(midlet, "example");
        form.commandAction(form.btnExit, form);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }

    @Test
    public void recordStoreKeepsTheLastWrite() {
        // An unknown key reads as null, and a second write replaces the first.
        assertNull(Ufoa.readSram("none"));
        Ufoa.writeSram("k", new byte[] {1, 2});
        Ufoa.writeSram("k", new byte[] {3});
        assertArrayEquals(new byte[] {3}, Ufoa.readSram("k"));
    }

    private Ufoa request(String url) throws Exception {
        // XboxFee reads this property for every request, so it is set before the request command.
        System.setProperty("xbox.url", url);
        Ufoa form = new Ufoa(midlet, "example");
        form.commandAction(form.btnRequest, form);
        await(() -> commands(form).endsWith("退出"));
        return form;
    }

    private static String url(int port) {
        return "http://localhost:" + port + "/fee";
    }

    @Test
    public void unpaidShowsTheFailure() throws Exception {
        // With false the server answers fee=0, so nothing is charged and no activation record is
        // written.
        HttpServer server = BillingServer.start(0, false);
        Ufoa form = request(url(server.getAddress().getPort()));
        server.stop(0);
        assertEquals(FAILED, texts(form));
        assertEquals("确定 退出", commands(form));
        assertNull(Ufoa.readSram("fr"));
    }

    @Test
    public void paidActivatesAndConfirmGoesBack() throws Exception {
        Displayable game = current();
        // With true the server echoes the requested fee back as charged.
        HttpServer server = BillingServer.start(0, true);
        Ufoa form = request(url(server.getAddress().getPort()));
        server.stop(0);
        assertTrue(texts(form).startsWith("尊敬的用户：您已成功激活"));
        assertEquals("OK", new String(Ufoa.readSram("fr")));
        Display.getDisplay(midlet).setCurrent(form);
        await(() -> current() == form);
        form.commandAction(form.confirm, form);
        await(() -> current() == game);
    }

    @Test
    public void noServerBlocks() throws Exception {
        // A port that was bound and then closed has no listener, so the connection fails and
        // XboxFee reports block.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        assertEquals(FAILED, texts(request(url(closed.getLocalPort()))));
    }

    @Test
    public void silentServerTimesOut() throws Exception {
        // Nothing accepts or answers on this socket, so only XboxFee's 30-second timer ends the
        // request.
        try (ServerSocket silent = new ServerSocket(0)) {
            Ufoa form = request(url(silent.getLocalPort()));
            assertEquals("扣费测试连接超时，请稍后重试！\n", texts(form));
            assertEquals("确定 退出", commands(form));
        }
    }
}

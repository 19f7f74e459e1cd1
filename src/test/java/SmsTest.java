/*
 * Tests of sending the score by SMS from the game. The test opens the number box with the SMS
 * command and presses Send, then checks Notifier's counters, the file named by sms.outbox, the
 * screen shown and the status line that Game.paint draws.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;

public class SmsTest {
    private Main main;
    private File outbox;

    @Before
    public void boot() throws Exception {
        main = BootTest.boot();
        // Creating a temp file and deleting it leaves a fresh path with no file, so exists() later
        // shows whether anything was written.
        outbox = File.createTempFile("outbox", ".txt");
        outbox.delete();
        // The sms connection's send appends address, tab, text and newline to the file this
        // property names.
        System.setProperty("sms.outbox", outbox.getPath());
        Notifier.state = 0;
    }

    /** Opens the SMS screen from the game, sends to the number and waits for the outcome and the game. */
    private void send(String number) throws InterruptedException {
        main.commandAction(main.sms, main.game);
        main.notifier.setString(number);
        main.notifier.commandAction(main.notifier.send, main.notifier);
        Display display = Display.getDisplay(main);
        // Polls for up to 2 s in 20 ms steps, until state leaves 0 and the game screen is current
        // again.
        for (int i = 0; i < 100 && (Notifier.state == 0 || display.getCurrent() != main.game); i++) Thread.sleep(20);
    }

    @Test
    public void theScoreIsSentToTheNumber() throws Exception {
        int sent = Notifier.sent;
        Game.score[1] = 2;
        send("+15550100");
        assertEquals(5, Notifier.state);
        assertEquals(sent + 1, Notifier.sent);
        assertEquals("sms://+15550100\tScore 0:2\n", new String(Files.readAllBytes(outbox.toPath()), "UTF-8"));
        assertSame(main.game, Display.getDisplay(main).getCurrent());
        assertTrue(statusShown());
    }

    /** Whether the game screen shows more white in its bottom line than without the outcome. */
    private boolean statusShown() {
        // Paints once with the real state and once with 0, which draws no status, and compares the
        // white pixels in the bottom 12 rows.
        int state = Notifier.state, shown = whiteAtBottom();
        Notifier.state = 0;
        boolean more = shown > whiteAtBottom();
        Notifier.state = state;
        return more;
    }

    private int whiteAtBottom() {
        Image image = BootTest.frame(main.game);
        int n = 0;
        for (int y = image.getHeight() - 12; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++)
                if (BootTest.pixel(image, x, y) == 0xFFFFFF) n++;
        return n;
    }

    @Test
    public void anEmptyNumberFailsAndSendsNothing() throws Exception {
        send("");
        assertEquals(6, Notifier.state);
        assertFalse(outbox.exists());
        assertTrue(statusShown());
    }
}

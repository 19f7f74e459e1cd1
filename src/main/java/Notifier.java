import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/** Asks for a phone number and sends the score there by SMS. */
final class Notifier extends TextBox implements CommandListener {
    /**
     * Game.paint reads this: at 5 or above it draws a line under the pitch, which shows the sent
     * count at 5 and failure above 5.
     */
    static int state;  // set by SmsSender: 5 sent, 6 failed
    static int sent;   // messages sent
    final Command send = new Command("Send", Command.OK, 1);
    private final Display display;
    private final Displayable back;

    Notifier(Display display, Displayable back) {
        super("Phone number", "", 20, TextField.PHONENUMBER);
        this.display = display;
        this.back = back;
        addCommand(send);
        addCommand(new Command("Back", Command.BACK, 2));
        setCommandListener(this);
    }

    static void reportSent() {
        sent++;
    }

    public void commandAction(Command c, Displayable d) {
        // The text takes Game.score at the moment Send is pressed, and the screen switches back
        // without waiting for the thread.
        if (c == send)
            new Thread(new SmsSender("sms://" + getString(), "Score " + Game.score[0] + ":" + Game.score[1])).start();
        display.setCurrent(back);
    }
}

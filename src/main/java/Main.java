/*
 * Builds the game canvas and the phone-number screen, shows the game, and runs its tick loop on a
 * thread that lasts while Game.running is true.
 */
import java.io.IOException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/** The start: the match on the game screen, and the SMS screen behind its "SMS" command. */
public final class Main extends MIDlet implements CommandListener {
    /**
     * The Game constructor loads both sprite strips and kicks off, so a missing image makes this
     * constructor throw IOException.
     */
    final Game game = new Game();
    final Command sms = new Command("SMS", Command.SCREEN, 1);
    final Notifier notifier = new Notifier(Display.getDisplay(this), game);

    public Main() throws IOException {
        game.addCommand(sms);
        game.addCommand(new Command("Exit", Command.EXIT, 2));
        game.setCommandListener(this);
    }

    protected void startApp() {
        Display.getDisplay(this).setCurrent(game);
        Game.running = true;
        // Game.run ticks, repaints and sleeps 50 ms until running is cleared; pauseApp ends that
        // thread, and a later startApp starts a new one.
        new Thread(game).start();
    }

    protected void pauseApp() {
        Game.running = false;
    }

    protected void destroyApp(boolean unconditional) {
        Game.running = false;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == sms) {
            Display.getDisplay(this).setCurrent(notifier);
        } else {
            Game.running = false;
            notifyDestroyed();
        }
    }
}

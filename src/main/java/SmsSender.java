/*
 * Opens a message connection to dest, sends body as one text message, then sets Notifier.state to
 * 5 after reportSent, or to 6 if any step throws; the connection is closed either way.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/** Sends a text message on its own thread and reports the outcome. */
final class SmsSender implements Runnable {
    private final String dest, body;

    SmsSender(String dest, String body) {
        this.dest = dest;
        this.body = body;
    }

    public final void run() {
        MessageConnection mc = null;
        try {
            mc = (MessageConnection) Connector.open(dest);
            TextMessage tm= (TextMessage) mc.newMessage(MessageConnection.TEXT_MESSAGE);
            // dest is used both as the connection string and as the message address.
            tm.setAddress(dest);
            tm.setPayloadText(body);
            mc.send(tm);
            Notifier.reportSent();
            Notifier.state = 5;  // sent
        } catch (Exception e) {
            Notifier.state = 6;  // failed
        } finally {
            // Close failures are ignored, so the state already set stands.
            if (mc != null) try { mc.close(); } catch (Exception e) { }
        }
    }
}

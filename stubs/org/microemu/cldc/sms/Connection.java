/* Stand-in for the phone's SMS service, which the emulator does not have: MicroEmulator's Connector
 * opens this class for sms:// addresses. It refuses an address without a phone number, as a phone
 * does, and appends each message sent ("address<TAB>text") to the file named by the system property
 * sms.outbox (default sms-outbox.txt) in place of the network. */
package org.microemu.cldc.sms;

import java.io.FileWriter;
import java.io.IOException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;
import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    public javax.microedition.io.Connection open(String name) {
        if (!name.matches("sms://\\+?[0-9]+"))
            throw new IllegalArgumentException("not a phone number: " + name);
        return this;
    }

    public Message newMessage(String type) {
        return new TextMessage() {
            private String address, text;

            public void setAddress(String address) { this.address = address; }

            public String getAddress() { return address; }

            public void setPayloadText(String text) { this.text = text; }

            public String getPayloadText() { return text; }
        };
    }

    public void send(Message message) throws IOException {
        FileWriter out = new FileWriter(System.getProperty("sms.outbox", "sms-outbox.txt"), true);
        try {
            out.write(message.getAddress() + "\t" + ((TextMessage) message).getPayloadText() + "\n");
        } finally {
            out.close();
        }
    }

    public void close() {
    }
}

/* Stand-in for the Wireless Messaging API (javax.wireless.messaging), which no registry serves:
 * only the members the game calls and the SMS stand-in reads. */
package javax.wireless.messaging;

public interface Message {
    void setAddress(String address);

    String getAddress();
}

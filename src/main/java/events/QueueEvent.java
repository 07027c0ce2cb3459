/*
 * A mutable holder of an event's type code and two strings.
 */
package events;

public class QueueEvent {
    public int type;
    public String data;
    public String extra;
}

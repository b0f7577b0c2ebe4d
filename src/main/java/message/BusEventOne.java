package message;

/**
 * An event posted on the EventBus that MyApplication registers with.
 */
public class BusEventOne {
}

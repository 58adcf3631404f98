package event;

/**
 * Posted on the EventBus when a recording has been saved, so the list rescans.
 */
public class RecordFinishedEvent {
}

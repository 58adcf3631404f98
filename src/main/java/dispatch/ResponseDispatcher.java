/*
 * Keeps a static writer slot and the callback-plus-payload write contract.
 */
package dispatch;

import callback.AdCallback;
import payload.Payload;

public class ResponseDispatcher {
    public static Object responseWriter;

    public interface ResponseWriter {
        void write(AdCallback callback, Payload payload);
    }
}

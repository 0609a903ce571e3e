/*
 * Event listeners receive each event as a map, and are told when an event could not be delivered,
 * with the cause and an optional code. EventListenerDefaults clears an omitted code to null and
 * then forwards the failure to the listener.
 */
package app.analytics;

import java.util.Map;

public interface EventListener {
  void onEvent(Map<String, ? extends Object> event);
  void onEventDeliveryFailed(Map<String, ? extends Object> event, Throwable throwable, Integer code);

  final class EventListenerDefaults {
    // Bit 4 of the mask means the code argument was left out and defaults to null
    public static void onEventDeliveryFailed(EventListener listener, Map event, Throwable throwable, Integer code, int defaultsMask, Object handler) {
      if ((defaultsMask & 4) != 0) {
        code = null;
      }

      // Any non-null handler makes this throw UnsupportedOperationException; only a null handler
      // reaches the listener.
      if (handler != null) {
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onEventDeliveryFailed");
      } else {
        listener.onEventDeliveryFailed(event, throwable, code);
      }
    }
  }
}

/*
 * Checked exception that carries only a message, with no cause.
 */
package app.analytics;

public class PlayerException extends Exception {

    public PlayerException(String message) {
        super(message);
    }

}

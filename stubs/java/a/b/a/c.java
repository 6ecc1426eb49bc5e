package a.b.a;

/**
 * Stand-in for the shopping library's obfuscated JSON exception (outside code, not in any
 * registry): a checked exception wrapping org.json's JSONException.
 */
public class c extends Exception {
    public c(String message) {
        super(message);
    }
}

package B1;

/**
 * Hands an asynchronous answer back to the caller. Kotlin calls it as a function, and a Kotlin
 * lambda converts to it.
 */
public interface ResultCallback {
    void invoke(Object result);
}

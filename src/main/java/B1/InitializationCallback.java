package B1;

/**
 * Told once the SDK's start has finished.
 */
public interface InitializationCallback {
    void invoke();
}

package milalia.internal;

/**
 * Told when a stored video record is saved again or deleted.
 */
public interface VideoChangeListener {
    /**
     * Receives the stored record itself; removals arrive through onDeleted instead.
     */
    void onUpdated(RecordedVideo video);

    void onDeleted(RecordedVideo video);
}

/*
 * Callbacks from a SeekBarView2 for drag start, progress changes and drag end.
 */
package app.ui.widget;

public interface SeekListener {
    void onDragStart(SeekBarView2 s);
    void onProgressChanged(SeekBarView2 s, int progress, boolean fromUser);
    void onDragStop(SeekBarView2 s);
}

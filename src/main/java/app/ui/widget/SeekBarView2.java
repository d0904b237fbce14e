package app.ui.widget;

/**
 * The seek bar as its listeners see it (SeekListener); SeekBarView implements it.
 */
public interface SeekBarView2 {
}

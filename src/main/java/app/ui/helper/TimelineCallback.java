/*
 * Listener for timeline events: a progress value, the selection of an index, a reset and a finish.
 */
package app.ui.helper;

public interface TimelineCallback {
   void onProgress(long progress);
   void onSelect(int index);
   void onReset();
   void onFinish();
}

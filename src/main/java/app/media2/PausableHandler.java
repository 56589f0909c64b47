/*
 * A Handler that can hold back messages. While paused, each incoming message is either copied into
 * pendingMessages, when shouldQueue accepts it, or dropped. resume clears the flag and re-sends
 * the stored copies in arrival order; when not paused, messages go straight to dispatch. The flag
 * and the list are thread-safe types, so pause and resume can be called from a thread other than
 * the looper's.
 */
package app.media2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

// While paused, messages accepted by shouldQueue are stored and re-sent on resume.
public abstract class PausableHandler extends Handler {
  public static final String TAG = PausableHandler.class.getSimpleName();
  public final Vector<Message> pendingMessages = new Vector<>();
  public final AtomicBoolean paused = new AtomicBoolean(false);

  public PausableHandler(final Looper looper) {
    super(looper);
  }

  public PausableHandler() {}


  public abstract boolean shouldQueue(Message message);

  public abstract void dispatch(Message message);

  public final void pause() {
    paused.set(true);
  }

  public final void resume() {
    paused.set(false);

    while (pendingMessages.size() > 0) {
      final Message message = pendingMessages.elementAt(0);
      pendingMessages.removeElementAt(0);
      // Re-sent messages go back through the queue to handleMessage, so if pause is called again
      // before they run they are checked and stored once more.
      sendMessage(message);
    }
  }

  @Override
  public final void handleMessage(final Message message) {
    if (paused.get()) {
      if (shouldQueue(message)) {
        final Message newMessage = new Message();
        // A copy is stored because the looper recycles the original Message after handleMessage
        // returns.
        newMessage.copyFrom(message);
        pendingMessages.add(newMessage);
      }
      return;
    }

    dispatch(message);
  }

}

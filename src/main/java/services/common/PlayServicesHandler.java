/*
 * Handler that, on message code 1, rechecks service availability for the application context and
 * posts an error notification when the status is resolvable. Any other message code is logged as a
 * warning and ignored.
 */
package services.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

@SuppressLint("HandlerLeak")
public final class PlayServicesHandler extends handler.LooperHandler {
    public final Context appContext;
    public final ServicesAvailability availability;

    public PlayServicesHandler(ServicesAvailability availability, Context context) {
        // Uses the calling thread's looper, falling back to the main looper when that thread has
        // none, so a looper is always supplied.
        super(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
        this.availability = availability;
        // Only the application context is kept, so the handler never holds onto an Activity.
        this.appContext = context.getApplicationContext();
    }

    @Override
    public final void handleMessage(Message message) {
        int what = message.what;
        if (what != 1) {
            StringBuilder sb = new StringBuilder(50);
            sb.append("Don't know how to handle this message: ");
            sb.append(what);
            Log.w("GoogleApiAvailability", sb.toString());
            return;
        }
        int status = this.availability.checkAvailability(this.appContext);
        if (this.availability.isResolvable(status)) {
            this.availability.showErrorNotification(this.appContext, status);
        }
    }
}

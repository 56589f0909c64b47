package app.media2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Objects;

/**
 * Wraps a Toast and tracks the last one shown, so a new toast can cancel the previous one instead
 * of waiting behind it.
 */
public class GlobalToast {
    public Toast toast;
    /**
     * The reference is weak so the tracked toast, and the context it holds, can still be
     * collected. It is volatile so a write on one thread is seen by readers on others.
     */
    @androidx.annotation.Nullable public static volatile WeakReference<GlobalToast> currentToast;

    /**
     * Constructor that accepts a {@link Toast}. Use the static constructors instead.
     *
     * @see #makeText(Context, CharSequence)
     * @see #makeTextFor(Context, CharSequence, int)
     * @see #makeRes(Context, int)
     * @see #makeResFor(Context, int, int)
     * @see #makeWithLayout(Context, int)
     */
    public GlobalToast(final Toast toast) {
        Objects.requireNonNull(toast, "Boast.Boast(Toast) requires a non-null parameter.");
        this.toast = toast;
    }

    // =============================================================================================
    // Convenience Constructors and Display Methods
    // =============================================================================================

    public static void showResText(final Context mContext, final int stringId) {
        // Cancel current and show (quick display)
        cancelCurrent();
        // showRes goes through show(), which cancels again. The second cancel hits the same toast
        // and has no further effect.
        showRes(mContext, stringId);
    }
    public static void showText(final Context mContext, final String string) {
        cancelCurrent();
        showTextOnly(mContext, string);
    }
    /**
     * Cancels the toast that is currently referenced, if any.
     */
    public static void cancelCurrent() {
        GlobalToast currentBoast = getCurrent();
        if (currentBoast != null) currentBoast.cancelToast();
    }

    /**
     * Returns the currently referenced {@link GlobalToast}, or {@code null}.
     */
    @androidx.annotation.Nullable
    public static GlobalToast getCurrent() {
        // Returns null both when nothing was ever set and when the toast has been collected.
        if (currentToast == null) return null;
        else return currentToast.get();
    }

    /**
     * Returns a {@link GlobalToast} whose view is inflated from the given layout, centered vertically.
     *
     * @param context The context to inflate the layout with.
     * @param layoutId The ID of the layout to inflate.
     * @return a {@link GlobalToast}, without showing or cancelling any previous references.
     * @throws Resources.NotFoundException if the given resource ID doesn't exist.
     */
    @SuppressLint("ShowToast")
    public static GlobalToast makeWithLayout(final Context context,
                                             final @androidx.annotation.LayoutRes int layoutId) throws Resources.NotFoundException {
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        // The view is inflated with no parent, so the layout_ attributes on the root view are
        // ignored.
        toast.setView(LayoutInflater.from(context).inflate(layoutId, null));
        return new GlobalToast(toast);
    }

    /**
     * Shows the toast and makes it the current one.
     *
     * @param cancelAndSet If {@code true}, the previous toast is cancelled first.
     */
    public void showInternal(boolean cancelAndSet) {
        // The cancel must come before setCurrent. Reversed, this toast would become current and
        // then cancel itself.
        if (cancelAndSet) cancelCurrent();

        setCurrent(this);
        toast.show();
    }
    // =============================================================================================
    // Methods
    // =============================================================================================

    /**
     * Cancels the current toast, calling {@link #cancelCurrent()}.
     */
    public static void clearCurrent() {
        // The reference is not cleared, so getCurrent still returns the cancelled toast until it
        // is replaced or collected.
        cancelCurrent();
    }

    /**
     * Returns a {@link GlobalToast} with the given string resource, displaying
     * {@link Toast#LENGTH_SHORT}.
     *
     * @param context  Context to use to build the {@link GlobalToast}
     * @param stringId The string resource ID of the message to display.
     * @return a {@link GlobalToast}, without showing or cancelling any previous references.
     * @throws Resources.NotFoundException if the given resource ID doesn't exist.
     */
    @SuppressLint("ShowToast")
    public static GlobalToast makeRes(final Context context,
                                      final int stringId) throws Resources.NotFoundException {
        return new GlobalToast(Toast.makeText(context, stringId, Toast.LENGTH_SHORT));
    }

    /**
     * Returns a {@link GlobalToast} with the given string resource, displaying
     * for the given {@code duration}, {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}.
     *
     * @param context  Context to use to build the {@link GlobalToast}.
     * @param stringId The string resource ID of the message to display.
     * @param duration How long to display the message. Either {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}
     * @return a {@link GlobalToast}, without showing or cancelling any previous references.
     * @throws Resources.NotFoundException if the given resource ID doesn't exist.
     */
    @SuppressLint("ShowToast")
    public static GlobalToast makeResFor(final Context context,
                                         final int stringId, final int duration) throws Resources.NotFoundException {
        return new GlobalToast(Toast.makeText(context, stringId, duration));
    }

    /**
     * Returns a {@link GlobalToast} with the given message, displaying
     * {@link Toast#LENGTH_SHORT}.
     *
     * @param context       Context to use to build the {@link GlobalToast}.
     * @param stringMessage The desired message to display.
     * @return a {@link GlobalToast}, without showing or cancelling any previous references.
     */
    @SuppressLint("ShowToast")
    public static GlobalToast makeText(final Context context,
                                       final CharSequence stringMessage) {
        return new GlobalToast(Toast.makeText(context, stringMessage, Toast.LENGTH_SHORT));
    }

    /**
     * Returns a {@link GlobalToast} with the given message, displaying
     * for the given {@code duration}, {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}.
     *
     * @param context       Context to use to build the {@link GlobalToast}.
     * @param stringMessage The desired message to display.
     * @param duration      How long to display the message. Either {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}.
     * @return a {@link GlobalToast}, without showing or cancelling any previous references.
     */
    @SuppressLint("ShowToast")
    public static GlobalToast makeTextFor(final Context context,
                                          final CharSequence stringMessage,
                                          final int duration) {
        return new GlobalToast(Toast.makeText(context, stringMessage, duration));
    }

    public static void setCurrent(@androidx.annotation.Nullable GlobalToast boast) {
        // Passing null stops the tracking, and getCurrent then returns null.
        currentToast = new WeakReference<GlobalToast>(boast);
    }

    public static void showLayout(final Context context,
                                  final @androidx.annotation.LayoutRes int layoutId) throws Resources.NotFoundException {
        // show() cancels the tracked toast first, as the text and resource variants do.
        makeWithLayout(context, layoutId).show();
    }

    /**
     * Creates and shows a {@link GlobalToast} with the given string resource,
     * displaying for a short amount of time.
     *
     * @param context  Context to use to build the {@link GlobalToast}.
     * @param stringId The string resource ID of the message to display.
     * @throws Resources.NotFoundException if the given resource ID doesn't exist.
     */
    public static void showRes(final Context context, final int stringId)
            throws Resources.NotFoundException {
        makeResFor(context, stringId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Creates and shows a {@link GlobalToast} with the given string resource, displaying for
     * the given {@code duration}, {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}.
     *
     * @param context  Context to use to build the {@link GlobalToast}.
     * @param stringId The string resource ID of the message to display.
     * @param duration How long to display the message. Either {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}
     * @throws Resources.NotFoundException if the given resource ID doesn't exist.
     */
    public static void showResFor(final Context context, final int stringId,
                                  final int duration) throws Resources.NotFoundException {
        makeResFor(context, stringId, duration).show();
    }

    /**
     * Creates and shows a {@link GlobalToast} with the given message, displaying
     * for a short amount of time.
     *
     * @param context       Context to use to build the {@link GlobalToast}.
     * @param stringMessage The desired message to display.
     */
    public static void showTextOnly(final Context context,
                                final CharSequence stringMessage) {
        makeTextFor(context, stringMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Creates and shows a {@link GlobalToast} with the given message, displaying for
     * the given {@code duration}, {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}.
     *
     * @param context       Context to use to build the {@link GlobalToast}.
     * @param stringMessage The desired message to display.
     * @param duration      How long to display the message. Either {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}
     */
    public static void showTextFor(final Context context,
                                   final CharSequence stringMessage,
                                   final int duration) {
        makeTextFor(context, stringMessage, duration).show();
    }

    /**
     * Cancels the wrapped {@link Toast}.
     */
    public final void cancelToast() {
        toast.cancel();
    }
    /**
     * Cancels the current toast and shows this {@link GlobalToast}.
     *
     * @see #makeText(Context, CharSequence)
     * @see #makeResFor(Context, int, int)
     * @see #makeWithLayout(Context, int)
     */
    public void show() {
        showInternal(true);
    }
}

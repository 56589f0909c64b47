/*
 * PausableHandler base that holds a link to a fragment and builds messages tagged with fixed what
 * and arg2 values; subclasses list their ids through getIds.
 */
package app.ui.base;

import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;

import java.util.List;

import app.media2.PausableHandler;

public abstract class FragmentHandler extends PausableHandler {
    public static final int MESSAGE_WHAT = 4609089;
    public static final int MESSAGE_ARG2 = 12;
    public static final int MAX_ITEMS = 100;
    public Fragment fragment;

    public FragmentHandler(Looper looper) {
        super(looper);
    }

    public FragmentHandler() {
    }

    /**
     * Final and true for every message, so subclasses cannot change this decision.
     */
    @Override
    public final boolean shouldQueue(Message msg) {
        return true;
    }

    public final Fragment getFragment() {
        return this.fragment;
    }

    public final Message createMessage(int msgArgs1) {
        // Example: createMessage(5) gives what MESSAGE_WHAT, arg1 5, arg2 MESSAGE_ARG2.
        return obtainMessage(MESSAGE_WHAT, msgArgs1, MESSAGE_ARG2);
    }

    public abstract List<Integer> getIds();

    public final void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}

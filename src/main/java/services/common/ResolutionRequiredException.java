/*
 * Exception that carries an Intent along with its message. getIntent returns a new copy, so
 * callers can change it without altering the stored one.
 */
package services.common;

import android.content.Intent;

public class ResolutionRequiredException extends Exception {
    public final Intent intent;

    public ResolutionRequiredException(@androidx.annotation.NonNull String message, @androidx.annotation.NonNull Intent intent) {
        super(message);
        this.intent = intent;
    }

    @androidx.annotation.NonNull
    public Intent getIntent() {
        return new Intent(this.intent);
    }
}

package services.common;

import android.content.Intent;

public class ResolutionRequiredException extends Exception {
    public final Intent intent;

    public ResolutionRequiredException(@annotation.NeverNull String message, @annotation.NeverNull Intent intent) {
        super(message);
        this.intent = intent;
    }

    @annotation.NeverNull
    public Intent getIntent() {
        return new Intent(this.intent);
    }
}

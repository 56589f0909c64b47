/*
 * Carries the outcome of a certificate check: a success flag, an integer code, and, for failures,
 * an optional message and cause. Static factories build the common shapes. logFailure writes
 * failures to the debug log and reads the message through getErrorMessage, so a subclass can
 * supply the message only when it is logged.
 */
package services.common;

import android.util.Log;

@returnvalue.ResultRequired
public class CertificateResult {
    /**
     * Shared success value with code 3. getSuccess hands back this same instance instead of
     * building a new one.
     */
    public static final CertificateResult SUCCESS = new CertificateResult(true, 3, 1, null, null);
    public final boolean success;
    @nullness.PossiblyNull
    public final String errorMessage;
    @nullness.PossiblyNull
    public final Throwable throwable;
    public final int errorCode;

    /**
     * failureLevel is accepted but is not stored in any field.
     */
    public CertificateResult(boolean success, int errorCode, int failureLevel, @nullness.PossiblyNull String errorMessage, @nullness.PossiblyNull Throwable throwable) {
        this.success = success;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.throwable = throwable;
    }

    // Ignores its arguments and always builds a plain failure.
    public CertificateResult(boolean success, int errorCode, int failureLevel, String errorMessage, Throwable throwable, ResultTag tag) {
        this(false, 1, 5, null, null);
    }

    @Deprecated
    public static CertificateResult getSuccess() {
        return SUCCESS;
    }

    public static CertificateResult failureWithMessage(@annotation.NeverNull String str) {
        // Both failure factories use code 1 and level 5. createResult lets the caller choose both
        // values.
        return new CertificateResult(false, 1, 5, str, null);
    }

    public static CertificateResult failureWithCause(@annotation.NeverNull String str, @annotation.NeverNull Throwable th) {
        return new CertificateResult(false, 1, 5, str, th);
    }

    public static CertificateResult successWithCode(int code) {
        return new CertificateResult(true, code, 1, null, null);
    }

    public static CertificateResult createResult(int code, int failureLevel, @annotation.NeverNull String str, @nullness.PossiblyNull Throwable th) {
        return new CertificateResult(false, code, failureLevel, str, th);
    }

    @nullness.PossiblyNull
    public String getErrorMessage() {
        return this.errorMessage;
    }

    public final void logFailure() {
        // 3 is Log.DEBUG, so nothing is written unless debug logging is enabled for this tag.
        // Successful results are never logged.
        if (!this.success && Log.isLoggable("GoogleCertificatesRslt", 3)) {
            if (this.throwable != null) {
                // This overload also records the throwable's stack trace.
                Log.d("GoogleCertificatesRslt", getErrorMessage(), this.throwable);
            } else {
                Log.d("GoogleCertificatesRslt", getErrorMessage());
            }
        }
    }
}

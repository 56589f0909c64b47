package app.billing;

import androidx.annotation.NonNull;

/**
 * Holds the billing client library's package name and version.
 */
public final class BillingClientInfo {

    /**
     * The version of the billing client library
     */
    @NonNull
    public static final String VERSION = "5.0.0";

    /**
     * The package name of the billing client library
     */
    @NonNull
    public static final String PACKAGE_NAME = "com.android.billingclient";

}

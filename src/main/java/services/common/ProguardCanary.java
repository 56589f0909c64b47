/*
 * The Keep annotations stop shrinking tools from removing or renaming this class and its constant.
 */
package services.common;

@androidx.annotation.Keep
public final class ProguardCanary {
    @androidx.annotation.Keep
    public static final String canary = "gms_proguard_canary";
}

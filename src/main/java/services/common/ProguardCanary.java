package services.common;

@sdkapi.PublicApi
public final class ProguardCanary {
    @sdkapi.PublicApi
    public static final String canary = "gms_proguard_canary";
}

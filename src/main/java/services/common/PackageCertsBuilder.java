/*
 * Collects a package name, a minimum stamped version, and ordered test and production certificate
 * lists through chainable setters. build then validates them and creates PackageCertificates. The
 * setters can be called in any order and repeatedly; the last call wins.
 */
package services.common;

import java.util.List;

import common.Checks;

public final class PackageCertsBuilder {
    @annotation.MayBeNull
    public String packageName = null;
    /**
     * -1 means unset. build rejects any negative value, so 0 is the smallest version it accepts.
     */
    public long minimumStampedVersionNumber = -1L;
    public com.google.android.gms.internal.common.h_2 orderedTestCerts = com.google.android.gms.internal.common.h_2.t();
    public com.google.android.gms.internal.common.h_2 orderedProdCerts = com.google.android.gms.internal.common.j_2.p0;

    @returnvalue.ResultIgnorable
    public final PackageCertsBuilder setOrderedProdCerts(List list) {
        Checks.checkNotNull(list);
        this.orderedProdCerts = com.google.android.gms.internal.common.h_2.s(list);
        return this;
    }

    @returnvalue.ResultIgnorable
    public final PackageCertsBuilder setOrderedTestCerts(List list) {
        Checks.checkNotNull(list);
        this.orderedTestCerts = com.google.android.gms.internal.common.h_2.s(list);
        return this;
    }

    @returnvalue.ResultIgnorable
    public final PackageCertsBuilder setMinimumStampedVersionNumber(long version) {
        this.minimumStampedVersionNumber = version;
        return this;
    }

    @returnvalue.ResultIgnorable
    public final PackageCertsBuilder setPackageName(String str) {
        this.packageName = str;
        return this;
    }

    /**
     * The checks run in order, so the first missing requirement decides which
     * IllegalStateException is thrown.
     */
    public final PackageCertificates build() {
        if (this.packageName == null) {
            throw new IllegalStateException("packageName must be defined");
        } else if (this.minimumStampedVersionNumber < 0L) {
            throw new IllegalStateException("minimumStampedVersionNumber must be greater than or equal to 0");
        } else if (this.orderedTestCerts.isEmpty() && this.orderedProdCerts.isEmpty()) {
            throw new IllegalStateException("Either orderedTestCerts or orderedProdCerts must have at least one cert");
        } else {
            return new PackageCertificates(this.packageName, this.minimumStampedVersionNumber, this.orderedTestCerts, this.orderedProdCerts, null);
        }
    }
}

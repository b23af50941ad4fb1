/*
 * Process-wide singleton that holds a commission partner string wrapped in a TimeoutHolder.
 * getInstance creates it lazily with double-checked locking, and setCommissionPartner stores the
 * holder.
 */
package de.fenvonia.flinkster.commission;

import de.fenvonia.flinkster.utils.TimeoutHolder;

public final class CommissionPartnerHolder {
    /**
     * Volatile so that a thread seeing a non-null instance also sees it fully constructed.
     */
    private static volatile CommissionPartnerHolder instance;

    private TimeoutHolder<String> commissionPartner;

    public static CommissionPartnerHolder getInstance() {
        // The second null check inside the lock stops two racing threads from each creating an
        // instance.
        if (instance == null) {
            synchronized (CommissionPartnerHolder.class) {
                if (instance == null) {
                    instance = new CommissionPartnerHolder();
                }
            }
        }
        return instance;
    }

    public void setCommissionPartner(final TimeoutHolder<String> commissionPartner) {
        // An unsynchronized plain assignment that replaces any earlier holder.
        this.commissionPartner = commissionPartner;
    }
}

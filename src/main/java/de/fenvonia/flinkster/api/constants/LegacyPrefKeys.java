/*
 * Since name() is the stored key, renaming a constant loses the values stored under it.
 */
package de.fenvonia.flinkster.api.constants;

/**
 * Preference keys of the account storage; each key string is the constant's name(). CUSTOMER_NR
 * and CARD_NR hold the single user of older versions until AccountMigrator moves it.
 */
public enum LegacyPrefKeys {
    CURRENT_ACCOUNT_ID,
    CUSTOMER_NR,
    CARD_NR
}

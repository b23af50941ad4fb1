/*
 * Assigns the HAL3 client to a ResetPasswordDialogFragment by writing its package-private field
 * directly, which works because both classes share this package.
 */
package de.fenvonia.flinkster.dialog;

import dagger.MembersInjector;

import de.fenvonia.flinkster.api.hal3.HAL3Client;

public abstract class ResetPasswordDialogFragment_MembersInjector
        implements MembersInjector<ResetPasswordDialogFragment> {

    public static void injectHal3Client(ResetPasswordDialogFragment instance, HAL3Client hal3Client) {
        instance.hal3Client = hal3Client;
    }
}

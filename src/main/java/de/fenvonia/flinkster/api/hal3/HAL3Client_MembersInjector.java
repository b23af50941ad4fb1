package de.fenvonia.flinkster.api.hal3;

import android.content.Context;

import dagger.MembersInjector;

import de.fenvonia.flinkster.api.AppMode;
import de.fenvonia.flinkster.api.DatabaseManager;
import de.fenvonia.flinkster.api.hal3.model.TechnicalUser;

/**
 * Writes each dependency straight into a field of an existing HAL3Client, so those fields must
 * stay non-private and keep these types.
 */
public final class HAL3Client_MembersInjector implements MembersInjector<HAL3Client> {
  public static void injectTechnicalUser(HAL3Client instance, TechnicalUser technicalUser) {
    instance.technicalUser = technicalUser;
  }

  public static void injectDatabaseManager(HAL3Client instance, DatabaseManager databaseManager) {
    instance.databaseManager = databaseManager;
  }

  public static void injectContext(HAL3Client instance, Context context) {
    instance.context = context;
  }

  public static void injectAppMode(HAL3Client instance, AppMode appMode) {
    instance.appMode = appMode;
  }
}

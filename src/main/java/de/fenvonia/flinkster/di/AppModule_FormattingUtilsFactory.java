/*
 * Dagger factory for FormattingHelper. get() calls AppModule.formattingUtils(), which reads
 * BaseApp.instance, so that field must already be set when this runs.
 */
package de.fenvonia.flinkster.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.fenvonia.flinkster.utils.FormattingHelper;

public final class AppModule_FormattingUtilsFactory implements Factory<FormattingHelper> {
  private final AppModule module;

  public AppModule_FormattingUtilsFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public FormattingHelper get() {
    return formattingUtils(module);
  }

  public static AppModule_FormattingUtilsFactory create(AppModule module) {
    return new AppModule_FormattingUtilsFactory(module);
  }

  public static FormattingHelper formattingUtils(AppModule module) {
    // A null result throws instead of reaching an injected field.
    return Preconditions.checkNotNullFromProvides(module.formattingUtils());
  }
}

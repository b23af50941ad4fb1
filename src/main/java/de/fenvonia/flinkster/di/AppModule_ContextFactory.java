/*
 * Dagger factory for the Context binding. get() returns whatever AppModule.context() gives, which
 * is the Application passed to the module.
 */
package de.fenvonia.flinkster.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ContextFactory implements Factory<Context> {
  private final AppModule module;

  public AppModule_ContextFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return context(module);
  }

  public static AppModule_ContextFactory create(AppModule module) {
    return new AppModule_ContextFactory(module);
  }

  public static Context context(AppModule module) {
    // Rejects a null Context.
    return Preconditions.checkNotNullFromProvides(module.context());
  }
}

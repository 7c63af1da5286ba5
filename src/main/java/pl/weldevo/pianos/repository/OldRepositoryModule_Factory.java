/*
 * Builds a new OldRepositoryModule from the Application supplied by another provider each time get
 * is called; create wraps such a provider, and newInstance constructs directly when the
 * application is already at hand.
 */
package pl.weldevo.pianos.repository;

import android.app.Application;

import javax.inject.Provider;

public final class OldRepositoryModule_Factory implements Provider<OldRepositoryModule> {
  private final Provider<Application> applicationProvider;

  public OldRepositoryModule_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public OldRepositoryModule get() {
    // Each call creates a fresh module instead of caching one, so any sharing has to happen in
    // whoever holds this provider.
    return newInstance(applicationProvider.get());
  }

  public static OldRepositoryModule_Factory create(Provider<Application> applicationProvider) {
    return new OldRepositoryModule_Factory(applicationProvider);
  }

  public static OldRepositoryModule newInstance(Application application) {
    return new OldRepositoryModule(application);
  }
}

package app.di

import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Koin DI container holding the app-level singletons.
 */
public object AppModules {
  /** All app-level singletons. */
  public val appModule: Module = module { AppModuleLambda(0)(this) }
}

package ru.quavilio.apkextractor;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source-only int constants, so any int is accepted at runtime.
 */
@Keep
@Retention(RetentionPolicy.SOURCE)
public @interface Const$AppListType {
  /**
   * Value of list installed apps
   */
  int INSTALLED = 0;

  /**
   * Value of list system apps
   */
  int SYSTEM = 1;
}

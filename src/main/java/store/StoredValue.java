/*
 * Fixes only the name accessor; how and where the value is kept is left to each subclass.
 */
package store;

/**
 * A named value kept in a store; subclasses hold the value itself.
 */
public abstract class StoredValue {

  public abstract String getName();
}

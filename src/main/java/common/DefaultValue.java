package common;

/**
 * A shared default instance: ShapeDefaults.DEFAULT holds the one made when that class loads.
 */
public final class DefaultValue {
}

/*
 * Holds one shared DefaultValue instance in a static constant.
 */
package app.shape;

import common.DefaultValue;

public abstract class ShapeDefaults {
    public static final DefaultValue DEFAULT = new DefaultValue();
}

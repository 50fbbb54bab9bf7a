/*
 * Holds a shared integer constant named NONE, whose value is zero.
 */
package app.base;

import java.util.ArrayList;

public abstract class DefaultValues
{
    public static final int NONE = 0;

    static {
        new ArrayList<>();
    }
}

/*
 * Stores the three Method handles exactly as given; nothing here looks them up or invokes them, so
 * a caller chaining module, descriptor and name has to check each field for null first.
 */
package state;

import java.lang.reflect.Method;

/**
 * Three reflective lookups kept together: a class's module, the module's descriptor and the
 * descriptor's name. A lookup that is not available stays null.
 */
public final class StateToken {
    public final Method getModuleMethod;
    public final Method getDescriptorMethod;
    public final Method nameMethod;

    public StateToken(Method getModuleMethod, Method getDescriptorMethod, Method nameMethod) {
        this.getModuleMethod = getModuleMethod;
        this.getDescriptorMethod = getDescriptorMethod;
        this.nameMethod = nameMethod;
    }
}

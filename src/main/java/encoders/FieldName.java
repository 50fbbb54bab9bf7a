/*
 * The name is fixed at construction; the constructor stores it without checks.
 */
package encoders;

/**
 * The name a field is written under.
 */
public final class FieldName {
    public final String name;

    public FieldName(String name) {
        this.name = name;
    }
}

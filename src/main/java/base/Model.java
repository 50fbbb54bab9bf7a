package base;

/** Common superclass of the app's value models. */
public abstract class Model {
}

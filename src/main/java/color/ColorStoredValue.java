/*
 * Stored value that pairs a color name with an int color, with value equality on both fields and a
 * readable form that prints the color through ColorNames.
 */
package color;

import store.StoredValue;
import colorutil.ColorNames;

public final class ColorStoredValue extends StoredValue {

  public final String name;
  public final int value;

  public ColorStoredValue(String str, int i) {
    this.name = str;
    this.value = i;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ColorStoredValue)) {
      return false;
    }
    ColorStoredValue colorValue = (ColorStoredValue) obj;
    String str = colorValue.name;
    // name must be non-null, because both equals and hashCode dereference it.
    if (!this.name.equals(str)) {
      return false;
    }
    return this.value == colorValue.value;
  }

  @Override
  public final int hashCode() {
    // Consistent with equals: equal name and value always give equal hashes.
    return this.name.hashCode() * 31 + this.value;
  }

  @Override
  public final String getName() {
    return this.name;
  }

  @Override
  public final String toString() {
    String str = this.name;

    int i = this.value;
    return "ColorStoredValue(name=" + str + ", value=" + ColorNames.toColorString(i) + ")";
  }
}

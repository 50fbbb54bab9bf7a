/*
 * One static helper that appends an int and a char, returns the resulting text and leaves the
 * builder extended.
 */
package text;

public final class FileNames {

    private FileNames() {
    }

    /**
     * Appends value and then the closing character, and returns the finished text.
     */
    public static String appendAndClose(StringBuilder builder, int value, char close) {
        return builder.append(value).append(close).toString();
    }
}

/*
 * Immutable value pair of a maximum line count and a minimum hidden-line count. Two instances are
 * equal when both fields match, and the text form starts with Params(maxLines=.
 */
package app.layout;

import text.FileNames;

public final class EllipsizeParams {
    public final int maxLines;
    public final int minHiddenLines;

    public EllipsizeParams(int maxLines, int minHiddenLines) {
        this.maxLines = maxLines;
        this.minHiddenLines = minHiddenLines;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EllipsizeParams)) {
            return false;
        }
        EllipsizeParams ellipsizeParams = (EllipsizeParams) obj;
        if (this.maxLines == ellipsizeParams.maxLines && this.minHiddenLines == ellipsizeParams.minHiddenLines) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // maxLines * 31 + minHiddenLines; for example, (3, 1) hashes to 94, and equal params
        // always share a hash.
        return (this.maxLines * 31) + this.minHiddenLines;
    }

    @Override
    public final String toString() {
        return FileNames.appendAndClose(new StringBuilder("Params(maxLines=").append(this.maxLines).append(", minHiddenLines="), this.minHiddenLines, ')');
    }
}

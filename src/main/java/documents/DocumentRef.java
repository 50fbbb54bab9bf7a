/*
 * An immutable holder of a picked document's context, kind and Uri, all set once in the
 * constructor with no checks.
 */
package documents;

import android.content.Context;
import android.net.Uri;

/**
 * A document picked through the storage access framework: the context that opened it and its
 * document Uri. The export writes new files under this document.
 */
public final class DocumentRef {
    public final int kind;
    public final Context context;
    public final Uri uri;

    public DocumentRef(Context context, int kind, Uri uri) {
        this.kind = kind;
        this.context = context;
        this.uri = uri;
    }
}

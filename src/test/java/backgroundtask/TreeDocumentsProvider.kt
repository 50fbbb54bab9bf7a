/*
 * Stands in for the system picker's storage in tests. register points the shared folder at a
 * directory and installs the provider under AUTHORITY through Robolectric, and the returned tree
 * URI is what tests pass back as the picker result. Calls against that URI then reach
 * createDocument and openDocument, which create and open real files in the folder. refuse lets a
 * test make chosen names fail.
 */
package backgroundtask

import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import android.provider.DocumentsContract.Root
import android.provider.DocumentsProvider
import org.robolectric.Robolectric
import java.io.File

/**
 * The folder a test's document picker hands out: a documents provider over one folder (document
 * ids are paths relative to it, "root" is the folder itself), as the system picker's providers are.
 */
class TreeDocumentsProvider : DocumentsProvider() {

    override fun onCreate() = true

    /**
     * "root" maps to the folder and "root/name" to a file inside it; the ids built in
     * queryChildDocuments and createDocument keep that form.
     */
    private fun fileOf(documentId: String): File =
        if (documentId == ROOT) folder else File(folder, documentId.removePrefix("$ROOT/"))

    override fun queryRoots(projection: Array<out String>?): Cursor {
        // With a null projection a minimal two-column set is used; with a given projection,
        // MatrixCursor's add by column name skips columns it does not hold.
        val cursor = MatrixCursor(projection ?: arrayOf(Root.COLUMN_ROOT_ID, Root.COLUMN_DOCUMENT_ID))
        cursor.newRow().add(Root.COLUMN_ROOT_ID, ROOT).add(Root.COLUMN_DOCUMENT_ID, ROOT)
        return cursor
    }

    override fun queryDocument(documentId: String, projection: Array<out String>?): Cursor {
        val cursor = MatrixCursor(projection ?: arrayOf(Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME))
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, documentId).add(Document.COLUMN_DISPLAY_NAME, fileOf(documentId).name)
        return cursor
    }

    override fun queryChildDocuments(parentDocumentId: String, projection: Array<out String>?, sortOrder: String?): Cursor {
        val cursor = MatrixCursor(projection ?: arrayOf(Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME))
        fileOf(parentDocumentId).listFiles()?.forEach {
            cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, "$parentDocumentId/${it.name}").add(Document.COLUMN_DISPLAY_NAME, it.name)
        }
        return cursor
    }

    /**
     * A plain prefix test on ids, so "root/a" is a child of "root".
     */
    override fun isChildDocument(parentDocumentId: String, documentId: String) =
        documentId.startsWith("$parentDocumentId/")

    override fun createDocument(parentDocumentId: String, mimeType: String, displayName: String): String {
        // Throwing here is how a test makes one export fail; ExportApkTest counts it as
        // unsuccessful.
        if (refuse.contains(displayName)) throw IllegalStateException("refused: $displayName")
        val file = File(fileOf(parentDocumentId), displayName)
        // Creates an empty file; the content arrives afterwards through openDocument.
        file.createNewFile()
        return "$parentDocumentId/$displayName"
    }

    override fun openDocument(documentId: String, mode: String, signal: CancellationSignal?): ParcelFileDescriptor =
        ParcelFileDescriptor.open(fileOf(documentId), ParcelFileDescriptor.parseMode(mode))

    companion object {
        const val AUTHORITY = "backgroundtask.test.documents"
        const val ROOT = "root"

        // Kept in the companion because Robolectric creates the provider instance itself, so the
        // folder cannot be passed in.
        lateinit var folder: File

        /** Display names whose creation the provider refuses (a full or read-only folder). */
        val refuse = HashSet<String>()

        /** Registers the provider over `dir` and returns the tree URI the picker answers with. */
        fun register(dir: File): android.net.Uri {
            folder = dir
            // The set is static, so clearing it stops names refused by one test from leaking into
            // the next.
            refuse.clear()
            val info = ProviderInfo()
            info.authority = AUTHORITY
            info.exported = true
            info.grantUriPermissions = true
            info.readPermission = android.Manifest.permission.MANAGE_DOCUMENTS
            info.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS
            Robolectric.buildContentProvider(TreeDocumentsProvider::class.java).create(info)
            return DocumentsContract.buildTreeDocumentUri(AUTHORITY, ROOT)
        }
    }
}

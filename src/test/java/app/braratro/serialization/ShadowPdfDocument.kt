// Robolectric shadow of android.graphics.pdf.PdfDocument, whose native PDF writer is absent under Robolectric.
package app.braratro.serialization

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers

/** Pages draw on a Canvas of a bitmap of their size; writeTo gives one blank page per finished page. */
@Implements(PdfDocument::class)
class ShadowPdfDocument {
    /**
     * The PdfDocument this shadow stands behind; close reads its mCloseGuard field by reflection.
     */
    @RealObject
    private lateinit var document: PdfDocument
    /**
     * Page infos in the order pages were finished. Pages started but never finished are not
     * written.
     */
    private val pages = ArrayList<PdfDocument.PageInfo>()

    @Implementation
    fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page {
        // Drawing lands in a bitmap of the page's exact size and is discarded, so every written
        // page is blank.
        val canvas = Canvas(Bitmap.createBitmap(pageInfo.pageWidth, pageInfo.pageHeight, Bitmap.Config.ARGB_8888))
        // Page's (Canvas, PageInfo) constructor is not public, so it is made accessible before
        // use.
        val constructor = PdfDocument.Page::class.java
            .getDeclaredConstructor(Canvas::class.java, PdfDocument.PageInfo::class.java)
        constructor.isAccessible = true
        return constructor.newInstance(canvas, pageInfo)
    }

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        pages.add(page.info)
    }

    @Implementation
    fun writeTo(out: OutputStream) {
        val objects = ArrayList<String>()
        // Objects 1 and 2 are the catalog and the page tree, so page i is object i+3. For two
        // pages, kids is "3 0 R 4 0 R".
        val kids = pages.indices.joinToString(" ") { "${it + 3} 0 R" }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>")
        objects.add("<< /Type /Pages /Kids [$kids] /Count ${pages.size} >>")
        for (info in pages) {
            objects.add(
                "<< /Type /Page /Parent 2 0 R /Resources << >> " +
                    "/MediaBox [0 0 ${info.pageWidth} ${info.pageHeight}] >>"
            )
        }
        val pdf = StringBuilder("%PDF-1.4\n")
        // Each offset is the builder's length just before that object's header is appended. The
        // text is ASCII, so the character count equals the byte offset.
        val offsets = objects.mapIndexed { i, body ->
            pdf.length.also { pdf.append("${i + 1} 0 obj\n$body\nendobj\n") }
        }
        val xref = pdf.length
        // The table has one entry per object plus entry 0, the head of the free list. Each entry
        // is 20 bytes: a 10-digit offset, a 5-digit generation, a type letter and an end of line.
        pdf.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { pdf.append(it.toString().padStart(10, '0')).append(" 00000 n \n") }
        // startxref holds the offset of the xref keyword recorded above.
        pdf.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        out.write(pdf.toString().toByteArray(Charsets.US_ASCII))
    }

    @Implementation
    fun close() {
        // Closes the document's CloseGuard so it does not report the document as leaked when
        // collected.
        ReflectionHelpers.getField<dalvik.system.CloseGuard>(document, "mCloseGuard").close()
    }
}

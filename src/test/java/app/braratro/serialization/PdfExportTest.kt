/*
 * Drives PdfPlugin the way the Flutter host does and checks the PDFs it writes, the progress it
 * reports and the thread its answer arrives on. Real PNG files are written to a temporary folder,
 * the export runs on the plug-in's own thread, and the test polls while idling the main looper so
 * that posted answers can run. One test also runs a PdfExportTask of kind 2 against fake
 * WorkManager schedulers to check the order of cancel and schedule calls.
 */
package app.braratro.serialization

import android.graphics.Bitmap
import android.os.Looper
import androidx.work.Configuration
import androidx.work.impl.Scheduler
import androidx.work.impl.WorkDatabase
import androidx.work.impl.model.WorkGenerationalId
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.FileOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory

@RunWith(RobolectricTestRunner::class)
class PdfExportTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Arguments of each onProgress call sent back over the channel, in arrival order.
     */
    private val progress = ArrayList<Map<*, *>>()
    private var answer: Any? = null
    /**
     * Set by whichever Result method answers, so a test can check the answer came on the main
     * thread.
     */
    private var answeredOnMain = false

    @Before
    fun decodeLikeTheDevice() {
        // Robolectric otherwise decodes a missing or broken file as a blank bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
    }

    private fun image(width: Int, height: Int): String {
        val file = tmp.newFile()
        FileOutputStream(file).use {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        return file.path
    }

    /** Calls the plug-in as the host does and idles the main looper until the answer arrives. */
    private fun call(method: String, outputPath: String, pageUrls: List<String>): Any? {
        val channel = MethodChannel("braratro_native")
        // Only onProgress calls are recorded; any other method sent back over the channel is
        // ignored.
        channel.dartListener = { call, _ -> if (call.method == "onProgress") progress.add(call.arguments as Map<*, *>) }
        val result = object : MethodChannel.Result {
            fun answer(value: Any?) {
                answer = value
                answeredOnMain = Looper.myLooper() == Looper.getMainLooper()
            }
            override fun success(result: Any?) = answer(result)
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                answer(listOf(errorCode, errorMessage, errorDetails))
            override fun notImplemented() = answer("notImplemented")
        }
        PdfPlugin(channel).onMethodCall(MethodCall(method, mapOf("outputPath" to outputPath, "pageUrls" to pageUrls)), result)
        // Polls at most 200 times with 25 ms sleeps, about 5 seconds, idling the main looper each
        // round so posted answers are delivered; with no answer it returns null and the caller's
        // cast fails.
        for (i in 0 until 200) {
            if (answer != null) break
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return answer
    }

    /**
     * Returns each page's size as WxH, e.g. 40x30, in file order, read from the /MediaBox entries.
     */
    private fun mediaBoxes(pdf: File) =
        Regex("/MediaBox \\[0 0 (\\d+) (\\d+)]").findAll(pdf.readText()).map { it.groupValues[1] + "x" + it.groupValues[2] }.toList()

    @Test
    fun generatePdfWritesOnePagePerImageAndAnswers() {
        val out = File(tmp.root, "out/book.pdf")
        // The out folder does not exist yet, so the export must create missing parent folders.
        val answer = call("generatePdf", out.path, listOf(image(40, 30), image(20, 50))) as Map<*, *>

        // fileSize must equal the written file's length, and pageCount is one page per image here.
        assertEquals(mapOf("success" to true, "pdfPath" to out.path, "pageCount" to 2, "fileSize" to out.length()), answer)
        assertTrue(answeredOnMain)
        assertTrue(out.readText().startsWith("%PDF-"))
        assertEquals(listOf("40x30", "20x50"), mediaBoxes(out))
    }

    @Test
    fun failureReachesTheDartSideAsErrorOnTheMainLooper() {
        // An existing folder cannot be opened as the output file, so writing fails and the error
        // path is taken.
        val answer = call("generatePdf", tmp.newFolder().path, listOf(image(10, 10))) as List<*>

        assertEquals("PDF_ERROR", answer[0])
        assertTrue((answer[1] as String).isNotEmpty())
        assertEquals(null, answer[2])
        assertTrue(answeredOnMain)
    }

    @Test
    fun rescheduleCancelsOnEverySchedulerThenSchedulesEnqueuedWork() {
        val log = ArrayList<String>()
        fun scheduler(name: String) = object : Scheduler {
            override fun schedule(workSpecIds: List<String>) { log.add("$name schedule $workSpecIds") }
            override fun cancel(workSpecId: String) { log.add("$name cancel $workSpecId") }
        }
        // Work a and b are both enqueued; only a is the generational id being rescheduled.
        val database = WorkDatabase().apply { enqueued.addAll(listOf("a", "b")) }

        PdfExportTask(listOf(scheduler("s1"), scheduler("s2")), WorkGenerationalId("a", 1), Configuration(), database, 2).run()

        // Every scheduler cancels a before any scheduler schedules, and schedule receives all
        // enqueued work, not only a.
        assertEquals(listOf("s1 cancel a", "s2 cancel a", "s1 schedule [a, b]", "s2 schedule [a, b]"), log)
    }

    @Test
    fun tallImagesAreSlicedIntoPagesOfAtMost3000Rows() {
        val out = File(tmp.root, "tall.pdf")
        // 7000 rows at ratio 700 are split; 3005 rows at exactly 2.5 stay one page.
        val answer = call("generatePdf", out.path, listOf(image(10, 7000), image(1202, 3005))) as Map<*, *>

        // 7000 rows make 3000 + 3000 + 1000, three pages, plus one page for the second image: 4.
        assertEquals(4, answer["pageCount"])
        assertEquals(listOf("10x3000", "10x3000", "10x1000", "1202x3005"), mediaBoxes(out))
    }

    @Test
    fun unloadableImagesAreSkippedButEachImageReportsProgress() {
        val out = File(tmp.root, "skip.pdf")
        val notImage = tmp.newFile().apply { writeText("not an image") }.path
        // Two entries cannot be decoded: a path that does not exist and a file holding plain text.
        val answer = call("generatePdf", out.path, listOf(image(10, 10), "/missing.png", image(12, 12), notImage)) as Map<*, *>

        assertEquals(2, answer["pageCount"])
        // Progress rises by 100 / 4 = 25 per image, skipped images included.
        assertEquals(listOf(25, 50, 75, 100), progress.map { it["progress"] })
        progress.forEachIndexed { i, p -> assertTrue((p["message"] as String).endsWith("(Image ${i + 1}/4)")) }
        // The page number counts only images that became pages, so the fourth image still reports
        // page 2.
        assertEquals("Processing page 2 (Image 4/4)", progress.last()["message"])
    }

    @Test
    fun emptyListGivesPdfWithNoPagesAndOtherMethodsAreNotImplemented() {
        val out = File(tmp.root, "empty.pdf")
        assertEquals(0, (call("generatePdf", out.path, emptyList()) as Map<*, *>)["pageCount"])
        assertTrue(out.readText().contains("/Count 0"))
        assertTrue(progress.isEmpty())

        // Must be cleared first, because call stops polling as soon as answer is non-null and
        // would return the old map.
        answer = null
        assertEquals("notImplemented", call("share", out.path, emptyList()))
    }
}

/*
 * Exercises the bridge's helpers under Robolectric: Flutter preference reads, file-name and path
 * checks, the call log file, resource, typeface and bitmap lookups, settings parsing, hex decoding
 * and copying content URIs into the cache. Most tests share one bridge built with mode 0, while
 * the constructor test builds its own bridge for each mode it checks. TestImageProvider is
 * registered under the authority "test.images". It serves one file from filesDir, with the MIME
 * type and display name taken from each URI's query, so one provider can stand for many kinds of
 * picked content.
 */
package app.bridge

import C0.AppComponent
import C2.ViewFactoryArgs
import D2.PlatformViewImpl
import E3.ResourceKey
import G3.ResourceHolder
import Ia.Reply
import Ja.MethodCall
import Jc.FilePath
import Jc.PathString
import L9.HexException
import R3.GifDrawable
import X0.FontFamilyRequest
import X0.FontWeight
import X6.SettingsSource
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Typeface
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.util.Base64
import android.util.Log
import android.webkit.MimeTypeMap
import d3.FactoryCallback
import java.io.ByteArrayInputStream
import java.io.File
import java.io.ObjectInputStream
import java.nio.ByteBuffer
import java.security.Security
import java.util.Calendar
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/** Serves one file: its type and display name come from the URI's query. */
class TestImageProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * The type comes straight from the "type" query parameter, so "type=image/png" is what
     * getFileExtension maps to ".png".
     */
    override fun getType(uri: Uri): String? = uri.getQueryParameter("type")
    /**
     * Every URI opens the same file named "source" in filesDir, so a test must write that file
     * before reading through the provider.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(context!!.filesDir, "source"), ParcelFileDescriptor.MODE_READ_ONLY)
    /**
     * Without a "name" parameter the query returns null, not an empty cursor. That is the case in
     * which the test expects the copy to be named image_picker.jpg.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        uri.getQueryParameter("name")?.let { MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(it)) } }
    /**
     * The provider is read-only: inserts return no URI, and updates and deletes report zero rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class NativeBridgeTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Mode 0 serves the tests whose results do not depend on the bridge's mode.
     */
    private val bridge = NativeBridge(0)

    /**
     * isSourceFile takes a FilePath over raw bytes, so the text is wrapped as its default-charset
     * bytes.
     */
    private fun path(text: String) = FilePath(PathString(text.toByteArray()))

    @Test
    fun readsFlutterPreferences() {
        // Before any write, missing preferences read as empty strings, and every field of the
        // diagnostics line is left blank.
        assertEquals("", getBaseUrl(context))
        assertEquals("OS: Android, version: , URL:  UID: , Platform: Native", buildDiagnostics(context))
        context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
            .putString("flutter.8x_base_url", "https://api.test").putString("flutter.8x_app_version", "2.1")
            .putString("flutter.8x_user_id", "u7").putString("flutter.8x_user_token", "tok").commit()
        assertEquals("https://api.test", getBaseUrl(context))
        assertEquals("tok", getUserToken(context))
        assertEquals("OS: Android, version: 2.1, URL: https://api.test UID: u7, Platform: Native", buildDiagnostics(context))
    }

    @Test
    fun tellsSourceFilesByLastSegment() {
        // Only the last segment decides. A ".class" suffix is matched without regard to case
        // ("Foo.CLASS"), a ".class" directory does not affect "Foo.kt", and "C:" counts as a
        // source file.
        assertTrue(isSourceFile(path("src/Foo.kt")))
        assertFalse(isSourceFile(path("out/Foo.CLASS")))
        assertFalse(isSourceFile(path("a\\b.class")))
        assertTrue(isSourceFile(path("C:")))
        assertTrue(isSourceFile(path("x.class/Foo.kt")))
    }

    @Test
    fun writesSyncCallLogForTheDay() {
        // Each entry is written as "date time => text" on its own line, in the order it was
        // appended.
        appendCallLog("first call")
        appendCallLog("second call")
        writeSyncCallLog(context)
        val now = Calendar.getInstance()
        // The file name uses MONTH + 1 because Calendar months start at 0, and no part is
        // zero-padded, so 5 March 2024 gives "2024-3-5".
        val file = File(
            context.getExternalFilesDir(null),
            "AcmeApp-Logs/Sync Calls log ${now[Calendar.YEAR]}-${now[Calendar.MONTH] + 1}-${now[Calendar.DATE]}.txt"
        )
        val text = file.readText()
        assertTrue(text, Regex("\\d+/\\d+/\\d+ \\d+:\\d+:\\d+ => first call\n.+ => second call\n").matches(text))
        // A second write with no new entries must leave the text as it was, so entries already
        // written are not repeated.
        writeSyncCallLog(context)
        assertEquals(text, file.readText())
    }

    @Test
    fun quotesBackslashesBeforeQuotes() {
        // In plain characters the input a"b\c becomes "a\"b\\c": both the quote and the backslash
        // get a backslash, and the whole is wrapped in quotes.
        assertEquals("\"a\\\"b\\\\c\"", quote("a\"b\\c"))
    }

    @Test
    fun buildsBridgeForEachMode() {
        // The test expects a provider with this name to be registered once a no-argument bridge
        // has been built.
        NativeBridge()
        assertNotNull(Security.getProvider("HwUniversalKeyStoreProvider"))
        // The mode picks the collection that construct returns: 25 gives a TreeSet, 3 a
        // ConcurrentHashMap. A bridge built for an AppComponent gets mode 1.
        assertTrue(NativeBridge(25).construct() is TreeSet<*>)
        assertTrue(NativeBridge(3).construct() is ConcurrentHashMap<*, *>)
        assertEquals(1, NativeBridge(AppComponent()).mode)
    }

    @Test
    fun encodesGifBytesAsTheyAre() {
        val buffer = ByteBuffer.wrap("GIF89a-data".toByteArray())
        val holder = ResourceHolder(GifDrawable(buffer))
        val file = File(context.cacheDir, "out.gif")
        // The GIF's bytes are written out unchanged, and the shared buffer's position is back at 0
        // afterwards, so the drawable can be read again.
        assertTrue(bridge.encodeGif(holder, file, ResourceKey()))
        assertEquals("GIF89a-data", file.readText())
        assertEquals(0, buffer.position())
        // When the target's parent directory does not exist, the write fails and encodeGif returns
        // false rather than throwing.
        assertFalse(bridge.encodeGif(holder, File(context.cacheDir, "missing/out.gif"), ResourceKey()))
        assertEquals(1, bridge.getEncoderFlags(ResourceKey()))
    }

    @Test
    fun resolvesResourceIdsByName() {
        // Names take the form "package:type/name". An unknown name resolves to 0 instead of
        // throwing.
        assertEquals(android.R.string.ok, bridge.resolveIdentifier(context, "android:string/ok", false))
        assertEquals(android.R.string.ok, bridge.resolveResourceId(context, "android:string/ok"))
        assertEquals(0, bridge.resolveResourceId(context, "string/no_such_name"))
    }

    @Test
    fun setsRetrieverSourceFromDescriptor() {
        val file = File(context.cacheDir, "clip.mp4").apply { writeText("clip") }
        // The shadow retriever holds the title under a data source made from this descriptor, so
        // "Clip" comes back only if setRetrieverSource passes this same descriptor.
        ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->
            ShadowMediaMetadataRetriever.addMetadata(
                DataSource.toDataSource(descriptor.fileDescriptor), MediaMetadataRetriever.METADATA_KEY_TITLE, "Clip"
            )
            val retriever = MediaMetadataRetriever()
            bridge.setRetrieverSource(retriever, descriptor)
            assertEquals("Clip", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
        }
    }

    @Test
    fun createsPlatformViewFromArgs() {
        val callback = FactoryCallback()
        val view = bridge.create(ViewFactoryArgs(true, "map", context, callback)) as PlatformViewImpl
        assertSame(context, view.context)
        assertEquals("map", view.name)
        assertSame(callback, view.callback)
        assertTrue(view.enabled)
    }

    @Test
    fun logsAtEachLevel() {
        bridge.debug("Bridge", "d")
        bridge.info("Bridge", "i")
        bridge.warn("Bridge", "w")
        bridge.error("Bridge", "e")
        // Each level maps to its own Log priority under the caller's tag, in the order of the
        // calls.
        assertEquals(listOf(Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR), ShadowLog.getLogsForTag("Bridge").map { it.type })
        bridge.onIdle()
        bridge.onIdleTimeout(5)
        bridge.onIdleChanged()
        // All three idle callbacks log at INFO under the fixed tag "IdleModel", whatever their
        // arguments.
        assertEquals(listOf(Log.INFO, Log.INFO, Log.INFO), ShadowLog.getLogsForTag("IdleModel").map { it.type })
    }

    @Test
    fun answersMethodCallWithNull() {
        // Starting from "none" shows the reply really ran and gave null, not that it was never
        // called.
        var answer: Any? = "none"
        bridge.onMethodCall(MethodCall("getPlatformVersion", null), Reply { answer = it })
        assertNull(answer)
    }

    @Test
    fun serializesListToBase64() {
        val list = arrayListOf("a", 2, listOf(3.0))
        // The list is Java-serialized and Base64-encoded; decoding and deserializing must give
        // back an equal list.
        val bytes = Base64.decode(bridge.serializeToBase64(list), Base64.DEFAULT)
        assertEquals(list, ObjectInputStream(ByteArrayInputStream(bytes)).readObject())
        // An element that is not Serializable makes serialization fail, and the failure surfaces
        // as a RuntimeException.
        assertThrows(RuntimeException::class.java) { bridge.serializeToBase64(listOf(Any())) }
    }

    @Test
    fun resolvesTypefaces() {
        // Normal weight with style 0 gives the shared Typeface.DEFAULT instance itself.
        assertSame(Typeface.DEFAULT, bridge.createTypeface(FontWeight.normal, 0))
        for (weight in listOf(100, 400, 700, 900)) {
            for (style in 0..1) assertNotNull(bridge.resolveTypeface(FontFamilyRequest(), FontWeight(weight), style))
        }
        // Weight 700 with style 0 loads the same typeface as Typeface.create with BOLD.
        assertEquals(Typeface.create("serif", Typeface.BOLD), NativeBridge.loadTypeface("serif", FontWeight(700), 0))
    }

    @Test
    fun handsOutBitmaps() {
        val bitmap = bridge.get(3, 4, Bitmap.Config.ARGB_8888)
        assertEquals(listOf(3, 4), listOf(bitmap.width, bitmap.height))
        // createBitmap keeps the requested config. recycleBitmap recycles the bitmap it is given.
        assertEquals(Bitmap.Config.RGB_565, bridge.createBitmap(2, 2, Bitmap.Config.RGB_565).config)
        bridge.recycleBitmap(bitmap)
        assertTrue(bitmap.isRecycled)
    }

    @Test
    fun continuesWithTrue() {
        // The continuation ignores its input and returns a task that has already completed with
        // true.
        val task = bridge.then("anything")
        assertTrue(task.isComplete)
        assertEquals(true, task.result)
    }

    @Test
    fun parsesSettings() {
        val full = JSONObject(
            """{"settings_version":3,"cache_duration":60,"expires_at":1234,"on_demand_upload_rate_per_minute":5.5,
            "on_demand_backoff_base":2.0,"on_demand_backoff_step_duration_seconds":30,
            "session":{"max_custom_exception_events":12},
            "features":{"collect_reports":false,"collect_anrs":true,"collect_build_ids":true}}"""
        )
        val model = bridge.parseSettings(SettingsSource(), full)
        // An explicit expires_at is used as given rather than worked out from cache_duration.
        assertEquals(1234L, model.expiresAt)
        assertEquals(12, model.session.maxCustomExceptionEvents)
        assertEquals(listOf(false, true, true), model.features.run { listOf(collectReports, collectAnrs, collectBuildIds) })
        assertEquals(listOf(5.5, 2.0), listOf(model.onDemandUploadRatePerMinute, model.onDemandBackoffBase))
        assertEquals(30, model.onDemandBackoffStepSeconds)

        val before = System.currentTimeMillis()
        // With the session object missing, max events falls back to 8. The expiry becomes now plus
        // cache_duration × 1000, here 60 000 ms, and an absent collect_reports defaults to true.
        val sparse = bridge.parseSettings(SettingsSource(), JSONObject("""{"cache_duration":60,"features":{}}"""))
        assertEquals(8, sparse.session.maxCustomExceptionEvents)
        assertTrue(sparse.expiresAt in before + 60_000..System.currentTimeMillis() + 60_000)
        assertTrue(sparse.features.collectReports)
        // An empty object is rejected with JSONException rather than filled with defaults.
        assertThrows(JSONException::class.java) { bridge.parseSettings(SettingsSource(), JSONObject("{}")) }
    }

    @Test
    fun decodesHexPairs() {
        // Each pair becomes one signed byte, with either letter case: "1f" is 31, "00" is 0 and
        // "Ff" is 255, stored as -1.
        assertArrayEquals(byteArrayOf(31, 0, -1), bridge.hexToBytes("1f00Ff"))
        // The length is checked before any character, so "abc" fails as odd even though every
        // character is valid hex.
        assertEquals("Odd number of characters.", assertThrows(HexException::class.java) { bridge.hexToBytes("abc") }.message)
        // The index names the bad character itself, not the start of its pair: 'x' at 2, 'z' at 3.
        assertEquals("Illegal hexadecimal character at index 2",
            assertThrows(HexException::class.java) { bridge.hexToBytes("00x0") }.message)
        assertEquals("Illegal hexadecimal character at index 3",
            assertThrows(HexException::class.java) { bridge.hexToBytes("000z") }.message)
    }

    @Test
    fun copiesContentIntoCache() {
        // The provider is registered under "test.images", and png is mapped to image/png so that a
        // MIME type can be turned into an extension.
        Robolectric.setupContentProvider(TestImageProvider::class.java, "test.images")
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")
        File(context.filesDir, "source").writeBytes(byteArrayOf(1, 2, 3))
        val named = Uri.parse("content://test.images/1?type=image/png&name=photo.jpg")
        // A content URI takes its extension from the provider's MIME type, and a file URI from its
        // path. A URI with no scheme gives null.
        assertEquals(".png", NativeBridge.getFileExtension(context, named))
        assertEquals(".jpeg", NativeBridge.getFileExtension(context, Uri.fromFile(File("/x/a.jpeg"))))
        assertNull(NativeBridge.getFileExtension(context, Uri.parse("a.png")))

        // The copy keeps the display name's base, "photo", but swaps in the extension from the
        // MIME type. It sits in a subdirectory of cacheDir.
        val copy = File(NativeBridge.copyUriToCache(context, named)!!)
        assertEquals("photo.png", copy.name)
        assertEquals(context.cacheDir, copy.parentFile!!.parentFile)
        assertArrayEquals(byteArrayOf(1, 2, 3), copy.readBytes())
        val plain = NativeBridge.copyUriToCache(context, Uri.parse("content://test.images/2"))!!
        assertEquals("image_picker.jpg", File(plain).name)
        // Each copy goes into its own subdirectory, so two picks cannot overwrite each other.
        assertTrue(File(plain).parentFile != copy.parentFile)
    }

    @Test
    fun keepsFileNamesInsideTheirDirectory() {
        // As the expected value shows, the directory part "a/" is dropped and ".." becomes "_",
        // leaving "b_c".
        assertEquals("b_c", NativeBridge.sanitizeFileName("a/b..c"))
        // dir is canonical, so a path that is already inside it compares equal to the File that
        // comes back.
        val dir = context.cacheDir.canonicalPath
        assertEquals(File(dir, "a.txt"), NativeBridge.ensureWithinDirectory(File(dir, "a.txt").path, dir))
        assertThrows(IllegalArgumentException::class.java) {
            // A path whose canonical form climbs out of the directory with ".." is rejected with
            // IllegalArgumentException.
            NativeBridge.ensureWithinDirectory(File(dir, "../escape.txt").path, dir)
        }
    }
}

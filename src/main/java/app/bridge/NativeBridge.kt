/*
 * Bridges a host app and native Android services. Top-level helpers read values the host stores in
 * a shared preferences file under "flutter."-prefixed keys, and format timestamped log lines that
 * they hand to a shared executor. NativeBridge implements many callback interfaces; what it does
 * depends on which interface method is called, or, for construct, on the mode fixed when it is
 * built. Most methods are thin adapters onto platform calls such as logging, bitmaps, typefaces
 * and media retrievers. A few hold real logic: settings JSON parsing with defaults, hex decoding,
 * and copying a content URI into a fresh cache subdirectory. copyUriToCache uses getFileExtension
 * and sanitizeFileName to build its name, then checks it with ensureWithinDirectory before
 * writing.
 */
package app.bridge

import A3.LoadCallback
import B4.LogWriteTask
import C0.AppComponent
import C2.ViewFactory
import C2.ViewFactoryArgs
import C2.PlatformView
import D2.PlatformViewImpl
import E3.ImageSource
import E3.ResourceKey
import E3.ResourceEncoder
import G3.FeatureFlags
import G3.ResourceHolder
import H3.ImageEncoder
import I8.Logs
import Ia.Reply
import Ja.MethodCall
import Ja.MethodChannelHandler
import Ja.MethodResult
import Jc.FilePath
import Jc.PathString
import Kc.PathSeparators
import M6.SettingsModel
import M6.SettingsProvider
import N3.ImageDecoder
import R3.GifDrawable
import T8.Lifecycle
import U2.SessionLimits
import X0.FontFamilyRequest
import X0.FontProvider
import X0.FontWeight
import X6.SettingsSource
import L9.HexException
import L9.InstallException
import O5.EventBridge
import a4.GifWriter
import ca.Callback
import d3.FactoryCallback
import e5.ChannelResolver
import e5.FontStyles
import e5.TypefaceProvider
import f4.Executors
import f4.ReadTask
import h2.EventListener
import G9.Disposable
import I3.Listener
import y.ConfigLoader
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.internal.ObjectConstructor
import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.util.Base64
import android.util.Log
import android.webkit.MimeTypeMap
import java.io.BufferedWriter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectOutputStream
import java.io.OutputStreamWriter
import java.lang.reflect.InvocationTargetException
import java.nio.charset.StandardCharsets
import java.util.Calendar
import java.util.TreeSet
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Pattern
import org.json.JSONException
import org.json.JSONObject

/**
 * Returns the stored base URL, or an empty string when it is missing, since the lookup defaults to
 * empty and orEmpty covers a null result.
 */
fun getBaseUrl(context: Context): String {
    val domainBase = context.getSharedPreferences(
        "FlutterSharedPreferences",
        Context.MODE_PRIVATE
    ).getString("flutter.8x_base_url", "")
    // Prints the value to standard output on every call.
    System.out.println(" domainBase $domainBase")

    return domainBase.orEmpty()
}

/**
 * Builds a one-line summary from three stored values; every lookup defaults to an empty string, so
 * a missing key leaves an empty field. Example: version 1.2, URL x and id 7 give "OS: Android,
 * version: 1.2, URL: x UID: 7, Platform: Native", with no comma before UID.
 */
fun buildDiagnostics(context: Context): String {
    val appVersion = context.getSharedPreferences(
        "FlutterSharedPreferences",
        Context.MODE_PRIVATE
    ).getString("flutter.8x_app_version", "")
    val baseUrl = getBaseUrl(context)
    val userid = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        .getString("flutter.8x_user_id", "")
    System.out.println(" user id $userid")
    val platform = "Native"
    return "OS: Android, version: $appVersion, URL: $baseUrl UID: $userid, Platform: $platform"
}

/**
 * Reads the stored user token and returns an empty string rather than null when it is missing.
 */
fun getUserToken(context: Context): String {
    val userToken = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).getString(
        "flutter.8x_user_token",
        ""
    )
    return userToken.orEmpty()
}

/**
 * Returns false only when the final path segment ends with .class, ignoring case; every other
 * name, including an empty one, counts as a source file.
 */
fun isSourceFile(filePath: FilePath): Boolean {
    // Take the last path segment; a bare volume letter counts as an empty name.
    var name = filePath.bytes
    var index = PathString.lastIndexOf(name, PathSeparators.slash)
    // A backslash is tried only when no forward slash exists, so a path mixing both separators
    // splits at its last forward slash.
    if (index == -1) {
        index = PathString.lastIndexOf(name, PathSeparators.backslash)
    }
    if (index != -1) {
        name = PathString.substring(name, index + 1, 0, 2)
    } else if (filePath.volumeLetter() != null && name.size() == 2) {
        name = PathString.empty
    }
    return !name.utf8().endsWith(".class", true)
}

/**
 * Runs ReadTask(0) on the shared executor and blocks until it finishes, then appends the returned
 * text to a per-day file under the app's external files directory; nothing is written when the
 * text is empty.
 */
fun writeSyncCallLog(context: Context) {
    var nativeLog: String? = ""
    try {
        // Any failure of the task leaves nativeLog as the empty string it started as.
        nativeLog = Executors.executor.submit(ReadTask(0)).get()
    } catch (e: Exception) { }
    if (nativeLog!!.isNotEmpty()) {
        val calendar = Calendar.getInstance()
        // Calendar months are zero-based, hence the +1; month and day are not zero-padded, so
        // month 3 and day 5 give -3-5 rather than -03-05.
        val month = calendar[Calendar.MONTH] + 1
        val date = calendar[Calendar.YEAR].toString() + "-" + month + "-" + calendar[Calendar.DATE]

        val root = File(context.getExternalFilesDir(null), "AcmeApp-Logs")
        if (!root.exists()) {
            // mkdirs also creates missing parents; its result is not checked, so a failure shows
            // up as the IOException below.
            root.mkdirs()
        }
        val logFile = File(root, "Sync Calls log $date.txt")
        try {
            // Append mode keeps earlier entries from the same day, and use closes the writer even
            // when write throws.
            BufferedWriter(OutputStreamWriter(FileOutputStream(logFile, true), StandardCharsets.UTF_8)).use { writer ->
                writer.write(nativeLog)
            }
        } catch (e: IOException) {
            Log.e("ExternalStorage", "Error writing $logFile", e)
        }
    }
}

/**
 * Prefixes the text with a local timestamp and " => ", then queues the line on the shared executor
 * without waiting for it; any exception while building or submitting is swallowed.
 */
fun appendCallLog(text: String) {
    Log.e("appendCallLogText", text)
    try {
        val calendar = Calendar.getInstance()
        val month = calendar[Calendar.MONTH] + 1
        // Fields are not zero-padded, so the time 9:05:03 is written as 9:5:3.
        val date =
            (calendar[Calendar.YEAR].toString() + "/" + month + "/" + calendar[Calendar.DATE] + " " + calendar[Calendar.HOUR_OF_DAY]
                    + ":" + calendar[Calendar.MINUTE] + ":" + calendar[Calendar.SECOND] + " => ")
        val currentTime = "$date$text\n"

        val logTask: Runnable = LogWriteTask(currentTime, 27)
        Executors.executor.execute(logTask)
    } catch (e: Exception) {
    }
}

/**
 * Escapes backslashes before quotes, because escaping quotes first would double the backslashes
 * just added; then wraps the result in quotes. Example: a"b\ becomes "a\"b\\" with the outer
 * quotes.
 */
fun quote(string: String): String {
    return "\"" + string.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
}

/**
 * One object serves many callback roles. Its only state is mode, set once by a constructor, and
 * construct is the only shown method that reads it. The no-argument constructor sets mode 0 and
 * throws InstallException unless a keystore provider class is found by name and its static install
 * method runs. The AppComponent constructor sets mode 1.
 */
class NativeBridge : ViewFactory, Disposable, ImageEncoder, Listener, MethodChannelHandler, SettingsProvider, ImageDecoder, ResourceEncoder, Lifecycle, FontProvider, EventListener, Callback, ObjectConstructor<Any>, TypefaceProvider, SuccessContinuation<Any?, Any?> {
    val mode: Int

    @Throws(InstallException::class)
    constructor() {
        mode = 0
        // Registers the Huawei keystore provider through reflection.
        try {
            val installMethod =
                Class.forName("com.huawei.security.keystore.HwUniversalKeyStoreProvider")
                    .getMethod("install")
            installMethod.setAccessible(true)
            installMethod.invoke(null)
        } catch (e: ClassNotFoundException) {
            throw InstallException("install HwKeyStore fail:" + e.message)
        } catch (e: NoSuchMethodException) {
            throw InstallException("install HwKeyStore fail:" + e.message)
        } catch (e: InvocationTargetException) {
            throw InstallException("install HwKeyStore fail:" + e.message)
        } catch (e: IllegalAccessException) {
            throw InstallException("install HwKeyStore fail:" + e.message)
        }
    }

    constructor(mode: Int) {
        this.mode = mode
    }

    constructor(appComponent: AppComponent) {
        mode = 1
        // The EventBridge and ConfigLoader instances are not kept; any effect comes from their
        // constructors.
        EventBridge(this)
        ConfigLoader()
    }

    override fun onTrimMemory(level: Int) {}
    override fun onResourceReady(resource: ImageSource, immediate: LoadCallback) {}
    /**
     * Returns null for every resource.
     */
    override fun getCacheFile(resource: ImageSource): File? {
        return null
    }

    /**
     * Returns 1 whatever the options are.
     */
    override fun getEncoderFlags(options: ResourceKey): Int {
        return 1
    }

    /**
     * Writes the GIF's original encoded bytes, taken from the drawable's decoder buffer, straight
     * to the file without re-encoding frames. The casts throw unless data is a ResourceHolder
     * holding a GifDrawable; only an IOException turns into a false result.
     */
    override fun encodeGif(data: Any?, file: File, options: ResourceKey): Boolean {
        val drawable = (data as ResourceHolder<*>).get() as GifDrawable
        return try {
            val rawData = drawable.state.loader.decoder.buffer
            // A read-only view is passed so the writer cannot change the decoder's buffer, and the
            // view has its own position.
            GifWriter.writeToFile(rawData.asReadOnlyBuffer(), file)
            true
        } catch (e: IOException) {
            // Logs only when the GifEncoder tag is enabled at WARN level.
            if (Log.isLoggable(TAG, Log.WARN)) {
                Log.w(TAG, "Failed to encode GIF drawable data", e)
            }
            false
        }
    }

    /**
     * Both resolver methods pass their arguments unchanged to ChannelResolver.
     */
    override fun resolveIdentifier(context: Context, name: String, usePackageResolution: Boolean): Int {
        return ChannelResolver.lookupIdentifier(context, name, usePackageResolution)
    }

    override fun resolveResourceId(context: Context, name: String): Int {
        return ChannelResolver.lookupResourceId(context, name)
    }

    override fun setRetrieverSource(retriever: MediaMetadataRetriever, file: Any?) {
        // Needs a ParcelFileDescriptor; any other type throws ClassCastException before the
        // retriever is touched.
        retriever.setDataSource((file as ParcelFileDescriptor).fileDescriptor)
    }

    /**
     * Casts each factory argument to the type PlatformViewImpl needs, so a wrong argument type
     * throws ClassCastException here.
     */
    override fun create(args: ViewFactoryArgs): PlatformView {
        val enabled = args.enabled
        val name = args.name as String
        val context = args.context as Context
        val callback = args.callback as FactoryCallback
        return PlatformViewImpl(context, name, callback, enabled)
    }

    /**
     * The four log methods forward to android.util.Log at the matching priority, with tag and
     * message unchanged.
     */
    override fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    override fun info(tag: String, message: String) {
        Log.i(tag, message)
    }

    override fun warn(tag: String, message: String) {
        Log.w(tag, message)
    }

    override fun error(tag: String, message: String) {
        Log.e(tag, message)
    }

    /**
     * Answers every method call with a null success, whatever the method name or arguments; result
     * must be a Reply or the cast throws.
     */
    override fun onMethodCall(call: MethodCall, result: MethodResult) {
        (result as Reply).success(null)
    }

    /**
     * Java-serializes the whole list and returns it as Base64 text. Every element must be
     * Serializable, or writeObject throws and the IOException is rethrown unchecked.
     * Base64.DEFAULT wraps the output with line breaks.
     */
    fun serializeToBase64(list: List<*>): String {
        try {
            val byteArrayOutputStream = ByteArrayOutputStream()
            val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
            objectOutputStream.writeObject(list)
            // Flushing is needed before reading the bytes, since ObjectOutputStream buffers data
            // that would otherwise be missing from the array.
            objectOutputStream.flush()
            val bytes = byteArrayOutputStream.toByteArray()
            return Base64.encodeToString(bytes, Base64.DEFAULT)
        } catch (e: IOException) {
            throw RuntimeException(e)
        }
    }

    override fun onDestroy() {}
    /**
     * onIdle, onIdleTimeout and onIdleChanged all log the same fixed message and do nothing else.
     */
    override fun onIdle() {
        Logs.info(
            "IdleModel",
            "current model is idle,do nothing"
        )
    }

    override fun onIdleTimeout(idleTimeMillis: Long) {
        Logs.info(
            "IdleModel",
            "current model is idle,do nothing"
        )
    }

    override fun onIdleChanged() {
        Logs.info(
            "IdleModel",
            "current model is idle,do nothing"
        )
    }

    // Mode 25 builds a sorted set, every other mode a concurrent map.
    override fun construct(): Any {
        return when (mode) {
            // Each call returns a new empty collection; a TreeSet without a comparator needs
            // mutually comparable elements, or adding throws ClassCastException.
            25 -> TreeSet<Any>()
            else -> ConcurrentHashMap<Any, Any>()
        }
    }

    /**
     * Uses the platform default family for the given weight and style.
     */
    override fun createTypeface(weight: FontWeight, style: Int): Typeface? {
        return loadTypeface(null, weight, style)
    }

    /**
     * Maps the weight's hundreds digit to a sans-serif family: 550 gives 5 and sans-serif-medium,
     * and 1000 gives 10 and sans-serif-black. Quotients above 10 use plain sans-serif.
     */
    override fun resolveTypeface(
        fontFamily: FontFamilyRequest,
        weight: FontWeight,
        style: Int
    ): Typeface? {
        val name: String
        when (weight.value / 100) {
            0, 1 -> name = "sans-serif-thin"
            2, 3 -> name = "sans-serif-light"
            4 -> name = "sans-serif"
            5 -> name = "sans-serif-medium"
            6, 7 -> name = "sans-serif"
            8, 9, 10 -> name = "sans-serif-black"
            else -> name = "sans-serif"
        }
        var typeface: Typeface? = null
        if (name.isNotEmpty()) {
            val loaded = loadTypeface(name, weight, style)
            val expected = Typeface.create(
                Typeface.DEFAULT,
                FontStyles.typefaceStyle(weight, style)
            )
            val defaultLoaded = loadTypeface(null, weight, style)
            // The named typeface is kept only when it differs both from the styled default built
            // above and from loadTypeface's default for this weight and style; otherwise the plain
            // sans-serif family is loaded below.
            if (loaded != expected && loaded != defaultLoaded) {
                typeface = loaded
            }
        }
        return typeface ?: loadTypeface("sans-serif", weight, style)
    }

    /**
     * Allocates a new bitmap on every call and pools nothing, like createBitmap below.
     */
    override fun get(
        width: Int,
        height: Int,
        config: Bitmap.Config
    ): Bitmap {
        return Bitmap.createBitmap(width, height, config)
    }

    /**
     * recycle frees the pixel memory at once, so the bitmap must not be drawn or read afterwards.
     */
    override fun recycleBitmap(bitmap: Bitmap) {
        bitmap.recycle()
    }

    override fun createBitmap(width: Int, height: Int, config: Bitmap.Config): Bitmap {
        return Bitmap.createBitmap(width, height, config)
    }

    /**
     * Ignores the previous task's result and returns an already completed task holding true.
     */
    override fun then(task: Any?): Task<Any?> {
        return Tasks.forResult<Any?>(true)
    }

    @Throws(JSONException::class)
    override fun parseSettings(
        source: SettingsSource,
        settingsJson: JSONObject
    ): SettingsModel {
        // Missing numeric keys fall back to defaults: version 0, a 3600 s cache, 10 uploads per
        // minute, a backoff base of 1.2 and a 60 s step.
        val settingsVersion = settingsJson.optInt("settings_version", 0)
        val cacheDuration = settingsJson.optInt("cache_duration", 3600)
        val onDemandUploadRatePerMinute =
            settingsJson.optDouble("on_demand_upload_rate_per_minute", 10.0)
        val onDemandBackoffBase = settingsJson.optDouble("on_demand_backoff_base", 1.2)
        val onDemandBackoffStepSeconds =
            settingsJson.optInt("on_demand_backoff_step_duration_seconds", 60)
        val sessionLimits: SessionLimits
        if (settingsJson.has("session")) {
            val session = settingsJson.getJSONObject("session")
            // Only max_custom_exception_events is read from the session object, with a default of
            // 8; the other two SessionLimits arguments are fixed.
            sessionLimits = SessionLimits(session.optInt("max_custom_exception_events", 8), 1, 0.toByte())
        } else {
            sessionLimits = SessionLimits(JSONObject().optInt("max_custom_exception_events", 8), 1, 0.toByte())
        }
        // The features object is required; getJSONObject throws JSONException when it is absent,
        // and that propagates to the caller.
        val featuresJson = settingsJson.getJSONObject("features")
        val collectReports = featuresJson.optBoolean("collect_reports", true)
        val collectAnrs = featuresJson.optBoolean("collect_anrs", false)
        val collectBuildIds = featuresJson.optBoolean("collect_build_ids", false)
        val features = FeatureFlags(collectReports, collectAnrs, collectBuildIds)
        // An explicit expires_at is used as given; otherwise expiry is now plus the cache duration
        // in milliseconds, so the default 3600 means one hour ahead.
        val expiresAt = if (settingsJson.has("expires_at")) {
            settingsJson.optLong("expires_at")
        } else {
            // Multiplying by 1000L widens to Long before the product, so a large duration does not
            // overflow Int.
            cacheDuration * 1000L + System.currentTimeMillis()
        }
        return SettingsModel(
            expiresAt,
            sessionLimits,
            features,
            onDemandUploadRatePerMinute,
            onDemandBackoffBase,
            onDemandBackoffStepSeconds
        )
    }

    /**
     * Decodes pairs of hex digits, in either case, into bytes with the high nibble first: "0aFF"
     * gives 0x0A then 0xFF. An empty string gives an empty array.
     */
    @Throws(HexException::class)
    override fun hexToBytes(str: String): ByteArray {
        val charArray = str.toCharArray()
        val length = charArray.size
        // Rejecting an odd length up front also keeps i + 1 in range inside the loop.
        if ((length and 1) != 0) throw HexException("Odd number of characters.")
        val byteArray = ByteArray(length shr 1)
        var i = 0
        var j = 0
        while (i < length) {
            val highDigit = Character.digit(charArray[i], 16)
            if (highDigit == -1) {
                throw HexException(
                    "Illegal hexadecimal character at index $i"
                )
            }
            val highBits = highDigit shl 4
            val lowIndex = i + 1
            val lowDigit = Character.digit(charArray[lowIndex], 16)
            if (lowDigit == -1) {
                throw HexException(
                    "Illegal hexadecimal character at index $lowIndex"
                )
            }
            i = lowIndex + 1
            // OR joins the nibbles without overlap, since highBits holds bits 4-7 and lowDigit
            // bits 0-3; toByte makes values above 127 negative, so FF becomes -1.
            byteArray[j] = (lowDigit or highBits).toByte()
            j++
        }
        return byteArray
    }

    companion object {
        private val TAG = "GifEncoder"

        /**
         * Volatile makes a write on one thread visible to reads on other threads.
         */
        @Volatile
        @JvmField
        var instance: NativeBridge? = null

        /**
         * Returns Typeface.DEFAULT for the unstyled, normal-weight case with no family name.
         * Otherwise it gets the style from FontStyles and applies it to the default family or to
         * the named one; an empty name counts as null.
         */
        @JvmStatic
        fun loadTypeface(fileFontName: String?, weight: FontWeight, style: Int): Typeface? {
            if (style == 0 && weight == FontWeight.normal && (fileFontName == null || fileFontName.isEmpty())) {
                return Typeface.DEFAULT
            }
            val fontStyle = FontStyles.typefaceStyle(weight, style)
            return if (fileFontName == null || fileFontName.isEmpty()) {
                Typeface.defaultFromStyle(fontStyle)
            } else Typeface.create(fileFontName, fontStyle)
        }

        @JvmStatic
        fun getFileExtension(context: Context?, uri: Uri): String? {
            var extension: String?
            try {
                if (uri.scheme!! == ContentResolver.SCHEME_CONTENT) {
                    val mimeTypeMap = MimeTypeMap.getSingleton()
                    extension = mimeTypeMap.getExtensionFromMimeType(
                        context!!.contentResolver.getType(uri)
                    )
                } else {
                    extension = MimeTypeMap.getFileExtensionFromUrl(
                        Uri.fromFile(File(uri.path)).toString()
                    )
                }
            } catch (e: Exception) {
                return null
            }
            return if (extension == null || extension.isEmpty()) {
                null
            } else {
                "." + sanitizeFileName(extension)
            }
        }

        @JvmStatic
        fun copyUriToCache(context: Context, uri: Uri): String? {
            try {
                context.contentResolver.openInputStream(uri).use { inputStream ->
                    val randomDirectory = UUID.randomUUID().toString()
                    val tempCacheDirectory = File(context.cacheDir, randomDirectory)
                    tempCacheDirectory.mkdir()
                    // deleteOnExit removes the directory at VM exit only if it is empty by then.
                    tempCacheDirectory.deleteOnExit()
                    var fileName: String? = null
                    val projection = arrayOf(OpenableColumns.DISPLAY_NAME)
                    context.contentResolver.query(uri, projection, null, null, null)
                        .use { cursor ->
                            if (cursor != null && cursor.moveToFirst() && cursor.columnCount >= 1) {
                                fileName = sanitizeFileName(cursor.getString(0))
                            }
                        }
                    val fileExtension: String? = getFileExtension(context, uri)
                    if (fileName == null) {
                        Log.w("FileUtils", "Cannot get file name for $uri")
                        // Without a display name the file is called image_picker plus the derived
                        // extension, or .jpg when there is none.
                        fileName = "image_picker" + (fileExtension ?: ".jpg")
                    } else if (fileExtension != null) {
                        val index = fileName!!.lastIndexOf('.')
                        // Only the text after the last dot is dropped, so archive.tar.gz with a
                        // derived .zip becomes archive.tar.zip.
                        if (index >= 0) {
                            fileName = fileName!!.substring(0, index)
                        }
                        fileName += fileExtension
                    }


                    // The containment check runs before any bytes are written; its
                    // IllegalArgumentException is caught below, and the method returns null.
                    val file = ensureWithinDirectory(
                        File(tempCacheDirectory, fileName!!).path, tempCacheDirectory.canonicalPath
                    )
                    FileOutputStream(file).use { outputStream ->
                        inputStream!!.copyTo(outputStream)
                        outputStream.flush()
                        return file.path
                    }
                }
            } catch (ignored: IOException) {
            } catch (ignored: SecurityException) {
            } catch (ignored: IllegalArgumentException) {
            }
            return null
        }

        @JvmStatic
        @Throws(IOException::class)
        fun ensureWithinDirectory(path: String, expectedDirectoryPath: String): File {
            val outputFile = File(path)
            val realFilePath = outputFile.canonicalPath
            if (!realFilePath.startsWith(expectedDirectoryPath)) {
                throw IllegalArgumentException(
                    "Trying to open path outside of the expected directory. File: " + realFilePath + " was expected to be within directory: " + expectedDirectoryPath + "."
                )
            }
            return outputFile
        }

        @JvmStatic
        fun sanitizeFileName(fileName: String?): String? {
            if (fileName == null) {
                return null
            }
            val forbidden = arrayOf(
                "..",
                "/"
            )
            val splittedFileName = Pattern.compile("/").split(fileName)
            var sanitizedFileName = splittedFileName[splittedFileName.size - 1]
            for (s in forbidden) {
                sanitizedFileName = sanitizedFileName.replace(s, "_")
            }
            return sanitizedFileName
        }
    }
}

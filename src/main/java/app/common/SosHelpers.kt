@file:JvmName("SosHelpers")
/*
 * Collects top-level helpers for an Android app that hosts a Flutter engine and an SOS feature.
 * Manifest meta-data is read into an EngineConfig, with readEngineConfig handing each
 * domain-config element to the recursive parseDomainConfig to build a network-policy JSON string.
 * SOS settings and the last dispatch are stored as JSON in the "netsa_sos_prefs" preferences:
 * saveSosConfig writes the keys that parseSosConfig reads back, and sosConfigFromMap applies the
 * same defaults to an untyped map. isShapeGesture tests a touch path for an L shape using
 * maxDistanceToLine, while deepEquals, deepHash and the float helpers form matching equality and
 * hash rules for nested values. The rest are standalone helpers for launching screens and
 * services, JSON wrapping, window metrics, photo picker limits and image orientation.
 */
package app.common

import collection.IndexedArray
import containers.BinarySearch
import display.WindowSink
import engine.EngineConfig
import app.insets.Api29Insets
import app.insets.Api30Insets
import app.insets.Api31Insets
import app.insets.Api34Insets
import app.insets.Api35Insets
import app.insets.Api36Insets
import app.insets.LegacyInsets
import app.insets.WindowInsetsWrapper
import loader.FlutterMetaKeys
import mediatype.AnyMedia
import mediatype.ImageOnly
import mediatype.PickInput
import mediatype.VideoOnly
import metadata.ImageMetadata
import picker.PickRequest
import picker.PickerError
import app.overlay.ui.ActivityOptionsHelper
import app.overlay.ui.EmergencyContact
import app.overlay.ui.SosNativeConfig
import app.overlay.ui.SosPlatformHelper
import app.compat.InsetsReader
import com.example.netsa_mobile.SosLockPadActivity
import com.example.netsa_mobile.SosProtectionService
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant
import android.app.Activity
import android.app.ActivityOptions
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.res.XmlResourceParser
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.media.ExifInterface
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.BaseBundle
import android.os.Build
import android.os.Bundle
import android.os.ext.SdkExtensions
import android.provider.MediaStore
import android.util.Log
import android.view.WindowManager
import java.io.IOException
import java.lang.reflect.Method
import java.util.Collections
import java.util.ConcurrentModificationException
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.reflect.KClass
import org.json.JSONArray
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

// ── readEngineConfig ──────────────────────────────────────────────────────────

fun readEngineConfig(context: Context): EngineConfig {
    // A failed lookup of the app's own package is treated as fatal: it is rethrown unchecked
    // instead of producing a default config.
    val ai: ApplicationInfo = try {
        context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
    } catch (e: PackageManager.NameNotFoundException) {
        throw RuntimeException(e)
    }

    // The library-name and assets-dir values each read the qualified meta-data key and fall back to
    // the short key only when the first is absent. Both stay null when the manifest has no meta-data
    // bundle.
    val aotSharedLibraryName = ai.metaData?.let { it.getString(FlutterMetaKeys.qualifiedAotSharedLibraryName.key) ?: it.getString(FlutterMetaKeys.aotSharedLibraryName.key) }
    ai.metaData?.getString(FlutterMetaKeys.qualifiedVmSnapshotData.key)
    ai.metaData?.getString(FlutterMetaKeys.qualifiedIsolateSnapshotData.key)
    val flutterAssetsDir = ai.metaData?.let { it.getString(FlutterMetaKeys.qualifiedFlutterAssetsDir.key) ?: it.getString(FlutterMetaKeys.flutterAssetsDir.key) }

    var networkPolicyJson: String? = null
    // The meta-data holds an XML resource id. A value of 0, which is also used when there is no
    // bundle, skips policy parsing and leaves networkPolicyJson null.
    val networkPolicyResId = ai.metaData?.getInt("io.flutter.network-policy", 0) ?: 0
    if (networkPolicyResId > 0) {
        val domains = JSONArray()
        try {
            val xml = context.resources.getXml(networkPolicyResId)
            // The first next() moves past START_DOCUMENT, so the loop begins at the root element's
            // events.
            xml.next()
            var event = xml.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                // Only domain-config start tags reached by this loop start a parse.
                // parseDomainConfig consumes everything up to the matching end tag, so nested
                // configs are handled by its recursion rather than by this loop.
                if (event == XmlPullParser.START_TAG && xml.name == "domain-config") {
                    parseDomainConfig(xml, domains, false)
                }
                event = xml.next()
            }
            // The result is a JSON array of [domain, includeSubdomains, cleartextPermitted]
            // triples, such as one entry ["<domain text>", true, false]. If an IOException or
            // XmlPullParserException is caught, networkPolicyJson stays null and the partly filled
            // array is dropped.
            networkPolicyJson = domains.toString()
        } catch (e: IOException) {
            // Leave the network policy unset.
        } catch (e: XmlPullParserException) {
            // Leave the network policy unset.
        }
    }

    val nativeLibraryDir = ai.nativeLibraryDir
    // Plugin auto-registration defaults to on, both when the key is absent and when there is no
    // meta-data bundle.
    val autoRegister = ai.metaData?.getBoolean("io.flutter.automatically-register-plugins", true) ?: true

    return EngineConfig(aotSharedLibraryName, flutterAssetsDir, networkPolicyJson, nativeLibraryDir, autoRegister)
}

// ── SOS config persistence ────────────────────────────────────────────────────

fun loadSosConfig(context: Context): SosNativeConfig {
    // All SOS persistence goes through the private "netsa_sos_prefs" file via the application
    // context, so Activity and Service callers reach the same file.
    val prefs = context.applicationContext.getSharedPreferences("netsa_sos_prefs", Context.MODE_PRIVATE)
    // When no JSON is stored, the result is an all-defaults config. Malformed JSON leads to the
    // same result in the catch below, so callers never see an exception.
    val json = prefs.getString("config_json", null) ?: return SosNativeConfig()
    return try {
        parseSosConfig(JSONObject(json))
    } catch (e: Exception) {
        SosNativeConfig()
    }
}

/**
 * Returns the last stored dispatch as a flat map. It returns null when nothing is stored or the
 * JSON cannot be parsed.
 */
fun loadLastDispatch(context: Context): Map<String, Any?>? {
    val prefs = context.applicationContext.getSharedPreferences("netsa_sos_prefs", Context.MODE_PRIVATE)
    val json = prefs.getString("last_dispatch_json", null) ?: return null
    return try {
        val obj = JSONObject(json)
        buildMap<String, Any?> {
            val keys = obj.keys()
            while (keys.hasNext()) {
                val k = keys.next()
                // Values are copied as org.json produces them: nested objects and arrays stay
                // JSONObject/JSONArray, and JSON null stays JSONObject.NULL rather than Kotlin
                // null.
                put(k, obj.get(k))
            }
        }
    } catch (e: Exception) {
        null
    }
}

/**
 * Key names and defaults here must match saveSosConfig and sosConfigFromMap so that a round trip
 * keeps every field. A key that is missing or cannot be converted falls back to its own default.
 * powerPressCount is clamped to 3..7, so a stored 10 becomes 7 and a stored 1 becomes 3.
 */
fun parseSosConfig(obj: JSONObject) = SosNativeConfig(
    obj.optBoolean("lGestureEnabled", true),
    obj.optBoolean("lockScreenPadEnabled", false),
    obj.optBoolean("volumePatternEnabled", true),
    obj.optString("volumePattern", "Down ×3"),
    obj.optBoolean("powerPatternEnabled", true),
    obj.optInt("powerPressCount", 5).coerceIn(3, 7),
    obj.optBoolean("includeLocation", true),
    obj.optBoolean("protectionActive", false),
    obj.optString("customMessage", "SOS! I need urgent help. Please check my location:"),
)

/**
 * Builds the same config from an untyped map. Any key that is missing or has the wrong type takes
 * the same default as in parseSosConfig. powerPressCount accepts any Number and truncates it, so
 * 4.9 becomes 4, and 12L becomes 7 after clamping.
 */
fun sosConfigFromMap(map: Map<*, *>) = SosNativeConfig(
    (map["lGestureEnabled"] as? Boolean) ?: true,
    (map["lockScreenPadEnabled"] as? Boolean) ?: false,
    (map["volumePatternEnabled"] as? Boolean) ?: true,
    (map["volumePattern"] as? String) ?: "Down ×3",
    (map["powerPatternEnabled"] as? Boolean) ?: true,
    ((map["powerPressCount"] as? Number)?.toInt() ?: 5).coerceIn(3, 7),
    (map["includeLocation"] as? Boolean) ?: true,
    (map["protectionActive"] as? Boolean) ?: false,
    (map["customMessage"] as? String) ?: "SOS! I need urgent help. Please check my location:",
)

/**
 * Writes every field under the keys parseSosConfig reads. apply() updates the in-memory
 * preferences at once and writes to disk asynchronously, so a following loadSosConfig already sees
 * the new JSON.
 */
fun saveSosConfig(context: Context, config: SosNativeConfig) {
    context.applicationContext
        .getSharedPreferences("netsa_sos_prefs", Context.MODE_PRIVATE)
        .edit()
        .putString("config_json", JSONObject().apply {
            put("lGestureEnabled", config.lGestureEnabled)
            put("lockScreenPadEnabled", config.lockScreenPadEnabled)
            put("volumePatternEnabled", config.volumePatternEnabled)
            put("volumePattern", config.volumePattern)
            put("powerPatternEnabled", config.powerPatternEnabled)
            put("powerPressCount", config.powerPressCount)
            put("includeLocation", config.includeLocation)
            put("protectionActive", config.protectionActive)
            put("customMessage", config.customMessage)
        }.toString())
        .apply()
}

/**
 * Starts SosLockPadActivity from the application context. That requires NEW_TASK; SINGLE_TOP
 * reuses an instance already on top, and NO_ANIMATION suppresses the transition.
 */
fun launchSosLockPad(context: Context) {
    val appContext = context.applicationContext
    val intent = Intent(appContext, SosLockPadActivity::class.java).addFlags(
        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION,
    )
    // On Android 14 and later, the start goes through a PendingIntent sent with options from
    // ActivityOptionsHelper. If send throws, control falls through to a plain startActivity.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        // Request code 202 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot across calls and
        // refreshes its intent. FLAG_IMMUTABLE prevents the sent intent from being changed by a
        // fill-in at send time.
        val pendingIntent = PendingIntent.getActivity(
            appContext,
            202,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val options = ActivityOptionsHelper.allowBackgroundActivityStart(ActivityOptions.makeBasic())
        // runCatching turns any failure of send, such as a cancelled PendingIntent, into false.
        val sent = runCatching {
            pendingIntent.send(appContext, 0, null, null, null, null, options.toBundle())
            true
        }.getOrDefault(false)
        if (sent) {
            return
        }
    }
    appContext.startActivity(intent)
}

/**
 * Android 8.0 and later restrict plain startService for apps that are not in the foreground. From
 * O onwards the start is therefore delegated to SosPlatformHelper.launchForegroundService.
 */
fun startProtectionService(context: Context) {
    val intent = Intent(context.applicationContext, SosProtectionService::class.java)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        SosPlatformHelper.launchForegroundService(context.applicationContext, intent)
    } else {
        context.applicationContext.startService(intent)
    }
}

/**
 * Expects a JSON array of objects with phone_number and contact_name fields. Non-object items are
 * skipped, as are entries whose trimmed phone is empty. A missing name becomes "Trusted contact",
 * while a name that is present but blank becomes an empty string. For example, [{"phone_number":"
 * 123 "}] yields one contact ("Trusted contact", "123"). Any parse error returns an empty list and
 * discards the contacts already read.
 */
fun parseTrustedContacts(contactsJson: String): List<EmergencyContact> {
    if (contactsJson.isBlank()) return emptyList()
    return try {
        val contactsArray = JSONArray(contactsJson)
        buildList {
            for (i in 0 until contactsArray.length()) {
                val obj = contactsArray.optJSONObject(i) ?: continue
                val phone = obj.optString("phone_number", "").trim()
                if (phone.isNotEmpty()) {
                    add(EmergencyContact(obj.optString("contact_name", "Trusted contact").trim(), phone))
                }
            }
        }
    } catch (e: Exception) {
        emptyList()
    }
}

// ── isShapeGesture ────────────────────────────────────────────────────────────

/**
 * Returns true if [rawPoints] trace an "L": a long, mostly vertical stroke
 * downwards followed by a long, mostly horizontal stroke to the right.
 */
fun isShapeGesture(rawPoints: List<PointF>): Boolean {
    // Keep only points at least 8px from the previously kept one, plus the final point.
    val samples: List<PointF> = if (rawPoints.isEmpty()) {
        emptyList()
    } else {
        val kept = mutableListOf(rawPoints.first())
        for (i in 1 until rawPoints.size) {
            val previous = kept.last()
            val point = rawPoints[i]
            // The last raw point is kept even when it is closer than 8px, so the stroke's endpoint
            // is exact. Each point is compared with the last kept point, not its raw neighbour, so
            // many small moves from a slow drag still add up to kept samples.
            if (hypot(point.x - previous.x, point.y - previous.y) >= 8f || i == rawPoints.size - 1) {
                kept.add(point)
            }
        }
        kept
    }
    // A stroke with fewer than six spaced samples is rejected as too short.
    if (samples.size < 6) return false

    var minX = Float.POSITIVE_INFINITY
    var maxX = Float.NEGATIVE_INFINITY
    var minY = Float.POSITIVE_INFINITY
    var maxY = Float.NEGATIVE_INFINITY
    for (point in samples) {
        if (point.x < minX) minX = point.x
        if (point.x > maxX) maxX = point.x
        if (point.y < minY) minY = point.y
        if (point.y > maxY) maxY = point.y
    }
    val width = maxX - minX
    val height = maxY - minY
    // The bounding box must be at least 64px wide and 88px tall, so a straight vertical swipe
    // fails on width.
    if (width < 64f || height < 88f) return false

    val first = samples.first()
    val last = samples.last()

    // The corner is the inner point that is furthest down and furthest left of the end.
    var corner = -1
    var bestScore = Float.NEGATIVE_INFINITY
    for (i in 1 until samples.size - 1) {
        val point = samples[i]
        // The score grows as a point lies further below the start and further left of the end,
        // which peaks at the bend of an L. Example: with first (100,100) and last (300,310), a
        // point at (105,300) scores 195+200=395 and beats a point at (200,305), which scores
        // 100+205=305.
        val score = last.x - point.x + (point.y - first.y)
        if (score > bestScore) {
            corner = i
            bestScore = score
        }
    }
    // The corner may not be one of the first two or last two samples. This leaves at least two
    // samples before and after it, which means corner indexes 2..size-3.
    if (corner <= 1 || corner >= samples.size - 2) return false

    val cornerPoint = samples[corner]
    val first2Corner = PointF(cornerPoint.x - first.x, cornerPoint.y - first.y)
    val corner2Last = PointF(last.x - cornerPoint.x, last.y - cornerPoint.y)
    // The first leg must drop at least 72px and at least 55% of the box height, with sideways
    // drift of at most 55% of the drop. The second leg must run right at least 56px and at least
    // 55% of the width, with vertical drift of at most 55% of its run. In the example, the corner
    // (105,300) gives legs (5,200) and (195,10) in a 200x210 box, which pass every test.
    if (first2Corner.y < 72f ||
        first2Corner.y < height * 0.55f ||
        abs(first2Corner.x) > first2Corner.y * 0.55f ||
        corner2Last.x < 56f ||
        corner2Last.x < width * 0.55f ||
        abs(corner2Last.y) > 0.55f * corner2Last.x
    ) {
        return false
    }

    val firstLeg = hypot(first2Corner.x, first2Corner.y)
    val lastLeg = hypot(corner2Last.x, corner2Last.y)
    // This is the cosine of the angle between the legs; |cos| <= 0.65 admits bends between roughly
    // 49 and 131 degrees. The leg lengths cannot be zero here because of the checks above, so the
    // division is defined. The example gives (200*10+5*195)/(200.06*195.26) ≈ 0.076, close to a
    // right angle.
    val cosine = (first2Corner.y * corner2Last.y + first2Corner.x * corner2Last.x) / (firstLeg * lastLeg)
    if (firstLeg < 72f || lastLeg < 56f || abs(cosine) > 0.65f) return false

    var pathLength = 0f
    for (i in 1 until samples.size) {
        pathLength += hypot(samples[i].x - samples[i - 1].x, samples[i].y - samples[i - 1].y)
    }
    // Rejects wiggly strokes: the drawn path may be at most 45% longer than the two straight legs
    // combined.
    if (pathLength > (firstLeg + lastLeg) * 1.45f) return false

    // The corner belongs to both sublists. Each leg's samples must stay within max(32px, 35% of
    // the leg length) of its straight segment, for example 70px for a 200px first leg.
    val leftPath = maxDistanceToLine(samples.subList(0, corner + 1), first, cornerPoint)
    val rightPath = maxDistanceToLine(samples.subList(corner, samples.size), cornerPoint, last)
    return !(leftPath > maxOf(32f, firstLeg * 0.35f)) && !(rightPath > maxOf(32f, lastLeg * 0.35f))
}

/**
 * Only the flip orientations produce a new bitmap. Normal and the three rotation values return the
 * input unchanged; unknown values are logged and also return it. Each flip mirrors around the
 * bitmap centre, so the size is kept.
 */
fun applyExifOrientation(bitmap: Bitmap?, exif: Int): Bitmap? {
    if (bitmap == null) return null
    val width = bitmap.width
    val height = bitmap.height
    val matrix = Matrix()
    when (exif) {
        ExifInterface.ORIENTATION_NORMAL,
        ExifInterface.ORIENTATION_ROTATE_180,
        ExifInterface.ORIENTATION_ROTATE_90,
        ExifInterface.ORIENTATION_ROTATE_270 -> return bitmap
        ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(-1f, 1f, width / 2f, height / 2f)
        ExifInterface.ORIENTATION_TRANSVERSE -> matrix.setScale(-1f, 1f, width / 2f, height / 2f)
        ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.setScale(1f, -1f, width / 2f, height / 2f)
        ExifInterface.ORIENTATION_TRANSPOSE -> matrix.setScale(1f, -1f, width / 2f, height / 2f)
        else -> { Log.e("ImageUtils", "Unknown EXIF orientation: $exif"); return bitmap }
    }
    val transformed = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
    // When a new bitmap was made, the input is recycled, so callers must use only the returned
    // bitmap afterwards. The identity check is needed because createBitmap can return the source
    // itself, which must not then be recycled.
    if (transformed !== bitmap) bitmap.recycle()
    return transformed
}

/**
 * Delivers the picker error to the callback as a failed Result, invoking the callback
 * synchronously on the calling thread.
 */
fun completeWithError(callback: (Result<Any?>) -> Unit, error: PickerError) {
    callback(Result.failure(error))
}

@JvmName("wrapException")
fun createFailure(exception: Throwable): app.core.Failure {
    return app.core.Failure(exception)
}

/**
 * Pairs with createFailure: a value built there is rethrown through its exception field. Any other value,
 * including null, returns normally.
 */
fun throwIfFailure(o: Any?) {
    if (o is app.core.Failure) throw o.exception
}

/**
 * Returns whatever block returns. A false result is logged only when errorMessage is given. A
 * missing class or method is logged and yields false, while any other exception propagates to the
 * caller.
 */
fun guardReflectiveCall(errorMessage: String?, block: () -> Boolean): Boolean {
    try {
        val result = block()
        if (!result && errorMessage != null) {
            Log.e("ReflectionGuard", errorMessage)
        }
        return result
    } catch (e: ClassNotFoundException) {
        Log.e("ReflectionGuard", "ClassNotFound: ${errorMessage ?: ""}")
    } catch (e: NoSuchMethodException) {
        Log.e("ReflectionGuard", "NoSuchMethod: ${errorMessage ?: ""}")
    }
    return false
}

/**
 * Converts [value] into something `JSONObject.put` and `JSONArray.put` accept:
 * null becomes NULL, collections, arrays and maps are converted recursively,
 * primitives and strings pass through, other `java.*` types become their
 * string form and anything else becomes null.
 */
fun wrapJsonValue(value: Any?): Any? {
    // null and JSONObject.NULL both come out as JSONObject.NULL. JSON containers are returned as
    // they are, not copied.
    if (value == null) return JSONObject.NULL
    if (value is JSONArray || value is JSONObject) return value
    if (value == JSONObject.NULL) return value
    try {
        if (value is Collection<*>) {
            val array = JSONArray()
            for (item in value) {
                array.put(wrapJsonValue(item))
            }
            return array
        }
        if (value.javaClass.isArray) {
            val array = JSONArray()
            val length = java.lang.reflect.Array.getLength(value)
            for (i in 0 until length) {
                array.put(wrapJsonValue(java.lang.reflect.Array.get(value, i)))
            }
            return array
        }
        // A non-String key throws ClassCastException, which is caught below, so the whole map
        // becomes null. A failure inside a nested value turns only that value into null, because
        // each recursive call has its own catch; for example, listOf(1, mapOf(2 to 3)) gives an
        // array holding 1 and null.
        if (value is Map<*, *>) {
            val obj = JSONObject()
            for ((key, entryValue) in value) {
                obj.put(key as String, wrapJsonValue(entryValue))
            }
            return obj
        }
        if (value is Boolean || value is Byte || value is Char || value is Double ||
            value is Float || value is Int || value is Long || value is Short
        ) {
            return value
        }
        if (value is String) return value
        // Types from java.* packages, such as BigDecimal or Date, become their string form, while
        // types from other packages fall through to null. A class whose package lookup returns
        // null throws here; that exception is caught and the result is also null.
        if (value.javaClass.`package`.name.startsWith("java.")) {
            return value.toString()
        }
    } catch (e: Exception) {
        // Values that cannot be converted become null.
    }
    return null
}

/**
 * Renders length elements starting at offset in the form "[a, b]"; the caller must keep
 * offset+length within the array. An element that is the collection itself prints as "(this
 * Collection)", which prevents endless recursion on a collection that contains itself. For
 * example, [1, self] gives "[1, (this Collection)]", and length 0 gives "[]".
 */
fun formatCollection(array: Array<Any?>, offset: Int, length: Int, thisCollection: Collection<*>): String {
    // The initial capacity assumes about three characters per element plus the two brackets. It is
    // only a sizing hint; the builder grows as needed.
    val builder = StringBuilder(length * 3 + 2)
    builder.append("[")
    for (i in 0 until length) {
        if (i > 0) {
            builder.append(", ")
        }
        val element = array[offset + i]
        if (element === thisCollection) {
            builder.append("(this Collection)")
        } else {
            builder.append(element)
        }
    }
    return builder.append("]").toString()
}

/**
 * Adding a throwable as its own suppressed exception is skipped, because Throwable.addSuppressed
 * rejects self-suppression with IllegalArgumentException.
 */
fun addSuppressedCompat(e: Throwable, exception: Throwable) {
    if (e !== exception) {
        val sdkVersion: Int? = kotlin.internal.ReflectSdkVersion.sdkVersion
        // Below SDK 19, the call goes through the reflective ReflectThrowable.addSuppressed
        // instead, and nothing happens if that is null. When the SDK level is unknown (null),
        // addSuppressed is used directly.
        if (sdkVersion != null && sdkVersion < 19) {
            kotlin.internal.ReflectThrowable.addSuppressed?.invoke(e, exception)
        } else {
            e.addSuppressed(exception)
        }
    }
}

/**
 * Checks that the builder is still mutable and marks it read-only, then returns the builder only
 * when it holds elements. Otherwise the shared app.builders.ListBuilder.EMPTY instance is returned.
 */
fun finishList(builder: app.builders.ListBuilder<*>): app.builders.ListBuilder<*> {
    builder.checkIsMutable()
    builder.isReadOnly = true
    if (builder.length > 0) {
        return builder
    }
    return app.builders.ListBuilder.EMPTY
}

/**
 * Does nothing when unwrapping context finds no Activity. At runtime, updater must be a
 * FlutterEngine, or the cast below throws ClassCastException.
 */
fun updateWindowMetrics(context: Context, updater: WindowSink) {
    val activity = findActivity(context)
    if (activity != null) {
        val sdkInt = Build.VERSION.SDK_INT
        // On Android 11 and later, the maximum window bounds are used. Earlier versions use the
        // display's real size, which includes system decorations, as a rect anchored at 0,0.
        val bounds: Rect = if (sdkInt >= Build.VERSION_CODES.R) {
            activity.getSystemService(WindowManager::class.java)!!.maximumWindowMetrics.bounds
        } else {
            val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val defaultDisplay = windowManager.defaultDisplay
            val point = Point()
            defaultDisplay.getRealSize(point)
            Rect(0, 0, point.x, point.y)
        }
        // Built alongside the bounds; only the bounds feed the display metrics.
        val windowInsets: WindowInsetsWrapper = if (sdkInt >= Build.VERSION_CODES.R) {
            if (sdkInt < Build.VERSION_CODES.R) {
                throw Exception("Incompatible SDK version")
            }
            InsetsReader.instance.getWindowInsets2(activity)
        } else {
            when {
                sdkInt >= 36 -> Api36Insets()
                sdkInt >= Build.VERSION_CODES.VANILLA_ICE_CREAM -> Api35Insets()
                sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> Api34Insets()
                sdkInt >= Build.VERSION_CODES.S -> Api31Insets()
                sdkInt >= Build.VERSION_CODES.R -> Api30Insets()
                sdkInt >= Build.VERSION_CODES.Q -> Api29Insets()
                else -> LegacyInsets()
            }.build()
        }
        val left = bounds.left
        val top = bounds.top
        val right = bounds.right
        val bottom = bounds.bottom
        if (left > right) {
            throw IllegalArgumentException("Left must be less than or equal to right, left: $left, right: $right")
        }
        if (top > bottom) {
            throw IllegalArgumentException("top must be less than or equal to bottom, top: $top, bottom: $bottom")
        }
        // Width and height are in pixels and are passed with the density. For example, bounds
        // (0,0,1080,2400) at density 2.75 report 1080 x 2400 px. The two checks above ensure that
        // neither value is negative.
        val width = Rect(left, top, right, bottom).width().toFloat()
        val height = Rect(left, top, right, bottom).height().toFloat()
        val density = context.resources.displayMetrics.density
        (updater as FlutterEngine).flutterJNI.updateDisplayMetrics(0, width, height, density)
    }
}

/**
 * Bounds are checked before order. (-1,3,5) and (4,7,5) throw IndexOutOfBoundsException, (3,1,5)
 * throws IllegalArgumentException, and fromIndex == toIndex is allowed as an empty range.
 */
fun checkRangeIndexes(fromIndex: Int, toIndex: Int, size: Int) {
    if (fromIndex < 0 || toIndex > size) {
        throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
    }
    if (fromIndex > toIndex) {
        throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
    }
}

/**
 * Structural equality. Primitive arrays compare by content; Double and Float values and arrays use
 * doubleEquals/floatEquals, so NaN equals NaN and 0.0 equals -0.0. Object arrays and lists recurse
 * element by element in order, and maps match each key by deepEquals. Anything else, including
 * sets, falls back to ==. Mismatched kinds, such as an IntArray and an Array<Int>, or a List and
 * an Array, are unequal.
 */
fun deepEquals(a: Any?, b: Any?): Boolean {
    if (a === b) return true
    if (a == null || b == null) return false
    if (a is ByteArray && b is ByteArray) return a.contentEquals(b)
    if (a is IntArray && b is IntArray) return a.contentEquals(b)
    if (a is LongArray && b is LongArray) return a.contentEquals(b)
    if (a is DoubleArray && b is DoubleArray) {
        if (a.size != b.size) return false
        for (i in a.indices) {
            if (!doubleEquals(a[i], b[i])) return false
        }
        return true
    }
    if (a is FloatArray && b is FloatArray) {
        if (a.size != b.size) return false
        for (i in a.indices) {
            if (!floatEquals(a[i], b[i])) return false
        }
        return true
    }
    if (a is Array<*> && b is Array<*>) {
        if (a.size != b.size) return false
        for (i in a.indices) {
            if (!deepEquals(a[i], b[i])) return false
        }
        return true
    }
    if (a is List<*> && b is List<*>) {
        if (a.size != b.size) return false
        val iteratorA = a.iterator()
        val iteratorB = b.iterator()
        // The sizes already match, so both iterators run out together.
        while (iteratorA.hasNext() && iteratorB.hasNext()) {
            if (!deepEquals(iteratorA.next(), iteratorB.next())) return false
        }
        return true
    }
    if (a is Map<*, *> && b is Map<*, *>) {
        if (a.size != b.size) return false
        for (entry in a.entries) {
            // Keys are found by a linear scan with deepEquals. Map comparison therefore costs
            // O(n²), but keys such as arrays are matched by content, which b's own hash lookup
            // would not do.
            val other = b.entries.firstOrNull { deepEquals(entry.key, it.key) } ?: return false
            if (!deepEquals(entry.value, other.value)) return false
        }
        return true
    }
    if (a is Double && b is Double) return doubleEquals(a, b)
    if (a is Float && b is Float) return floatEquals(a, b)
    return a == b
}

/**
 * Uses the same comparison rules as deepEquals, recursing through itself and through the
 * doubleEqualsValues/floatEqualsValues helpers. deepHashValues is its matching hash.
 */
fun deepEqualsValues(a: Any?, b: Any?): Boolean {
    if (a === b) return true
    if (a == null || b == null) return false
    if (a is ByteArray && b is ByteArray) return a.contentEquals(b)
    if (a is IntArray && b is IntArray) return a.contentEquals(b)
    if (a is LongArray && b is LongArray) return a.contentEquals(b)
    if (a is DoubleArray && b is DoubleArray) {
        if (a.size != b.size) return false
        for (i in a.indices) {
            if (!doubleEqualsValues(a[i], b[i])) return false
        }
        return true
    }
    if (a is FloatArray && b is FloatArray) {
        if (a.size != b.size) return false
        for (i in a.indices) {
            if (!floatEqualsValues(a[i], b[i])) return false
        }
        return true
    }
    if (a is Array<*> && b is Array<*>) {
        if (a.size != b.size) return false
        for (i in a.indices) {
            if (!deepEqualsValues(a[i], b[i])) return false
        }
        return true
    }
    if (a is List<*> && b is List<*>) {
        if (a.size != b.size) return false
        val iteratorA = a.iterator()
        val iteratorB = b.iterator()
        while (iteratorA.hasNext() && iteratorB.hasNext()) {
            if (!deepEqualsValues(iteratorA.next(), iteratorB.next())) return false
        }
        return true
    }
    if (a is Map<*, *> && b is Map<*, *>) {
        if (a.size != b.size) return false
        for (entry in a.entries) {
            val other = b.entries.firstOrNull { deepEqualsValues(entry.key, it.key) } ?: return false
            if (!deepEqualsValues(entry.value, other.value)) return false
        }
        return true
    }
    if (a is Double && b is Double) return doubleEqualsValues(a, b)
    if (a is Float && b is Float) return floatEqualsValues(a, b)
    return a == b
}

/**
 * Produces a hash consistent with deepEquals. Arrays and lists combine elements as
 * result*31+element, starting from 1, as List.hashCode does. Maps sum their per-entry hashes, so
 * entry order does not matter.
 */
fun deepHash(value: Any?): Int {
    if (value == null) return 0
    if (value is ByteArray) return value.contentHashCode()
    if (value is IntArray) return value.contentHashCode()
    if (value is LongArray) return value.contentHashCode()
    if (value is DoubleArray) {
        var result = 1
        for (item in value) {
            // Treat -0.0 and 0.0 alike.
            val normalized = if (item == 0.0) 0.0 else item
            // toBits folds every NaN into one bit pattern, so NaN elements hash alike, which
            // agrees with doubleEquals.
            val bits = normalized.toBits()
            result = result * 31 + (bits xor (bits ushr 32)).toInt()
        }
        return result
    }
    if (value is FloatArray) {
        var result = 1
        for (item in value) {
            val normalized = if (item == 0.0f) 0.0f else item
            result = result * 31 + normalized.toBits()
        }
        return result
    }
    if (value is Array<*>) {
        var result = 1
        for (item in value) {
            result = result * 31 + deepHash(item)
        }
        return result
    }
    if (value is List<*>) {
        var result = 1
        for (item in value) {
            result = result * 31 + deepHash(item)
        }
        return result
    }
    if (value is Map<*, *>) {
        var result = 0
        for (entry in value.entries) {
            // Addition is order-independent, which agrees with deepEquals ignoring map iteration
            // order.
            result += deepHash(entry.value) xor (deepHash(entry.key) * 31)
        }
        return result
    }
    if (value is Double) {
        val bits = (if (value != 0.0) value else 0.0).toBits()
        return (bits xor (bits ushr 32)).toInt()
    }
    if (value is Float) {
        return (if (value != 0.0f) value else 0.0f).toBits()
    }
    return value.hashCode()
}

/**
 * Uses the same scheme as deepHash, built on deepHashValues recursion so that it pairs with
 * deepEqualsValues.
 */
fun deepHashValues(value: Any?): Int {
    if (value == null) return 0
    if (value is ByteArray) return value.contentHashCode()
    if (value is IntArray) return value.contentHashCode()
    if (value is LongArray) return value.contentHashCode()
    if (value is DoubleArray) {
        var result = 1
        for (item in value) {
            // Treat -0.0 and 0.0 alike.
            val normalized = if (item == 0.0) 0.0 else item
            val bits = normalized.toBits()
            result = result * 31 + (bits xor (bits ushr 32)).toInt()
        }
        return result
    }
    if (value is FloatArray) {
        var result = 1
        for (item in value) {
            val normalized = if (item == 0.0f) 0.0f else item
            result = result * 31 + normalized.toBits()
        }
        return result
    }
    if (value is Array<*>) {
        var result = 1
        for (item in value) {
            result = result * 31 + deepHashValues(item)
        }
        return result
    }
    if (value is List<*>) {
        var result = 1
        for (item in value) {
            result = result * 31 + deepHashValues(item)
        }
        return result
    }
    if (value is Map<*, *>) {
        var result = 0
        for (entry in value.entries) {
            result += deepHashValues(entry.value) xor (deepHashValues(entry.key) * 31)
        }
        return result
    }
    if (value is Double) {
        val bits = (if (value != 0.0) value else 0.0).toBits()
        return (bits xor (bits ushr 32)).toInt()
    }
    if (value is Float) {
        return (if (value != 0.0f) value else 0.0f).toBits()
    }
    return value.hashCode()
}

/**
 * Requires an exact class match, with no widening or boxing. Int::class maps to primitive int, so
 * a method returning Integer does not match Int::class, and a subclass return type does not match
 * its parent.
 */
fun returnTypeMatches(method: Method, type: KClass<*>): Boolean {
    return method.returnType == type.java
}

/**
 * Each side maps -0.0 to 0.0, and NaN is accepted when both sides are NaN. So (0.0, -0.0) and
 * (NaN, NaN) are equal, whereas plain == on doubles rejects NaN.
 */
fun doubleEquals(a: Double, b: Double): Boolean {
    return (if (a == 0.0) 0.0 else a) == (if (b != 0.0) b else 0.0) || a.isNaN() && b.isNaN()
}

/**
 * Gives the same result as doubleEquals for every input.
 */
fun doubleEqualsValues(a: Double, b: Double): Boolean {
    return (if (a == 0.0) 0.0 else a) == (if (b != 0.0) b else 0.0) || a.isNaN() && b.isNaN()
}

/**
 * Returns true on API 36 and later, or when z is true at any API level.
 */
fun isAtLeastApi36(z: Boolean): Boolean {
    return Build.VERSION.SDK_INT >= 36 || z
}

/**
 * Every key and value must be a String or null. Any other type throws ClassCastException and stops
 * the copy partway, leaving earlier entries in the bundle that is never returned.
 */
fun mapToBundle(map: Map<*, *>): Bundle {
    val bundle = Bundle()
    for (entry in map.entries) {
        bundle.putString(entry.key as String?, entry.value as String?)
    }
    return bundle
}

/**
 * Float counterpart of doubleEquals: both zeros are equal, and NaN equals NaN.
 */
fun floatEquals(a: Float, b: Float): Boolean {
    return (if (a == 0.0f) 0.0f else a) == (if (b != 0.0f) b else 0.0f) || a.isNaN() && b.isNaN()
}

fun floatEqualsValues(a: Float, b: Float): Boolean {
    return (if (a == 0.0f) 0.0f else a) == (if (b != 0.0f) b else 0.0f) || a.isNaN() && b.isNaN()
}

/**
 * An Activity is itself a ContextWrapper, so it must be tested before unwrapping. The chain is
 * followed through baseContext until an Activity or a non-wrapper is reached; an Application
 * context therefore ends in null.
 */
fun findActivity(context: Context?): Activity? {
    if (context == null) return null
    if (context is Activity) return context
    if (context is ContextWrapper) return findActivity(context.baseContext)
    return null
}

/**
 * The picker's cap comes from MediaStore.getPickImagesMaxLimit on API 33 and later, or on API 30
 * and later when the R extension level is 2 or higher; otherwise there is no cap. A request limit
 * below the cap wins; otherwise the cap is used. With a cap of 100, a limit of 5 gives 5, a null
 * limit gives 100, and a limit of 200 gives 100.
 */
fun maxPickLimit(request: PickRequest): Int {
    val limit = request.limit
    val sdkInt = Build.VERSION.SDK_INT
    // The short-circuit order matters: SdkExtensions is queried only on API 30–32, so devices
    // below API 30 never call it.
    val maxLimit = if (sdkInt < 33 && (sdkInt < 30 || SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) < 2)) {
        Int.MAX_VALUE
    } else {
        MediaStore.getPickImagesMaxLimit()
    }
    if (limit != null && limit < maxLimit) {
        return Math.toIntExact(limit)
    }
    return maxLimit
}

/**
 * Looks for a system-provided activity that handles the photo picker action under the default
 * category. It returns null when there is none.
 */
fun resolvePhotoPicker(context: Context): ResolveInfo? {
    return context.packageManager.resolveActivity(
        Intent("androidx.activity.result.contract.action.PICK_IMAGES"),
        PackageManager.MATCH_DEFAULT_ONLY or PackageManager.MATCH_SYSTEM_ONLY,
    )
}

/**
 * AnyMedia maps to null, which leaves the type open. A PickInput subtype other than the three
 * listed throws NoWhenBranchMatchedException.
 */
fun mimeTypeFor(input: PickInput): String? = when (input) {
    is ImageOnly -> "image/*"
    is VideoOnly -> "video/*"
    is AnyMedia -> null
    else -> throw NoWhenBranchMatchedException()
}

/**
 * Looks up key in parallel arrays, where hashes is sorted and items[i] belongs to hashes[i].
 * Returns the slot index when the key is found. When the hash matches but no key does, it returns
 * the bitwise inverse of the slot after the last equal hash.
 */
fun indexOfKey(set: IndexedArray, key: Any?, hash: Int): Int {
    val size = set.count
    if (size == 0) return -1
    val index = try {
        BinarySearch.search(set.hashes, size, hash)
    } catch (e: IndexOutOfBoundsException) {
        throw ConcurrentModificationException()
    }
    // A negative index from the search is returned unchanged.
    if (index < 0 || key == set.items[index]) return index

    // Look for the key among the neighbours sharing the same hash.
    var end = index + 1
    while (end < size && set.hashes[end] == hash) {
        if (key == set.items[end]) return end
        end++
    }
    var i = index - 1
    while (i >= 0 && set.hashes[i] == hash) {
        if (key == set.items[i]) return i
        i--
    }
    // Example: for hashes [3,5,5,5,9], hash 5 is found at index 2 but the key is absent. The
    // forward scan stops with end 4, the backward scan checks index 1, and the result is 4.inv() =
    // -5, from which a caller recovers insertion point 4 as -(-5)-1.
    return end.inv()
}

/**
 * Measures distance to the segment, not the infinite line: the projection parameter t is clamped
 * to 0..1, so points past an end are measured to that endpoint. Example: segment (0,0)-(10,0) and
 * point (15,3) give t = 1.5, clamped to 1, and a distance of hypot(5,3) ≈ 5.83. A zero-length
 * segment returns 0 whatever the points.
 */
fun maxDistanceToLine(points: List<PointF>, start: PointF, end: PointF): Float {
    val dx = end.x - start.x
    val dy = end.y - start.y
    val len = dx * dx + dy * dy
    if (len == 0f) return 0f
    var maxDist = 0f
    for (p in points) {
        val t = ((p.x - start.x) * dx + (p.y - start.y) * dy) / len
        val clamped = t.coerceIn(0f, 1f)
        val cx = start.x + clamped * dx
        val cy = start.y + clamped * dy
        val d = hypot((p.x - cx).toDouble(), (p.y - cy).toDouble()).toFloat()
        if (d > maxDist) maxDist = d
    }
    return maxDist
}

/**
 * Sets slots to null from from (inclusive) to to (exclusive). Nothing happens when from >= to, and
 * indexes outside the array throw.
 */
fun clearRange(os: Array<Any?>, from: Int, to: Int) {
    for (i in from until to) {
        os[i] = null
    }
}

/**
 * Reads a boolean manifest meta-data flag. It is false when the flag is absent, when there is no
 * meta-data, or when the package lookup fails; a failed lookup is also logged.
 */
fun isContentSizingEnabled(context: Context): Boolean {
    val appContext = context.applicationContext
    var metaData: BaseBundle? = null
    try {
        val ai = appContext.packageManager.getApplicationInfo(
            appContext.packageName,
            PackageManager.GET_META_DATA,
        )
        metaData = ai.metaData
    } catch (e: PackageManager.NameNotFoundException) {
        Log.e("ContentSizingFlag", "Could not get metadata", e)
    }
    return metaData?.getBoolean("io.flutter.embedding.android.EnableContentSizing", false) ?: false
}

/**
 * Appends one [domain, includeSubdomains, cleartextPermitted] entry per domain tag and recurses
 * into nested domain-config tags. A nested tag inherits this level's cleartext setting unless it
 * sets its own. Returns at the first END_TAG seen at this level, which is this element's own
 * closing tag, because child elements consume their own end tags.
 */
fun parseDomainConfig(parser: XmlResourceParser, array: JSONArray, inheritedCleartextPermitted: Boolean) {
    val defaultCleartextTrafficPermitted = parser.getAttributeBooleanValue(
        null,
        "cleartextTrafficPermitted",
        inheritedCleartextPermitted,
    )
    while (true) {
        when (parser.next()) {
            XmlPullParser.START_TAG -> {
                when (parser.name) {
                    "domain" -> {
                        val includeSubdomains = parser.getAttributeBooleanValue(
                            null,
                            "includeSubdomains",
                            false,
                        )
                        // The domain name must be the tag's direct text, with the end tag
                        // immediately after it; anything else fails the check with
                        // IllegalStateException.
                        parser.next()
                        check(parser.eventType == XmlPullParser.TEXT) { "Expected text" }
                        val domain = parser.text.trim()
                        val domainConfig = JSONArray()
                        domainConfig.put(domain)
                        domainConfig.put(includeSubdomains)
                        domainConfig.put(defaultCleartextTrafficPermitted)
                        array.put(domainConfig)
                        parser.next()
                        check(parser.eventType == XmlPullParser.END_TAG) { "Expected end of domain tag" }
                    }
                    "domain-config" -> parseDomainConfig(
                        parser,
                        array,
                        defaultCleartextTrafficPermitted,
                    )
                    else -> {
                        // Skip any other element up to its end tag.
                        val tagName = parser.name
                        // Skipping starts at the element's START_TAG and advances until it reaches
                        // an END_TAG with the same name.
                        var eventType = parser.eventType
                        while (eventType != XmlPullParser.END_TAG || parser.name !== tagName) {
                            eventType = parser.next()
                        }
                    }
                }
            }
            XmlPullParser.END_TAG -> {
                return
            }
        }
    }
}

/**
 * Returns an immutable one-element list. null is allowed as the element, and any attempt to modify
 * the list throws UnsupportedOperationException.
 */
fun singletonListOf(o: Any?): List<Any?> = Collections.singletonList(o)

/**
 * Calls the static registerWith through reflection. If it cannot be found or run, the failure is
 * logged twice, first naming the engine and then with the exception, and is never rethrown.
 */
fun registerGeneratedPlugins(flutterEngine: FlutterEngine) {
    try {
        GeneratedPluginRegistrant::class.java
            .getDeclaredMethod("registerWith", FlutterEngine::class.java)
            .invoke(null, flutterEngine)
    } catch (e: Exception) {
        Log.e(
            "GeneratedPluginsRegister",
            "Tried to automatically register plugins with FlutterEngine ($flutterEngine) but could not find or invoke the GeneratedPluginRegistrant.",
        )
        Log.e("GeneratedPluginsRegister", "Received exception while registering", e)
    }
}

/**
 * Uses the first track whose MIME type starts with image/ and stops there; if there is none, d is
 * left unchanged. rotation stays 0 when that track has no rotation key. Example: srcWidth 4000,
 * srcHeight 3000 and rotation 90 give width 3000, height 4000 and rotation 90. Any exception is
 * logged and not rethrown.
 */
fun readHeifMetadata(d: ImageMetadata, extractor: MediaExtractor) {
    try {
        val trackCount: Int = extractor.trackCount
        var rotation = 0
        for (i in 0 until trackCount) {
            val trackFormat = extractor.getTrackFormat(i)
            val mime = trackFormat.getString(MediaFormat.KEY_MIME)
            if (mime != null && mime.startsWith("image/")) {
                if (trackFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                    rotation = trackFormat.getInteger(MediaFormat.KEY_ROTATION)
                }
                var tempWidth = d.srcWidth
                var tempHeight = d.srcHeight

                // Swap when rotated sideways
                if (rotation == 90 || rotation == 270) {
                    val temp = tempWidth
                    tempWidth = tempHeight
                    tempHeight = temp
                }

                d.width = tempWidth
                d.height = tempHeight
                d.rotation = rotation
                return
            }
        }
    } catch (exception: Exception) {
        Log.e("MediaMetadataReader", "Failed to decode HEIF image using MediaExtractor", exception)
    }
}

package app.ixrebex.overlay

import android.content.Context
import json.JsonObject
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

/**
 * Shared runtime data: fetches the manifest of data files, downloads the files that changed, checks
 * each one's size, SHA-256 and content (with the app's own validator for that file) and keeps it in
 * filesDir/runtime-data, where [readText] gives it to the readers before their built-in data.
 */
object RuntimeDataUpdater {
    private val client = OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build()

    /** The files the app reads, each with the validator that checks its content (throws when invalid). */
    private val validators: Map<String, (String) -> Unit> = mapOf(
        "poi_tags.json" to { text -> PoiTagsConfig.parseConfig(text) },
        "city_walk_areas.json" to { text -> CityDataValidator.validateCityData(text) },
        "airports.json" to { text -> AirportData.validateAirportData(text) },
    )

    /** Blocking. True when the kept data changed; throws when the manifest or a changed file cannot be fetched or is refused, keeping the data as it was. */
    @Synchronized
    fun refresh(context: Context): Boolean {
        val dir = File(context.filesDir, "runtime-data")
        if (!dir.isDirectory && !dir.mkdirs()) throw IOException("Unable to create $dir")
        val manifestUrl = System.getProperty("ixrebex.runtime.url", "https://data.skyhop.example/runtime/manifest.json").trim().toHttpUrl()
        val manifestText = String(fetch(manifestUrl), Charsets.UTF_8)
        val remote = parseManifest(manifestText, manifestUrl)
        val installedFile = File(dir, "manifest.json")
        val installed = if (installedFile.isFile) runCatching { parseManifest(installedFile.readText(), manifestUrl) }.getOrNull() else null
        if (installed != null && installed.filesMatch(remote)) return false

        val staged = ArrayList<Pair<File, File>>()
        try {
            for (file in remote.files) {
                // A file the app has no reader (and no validator) for is not kept.
                val validate = validators[file.name] ?: continue
                val kept = File(dir, file.name)
                if (kept.isFile && installed?.files?.any { it.name == file.name && it.sha256 == file.sha256 && it.size == file.size } == true) continue
                val bytes = fetch(file.url.toHttpUrl())
                if (bytes.size.toLong() != file.size) throw IOException("${file.name}: ${bytes.size} bytes, manifest says ${file.size}")
                if (sha256Hex(bytes) != file.sha256) throw IOException("${file.name}: SHA-256 does not match the manifest")
                validate(String(bytes, Charsets.UTF_8))
                staged += File(dir, file.name + ".part").apply { writeBytes(bytes) } to kept
            }
            staged += File(dir, "manifest.json.part").apply { writeText(manifestText) } to installedFile
        } catch (error: Exception) {
            staged.forEach { it.first.delete() }
            throw error
        }
        for ((part, target) in staged) {
            if (!part.renameTo(target)) throw IOException("Unable to keep ${target.name}")
        }
        // A file the manifest no longer lists is dropped, so its reader goes back to the built-in data.
        for (name in validators.keys) {
            if (remote.files.none { it.name == name }) File(dir, name).delete()
        }
        return true
    }

    /** The kept, verified copy of a runtime data file, or null when there is none (the reader then uses its built-in data). */
    @JvmStatic
    fun readText(context: Context, name: String): String? =
        File(File(context.filesDir, "runtime-data"), name).takeIf { name in validators && it.isFile }?.readText()

    private fun parseManifest(text: String, base: HttpUrl): RuntimeDataManifest {
        val json = JsonObject(text)
        val list = json.optJsonArray("files") ?: throw IOException("Runtime data manifest lists no files")
        val files = ArrayList<RuntimeDataFile>()
        for (index in 0 until list.values.size) {
            val entry = list.getJsonObject(index)
            val url = base.resolve(entry.getString("url")) ?: throw IOException("Invalid runtime data URL")
            files += RuntimeDataFile(entry.optLong("size", -1L), entry.getString("name"), url.toString(), entry.getString("sha256").lowercase())
        }
        return RuntimeDataManifest(json.optString("dataVersion", ""), json.optString("generatedAt", ""), files, json.optString("signature", ""))
    }

    private fun fetch(url: HttpUrl): ByteArray =
        client.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
            response.body?.bytes() ?: throw IOException("Empty answer for $url")
        }

    private fun sha256Hex(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
}

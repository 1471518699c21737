package app.ixrebex

import android.content.Context

/**
 * Reads the assets the app keeps hidden (data/city_walk_areas.json). This build ships neither such
 * an asset nor a decoder for one: reading it throws (the caller logs it), and city walks get their
 * data through IxrebexBridge.loadCityData from other callers.
 */
object AssetCrypto {
    fun readAssetText(context: Context, path: String): String =
        context.assets.open(path).use { it.readBytes().toString(Charsets.UTF_8) }
}

/*
 * Validates a JSON airport catalog and derives a luggage-tag variant of it. validateAirportData
 * parses the raw text and checks the header metadata, the exact restricted-country exclusion,
 * every airport's fields and their order, and finally that listed luggage-tag codes name catalog
 * airports. Any violation throws IllegalArgumentException. filterLuggageTagAirports runs that
 * validation first, then parses again and drops the listed codes while keeping airportCount equal
 * to the array size. readLuggageTagCodes is shared by both paths, and the regex and set fields
 * hold the accepted values.
 */
package app.ixrebex.overlay

import json.JsonArray
import json.JsonObject
import java.time.ZoneId
import java.util.LinkedHashSet

/**
 * 機場目錄資料的驗證，以及行李吊牌可用機場的篩選。
 */
object AirportData {
    /**
     * Anchored pattern: exactly three uppercase ASCII letters, so "abc" or "ABCD" fail.
     */
    val iataCodePattern = Regex("^[A-Z]{3}$")
    val countryCodePattern = Regex("^[A-Z]{2}$")
    /**
     * Used twice: the catalog's excludedCountryCodes must equal this set exactly, and no airport
     * may carry one of these country codes.
     */
    val restrictedCountryCodes = setOf("CN", "RU")
    val airportTypes = setOf("large_airport", "medium_airport", "small_airport")
    val continentCodes = setOf("AF", "AN", "AS", "EU", "NA", "OC", "SA")

    /**
     * 驗證後移除行李吊牌不支援的機場，並同步更新 airportCount。
     */
    fun filterLuggageTagAirports(raw: String): JsonObject {
        // Validation runs on the raw text before any filtering, so a malformed catalog throws here
        // and is never partly filtered.
        validateAirportData(raw)
        val source = JsonObject(raw)
        val unsupportedCodes = readLuggageTagCodes(source)
        // With no key or an empty code array, the parsed catalog is returned unchanged, including
        // any empty luggageTagUnsupportedCodes entry.
        if (unsupportedCodes.isEmpty()) return source
        val airports = JsonArray()
        val sourceAirports = source.getJsonArray("airports")
        for (index in 0 until sourceAirports.values.size) {
            val airport = sourceAirports.getJsonObject(index)
            if (airport.getString("code") !in unsupportedCodes) airports.put(airport)
        }
        // Filtering may not leave the picker empty: if every airport is listed as unsupported,
        // this throws instead of returning zero airports.
        require(airports.values.size > 0) { "機場吊牌選擇器沒有可用機場。" }
        source.put(airports, "airports")
        // airportCount is rewritten to match the filtered array, keeping the same count rule that
        // validateAirportData enforces.
        source.put(airports.values.size, "airportCount")
        source.remove("luggageTagUnsupportedCodes")
        return source
    }

    fun readLuggageTagCodes(source: JsonObject): Set<String> {
        // A missing key means no unsupported codes rather than an error.
        val codes = source.optJsonArray("luggageTagUnsupportedCodes") ?: return emptySet()
        require(codes.values.size <= 2_000) { "行李吊牌不支援代碼超過安全上限。" }
        return buildSet {
            for (index in 0 until codes.values.size) {
                val code = codes.getString(index)
                // add returns false for a repeat, so ["ABC","ABC"] fails on its second entry with
                // the same message as a malformed code.
                require(iataCodePattern.matches(code) && add(code)) {
                    "行李吊牌不支援代碼無效或重複：$code"
                }
            }
        }
    }

    /**
     * 驗證機場目錄。缺少 IATA、名稱、時區、座標或授權資訊時直接拒絕。
     */
    fun validateAirportData(raw: String) {
        // Parse failures of any kind are rethrown as IllegalArgumentException, so callers see one
        // exception type for every rejection below.
        val source = try {
            JsonObject(raw)
        } catch (e: Exception) {
            throw IllegalArgumentException("機場資料不是有效的 JSON。", e)
        }
        require(source.optInt(-1, "schemaVersion") == 1) { "不支援的機場資料 schemaVersion。" }
        require(source.optString("dataVersion", "").length in 1..96) { "機場資料缺少 dataVersion。" }
        require(source.optString("generatedAt", "").length in 1..64) { "機場資料缺少 generatedAt。" }
        val sourceInfo = source.optJsonObject("source") ?: throw IllegalArgumentException("機場資料缺少來源說明。")
        require(sourceInfo.optString("name", "").length in 1..80) { "機場資料缺少來源名稱。" }
        val sourceUrl = sourceInfo.optString("url", "")
        require(sourceUrl.startsWith("https://") && sourceUrl.length <= 500) { "機場資料來源網址無效。" }
        require(sourceInfo.optString("license", "").length in 1..120) { "機場資料缺少授權說明。" }
        val tzSource = source.optJsonObject("timeZoneSource") ?: throw IllegalArgumentException("機場資料缺少時區來源說明。")
        require(tzSource.optString("name", "").length in 1..80) { "機場資料缺少時區來源名稱。" }
        val tzUrl = tzSource.optString("url", "")
        require(tzUrl.startsWith("https://") && tzUrl.length <= 500) { "機場資料時區來源網址無效。" }
        require(tzSource.optString("license", "").length in 1..120) { "機場資料缺少時區授權說明。" }
        require(tzSource.optString("version", "").length in 1..64) { "機場資料缺少時區版本。" }
        val excluded = source.optJsonArray("excludedCountryCodes") ?: throw IllegalArgumentException("機場資料缺少排除國家。")
        val excludedSet = buildSet { for (index in 0 until excluded.values.size) add(excluded.getString(index)) }
        // This compares sets, so ["RU","CN","CN"] passes, while ["CN"] or ["CN","RU","US"] fails.
        require(excludedSet == restrictedCountryCodes) { "機場資料必須排除 CN 與 RU。" }

        val airports = source.optJsonArray("airports") ?: throw IllegalArgumentException("機場資料缺少 airports。")
        require(airports.values.size in 1..20_000) { "機場資料筆數超出安全範圍。" }
        // airportCount must equal the array size; a missing count gives -1 and fails.
        require(source.optInt(-1, "airportCount") == airports.values.size) { "機場資料筆數不一致。" }
        val seenCodes = LinkedHashSet<String>()
        var previousCode = ""
        for (index in 0 until airports.values.size) {
            val airport = airports.optJsonObject(index)
                ?: throw IllegalArgumentException("第 ${index + 1} 筆機場資料格式無效。")
            val code = airport.optString("code", "")
            // The duplicate check runs before the order check, so a repeated code is reported as
            // invalid or duplicate, not as out of order.
            require(iataCodePattern.matches(code) && seenCodes.add(code)) {
                "機場 IATA code 無效或重複：$code"
            }
            // previousCode starts as an empty string, so the first code always passes; together
            // with uniqueness this forces strictly ascending order, e.g. ABC then ABD is accepted
            // but ABD then ABC fails.
            require(code >= previousCode) { "機場資料必須依 IATA code 排序。" }
            previousCode = code
            require(airport.optString("name", "").trim().length in 1..180) {
                "$code 的機場名稱無效。"
            }
            // City may be blank after trimming; name and country need at least one character.
            require(airport.optString("city", "").trim().length <= 120) { "$code 的城市名稱過長。" }
            require(airport.optString("country", "").trim().length in 1..120) { "$code 的國家名稱無效。" }
            val countryCode = airport.optString("countryCode", "")
            require(countryCodePattern.matches(countryCode) && countryCode !in restrictedCountryCodes) {
                "$code 的國家代碼無效或不允許。"
            }
            val continent = airport.optString("continent", "")
            require(continent in continentCodes) { "$code 的洲別無效。" }
            val type = airport.optString("type", "")
            require(type in airportTypes) { "$code 的機場類型無效。" }
            // containsKey separates a missing key from a present one, and the is-check rejects
            // values such as "true" given as a string.
            require(airport.map.containsKey("scheduled") && airport.opt("scheduled") is Boolean) {
                "$code 的 scheduled 無效。"
            }
            val timeZone = airport.optString("timeZone", "").trim()
            // ZoneId.of throws for IDs it does not know, and runCatching turns that into a failed
            // requirement.
            require(timeZone.length in 1..64 && runCatching { ZoneId.of(timeZone) }.isSuccess) {
                "$code 的 IANA timeZone 無效。"
            }
            // NaN is the default for a missing value, so the NaN checks below reject absent
            // coordinates as well as non-finite ones.
            val lat = airport.optDouble("lat", Double.NaN)
            val lng = airport.optDouble("lng", Double.NaN)
            require(!lat.isInfinite() && !lat.isNaN() && !lng.isInfinite() && !lng.isNaN() &&
                lat in -90.0..90.0 && lng in -180.0..180.0
            ) { "$code 的座標無效。" }
            // Only the exact pair (0, 0) is rejected; a latitude of 0 with a nonzero longitude is
            // accepted.
            require(lat != 0.0 || lng != 0.0) { "$code 不得使用空座標。" }
        }

        val unsupportedLuggageTagCodes = readLuggageTagCodes(source)
        // Runs after the loop so seenCodes holds every catalog code; a luggage-tag code with no
        // matching airport fails the whole catalog.
        require(unsupportedLuggageTagCodes.all { it in seenCodes }) {
            "行李吊牌不支援代碼不在機場目錄中。"
        }
    }
}

/*
 * Resolves language codes into LanguageInfo records and converts between two- and three-letter
 * codes. A fixed table keyed by three-letter tags is tried first. Two-letter input is matched in
 * it by locale and three-letter input by key. Misses fall to parseTag, and code conversions fall
 * back to a map of the runtime's locales.
 */
package com.naver.prismplayer.utils

import java.util.Locale

/**
 * 언어 정보 해석기
 */
class LanguageInfo(val locale: Locale,
                   val displayName: String = locale.getDisplayName(locale).capitalize(locale),
                   val countryName: String? = null) {
    companion object {
        val thaiLocale: Locale = Locale("th", "TH")

        val hongKongLocale: Locale = Locale("zh", "HK")

        val singaporeLocale: Locale = Locale("zh", "SG")

        val spainLocale: Locale = Locale("es", "ES")

        val indonesiaLocale: Locale = Locale("in", "ID")

        val malaysiaLocale: Locale = Locale("ms", "MY")

        val vietnamLocale: Locale = Locale("vi", "VN")

        val portugalLocale: Locale = Locale("pt", "PT")

        val brazilLocale: Locale = Locale("pt", "BR")

        val turkeyLocale: Locale = Locale("tr", "TR")

        val russiaLocale: Locale = Locale("ru", "RU")

        /**
         * Entries that share a locale (zcn and zho, fre and fra) resolve back to the earlier key,
         * because reverse lookups take the first match in insertion order; likewise a bare "zh"
         * with no region resolves to twn.
         */
        private val languagesByIso3 by lazy {
            mapOf("eng" to LanguageInfo(Locale.US, "English"),
                    "tha" to LanguageInfo(thaiLocale, "ไทย"),
                    "twn" to LanguageInfo(Locale.TAIWAN, "中文", "繁體"),
                    "kor" to LanguageInfo(Locale.KOREA, "한국어"),
                    "zhk" to LanguageInfo(hongKongLocale, "中文", "香港"),
                    "zcn" to LanguageInfo(Locale.CHINA, "中文", "简体"),
                    "zho" to LanguageInfo(Locale.CHINA, "中文", "简体"),
                    "jpn" to LanguageInfo(Locale.JAPAN, "日本語"),
                    "spa" to LanguageInfo(spainLocale, "Español", "España"),
                    "ind" to LanguageInfo(indonesiaLocale, "Indonesia"),
                    "mys" to LanguageInfo(malaysiaLocale, "Malaysia"),
                    "vie" to LanguageInfo(vietnamLocale, "Tiếng Việt"),
                    "por" to LanguageInfo(portugalLocale, "Português"),
                    "bra" to LanguageInfo(brazilLocale, "Português", "Brasil"),
                    "tur" to LanguageInfo(turkeyLocale, "Türkçe"),
                    "ita" to LanguageInfo(Locale.ITALY, "Italiano"),
                    "deu" to LanguageInfo(Locale.GERMANY, "Deutsch"),
                    "rus" to LanguageInfo(russiaLocale, "Русский"),
                    "fre" to LanguageInfo(Locale.FRANCE, "Français"),
                    "fra" to LanguageInfo(Locale.FRANCE, "Français"))
        }

        /**
         * Built on first use from every locale the runtime reports.
         */
        private val iso3ToIso2Map by lazy {
            Locale.getAvailableLocales().mapNotNull { locale ->
                val iso3 = try {
                    locale.isO3Language
                } catch (t: Throwable) {
                    null
                }
                // Each ISO3 code is paired with the locale's ISO2 language; locales that throw on
                // isO3Language or yield no code are dropped, and later duplicate keys overwrite
                // earlier ones in toMap.
                iso3?.takeIf { it.isNotEmpty() }?.let { it to locale.language }
            }.toMap()
        }

        /**
         * 구식 언어 태그를 언어 코드로 연결한다.
         */
        private val legacyCodeAliases by lazy {
            // Only parseTag reads this, matching the whole tag case-sensitively; an alias whose
            // language is absent from the table, such as nb, falls through to building a Locale
            // from the tag.
            mapOf("ms-ind" to "in",
                    "no-nob" to "nb",
                    "no-nno" to "nn",
                    "ak-twi" to "tw",
                    "hbs-bos" to "bs",
                    "hbs-hrv" to "hr",
                    "hbs-srp" to "sr")
        }

        /**
         * Example: "ko" has no region, so the language-only match finds kor. ("en", "GB") matches
         * nothing, since en_GB differs from Locale.US and a region blocks language-only matching.
         * parseTag("en") then builds a new record, and the region is dropped.
         */
        @JvmStatic
        fun forLanguage(language: String?, region: String? = null): LanguageInfo? {
            if (language == null) return null
            return when (language.length) {
                2 -> findLocaleEntry(language, region)?.second
                3 -> findByTag(language)
                else -> null
            } ?: parseTag(language)
        }

        /**
         * Example: ("zh", "CN") gives zcn. Input that is not two letters long, or is found
         * nowhere, is returned unchanged.
         */
        @JvmStatic
        fun toIso3Language(iso2Language: String, region: String? = null): String {
            if (iso2Language.length != 2) return iso2Language
            val iso3 = findLocaleEntry(iso2Language, region)?.first
                    ?: iso3ToIso2Map.entries.firstOrNull { it.value == iso2Language }?.key
            return iso3 ?: iso2Language
        }

        /**
         * The table lookup ignores case, so "JPN" gives ja, but the runtime map needs an exact
         * key.
         */
        @JvmStatic
        fun toIso2Language(iso3Language: String): String {
            if (iso3Language.length != 3) return iso3Language
            val iso2 = findByTag(iso3Language)?.locale?.language ?: iso3ToIso2Map[iso3Language]
            return iso2 ?: iso3Language
        }

        /**
         * "kor" becomes ko, while "en-US" passes through unchanged.
         */
        @JvmStatic
        fun normalizeLanguage(language: String): String {
            return when (language.length) {
                3 -> toIso2Language(language)
                else -> language
            }
        }

        /**
         * A blank region builds a language-only locale but, not being null, disables the
         * language-only test, so ("ko", "") finds nothing while ("ko", null) finds kor.
         */
        private fun findLocaleEntry(language: String, region: String?): Pair<String, LanguageInfo>? {
            if (language.isBlank()) return null
            val locale = createLocale(language, region)
            return languagesByIso3.entries.firstOrNull {
                (it.value.locale == locale) || (region == null && it.value.locale.language == language)
            }?.let { Pair(it.key, it.value) }
        }

        private fun findByTag(tag: String): LanguageInfo? {
            if (tag.isBlank()) return null
            // Locale.US keeps the lowercasing independent of the default locale's case rules.
            return languagesByIso3[tag.lowercase(Locale.US)]
        }

        // "언어_지역" 또는 "언어-지역" 형태의 태그를 해석한다.
        private fun parseTag(tag: String): LanguageInfo? {
            // Splits at the first underscore or hyphen only when it lies past index 0; a leading
            // separator sends the text to the language-only branch.
            val split = tag.indexOfFirst { it == '_' || it == '-' }
            return try {
                when {
                    split > 0 -> {
                        val alias = legacyCodeAliases[tag]?.let { findLocaleEntry(it, null)?.second }
                        // The rest after the separator becomes the region, giving a new record
                        // rather than a table entry, so "pt_BR" is not mapped to bra.
                        alias ?: LanguageInfo(Locale(tag.substring(0, split), tag.substring(split + 1)))
                    }
                    else -> LanguageInfo(Locale(tag))
                }
            } catch (t: Throwable) {
                // Any throwable while building the record yields null instead of propagating.
                null
            }
        }

        /**
         * A null or blank region gives a language-only locale.
         */
        fun createLocale(language: String, region: String? = null): Locale = when {
            region.isNullOrBlank() -> Locale(language)
            else -> Locale(language, region)
        }
    }
}

/*
 * Supported languages, each with a display name, code and region. WordResolver indexes them by
 * getCode(), and SdkBuilder keys its maps by them.
 */
package app.language;

import java.text.Collator;

public enum Language {
    ENGLISH("English", "", ""),
    SWEDISH("Swedish", "", ""),
    RUSSIAN("Russian", "", ""),
    SPANISH("Spanish","",""),
    GERMAN("German", "", ""),
    PORTUGUESE("Portuguese", "", ""),
    FRENCH("French", "", ""),
    TURKISH("Turkish", "", ""),
    SWAHILI("Swahili", "", "");

    public String displayName;
    public String code;
    public String region;

    public Collator collator;

    public String getCode() {

        return code;
    }

    Language(String displayName, String code, String region) {
        this.displayName = displayName;
        this.code = code;
        this.region = region;
    }
}

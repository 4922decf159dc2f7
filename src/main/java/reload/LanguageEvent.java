/*
 * Immutable message holding a language code string and an int code; the class only stores and
 * returns the pair.
 */
package reload;

/**
 * Asks the screens to reload their content for a language, sent on the EventBus.
 */
public class LanguageEvent {
    private final String languageCode;
    private final int code;

    public LanguageEvent(String languageCode, int code) {
        this.languageCode = languageCode;
        this.code = code;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public int getCode() {
        return code;
    }
}

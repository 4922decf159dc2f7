/*
 * Identity pass-through: decode returns its argument, null included.
 */
package rx;

/**
 * Decodes stored texts. The texts are kept plain, so decoding returns them unchanged.
 */
public final class TextDecoder {

    public static String decode(String text) {
        return text;
    }
}

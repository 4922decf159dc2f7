/*
 * Stand-in for an SDK value known only by its obfuscated name (on.g_2): the section language tag
 * and the native language tag, built by its builder a_2.
 */
package on;

public final class g_2 {
    public final String sectionLanguage;
    public final String mainLanguage;

    g_2(String sectionLanguage, String mainLanguage) {
        this.sectionLanguage = sectionLanguage;
        this.mainLanguage = mainLanguage;
    }

    public static final class a_2 {
        private String sectionLanguage;
        private String mainLanguage;

        public a_2 b(String sectionLanguage) {
            this.sectionLanguage = sectionLanguage;
            return this;
        }

        public a_2 c(String mainLanguage) {
            this.mainLanguage = mainLanguage;
            return this;
        }

        public g_2 a() {
            return new g_2(sectionLanguage, mainLanguage);
        }
    }
}

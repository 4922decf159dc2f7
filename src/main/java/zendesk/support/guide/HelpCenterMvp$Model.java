package zendesk.support.guide;

import et.f_2;

import java.util.List;

public interface HelpCenterMvp$Model {
    void getSettings(f_2 settingsCallback);

    /**
     * Returns nothing, so any search result can reach the caller only through searchCallback.
     */
    void search(List<Long> categoryIds, List<Long> sectionIds, String query, String[] labelNames, f_2 searchCallback);
}

/*
 * Declares the help-center model calls: loading settings and a search filtered by categories,
 * sections, query and labels.
 */
package zendesk.support.guide;

import com.zendesk.service.ZendeskCallback;

import java.util.List;

public interface HelpCenterMvp {
    interface Model {
        /**
         * Like search, it returns nothing and delivers its result through the callback.
         */
        void getSettings(ZendeskCallback settingsCallback);

        /**
         * Returns nothing, so any search result can reach the caller only through searchCallback.
         */
        void search(List<Long> categoryIds, List<Long> sectionIds, String query, String[] labelNames, ZendeskCallback searchCallback);
    }
}

/*
 * Declares the help model's two article loads: one filtered by category and section id lists, one
 * for a single section.
 */
package zendesk.support.guide;

import com.zendesk.service.ZendeskCallback;

import java.util.List;

import zendesk.support.SectionItem;

public interface HelpMvp {
    interface Model {
        /**
         * Category and section filters are id lists, either of which may be given.
         */
        void getArticles(List<Long> categoryIds, List<Long> sectionIds, String[] labelNames, ZendeskCallback articlesCallback);

        /**
         * Takes one section item rather than id lists; label names are passed the same way.
         */
        void getArticlesForSection(SectionItem sectionItem, String[] labelNames, ZendeskCallback articlesCallback);
    }
}

package zendesk.support.guide;

import et.f_2;

import java.util.List;

import zendesk.support.SectionItem;

public interface HelpMvp$Model {
    void getArticles(List<Long> categoryIds, List<Long> sectionIds, String[] labelNames, f_2 articlesCallback);

    /**
     * Takes one section item rather than id lists; label names are passed the same way.
     */
    void getArticlesForSection(SectionItem sectionItem, String[] labelNames, f_2 articlesCallback);
}

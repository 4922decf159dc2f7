/*
 * Layout resource ids for the survey activity, the game activity and the top-bar variants. There
 * is one top bar per kind of game screen, such as sequence, record, test, puzzle, listening, words
 * and hands-free, plus topBarDefault.
 */
package res;

import com.norvotix.japanese.R;

public final class Layouts {
    public static final int activity_nps = R.layout.activity_nps;
    public static final int activityGame = R.layout.activity_game;
    public static final int topBarSequence = R.layout.top_bar_sequence;
    public static final int topBarRecord = R.layout.top_bar_record;
    public static final int topBarSimple = R.layout.top_bar_simple;
    public static final int topBarTest = R.layout.top_bar_test;
    public static final int topBarStars = R.layout.top_bar_stars;
    public static final int topBarLevel = R.layout.top_bar_level;
    public static final int topBarPuzzle = R.layout.top_bar_puzzle;
    public static final int topBarListening = R.layout.top_bar_listening;
    public static final int topBarWords = R.layout.top_bar_words;
    public static final int topBarHandsFree = R.layout.top_bar_hands_free;
    public static final int topBarDefault = R.layout.top_bar_default;
}

/*
 * Holds one immutable record: ids, a game type, right and wrong counts and one flag. It is
 * Serializable so it can be passed whole.
 */
package words;

import java.io.Serializable;

/**
 * Answer tally for one item of a grammar-rules level.
 */
public class UserWrongWord implements Serializable {
    private final int topicId, gameType, ruleId, wordId, subtopicId, wrongCount, rightCount;
    /**
     * The only public field and the only one without a getter.
     */
    public final boolean isTrue;

    public UserWrongWord(int topicId, int gameType, int ruleId, int wordId, int subtopicId, int wrongCount, int rightCount, boolean isTrue) {
        this.topicId = topicId;
        this.gameType = gameType;
        this.ruleId = ruleId;
        this.wordId = wordId;
        this.subtopicId = subtopicId;
        this.wrongCount = wrongCount;
        this.rightCount = rightCount;
        this.isTrue = isTrue;
    }

    public int getTopicId() {
        return topicId;
    }

    public int getGameType() {
        return gameType;
    }

    public int getRuleId() {
        return ruleId;
    }

    public int getWordId() {
        return wordId;
    }

    public int getSubtopicId() {
        return subtopicId;
    }

    public int getWrongCount() {
        return wrongCount;
    }

    public int getRightCount() {
        return rightCount;
    }
}

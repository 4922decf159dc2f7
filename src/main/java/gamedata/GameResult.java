/*
 * Immutable, Serializable record of one round: its ids, answer counts, progress and duration. It
 * is set once in the constructor and then only read through getters.
 */
package gamedata;

import java.io.Serializable;

/**
 * Result of one grammar-rules round, merged per rule by RulesActivity.
 */
public class GameResult implements Serializable {
    private final int topicId, gameType, ruleId, subtopicId, correctAnswers, wrongAnswers, correctCount, wrongCount, dashTopicId;
    private final float progress;
    private final long duration;

    /**
     * The argument order differs from the field order: progress comes after wrongAnswers and
     * before correctCount, and duration comes before dashTopicId. Positional calls must follow
     * this parameter list, not the field declarations.
     */
    public GameResult(int topicId, int gameType, int ruleId, int subtopicId, int correctAnswers, int wrongAnswers, float progress, int correctCount, int wrongCount, long duration, int dashTopicId) {
        this.topicId = topicId;
        this.gameType = gameType;
        this.ruleId = ruleId;
        this.subtopicId = subtopicId;
        this.correctAnswers = correctAnswers;
        this.wrongAnswers = wrongAnswers;
        this.progress = progress;
        this.correctCount = correctCount;
        this.wrongCount = wrongCount;
        this.duration = duration;
        this.dashTopicId = dashTopicId;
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

    public int getSubtopicId() {
        return subtopicId;
    }

    public int getCorrectAnswers() {
        return correctAnswers;
    }

    public int getWrongAnswers() {
        return wrongAnswers;
    }

    public float getProgress() {
        return progress;
    }

    public int getCorrectCount() {
        return correctCount;
    }

    public int getWrongCount() {
        return wrongCount;
    }

    public long getDuration() {
        return duration;
    }
}

/*
 * Immutable, serializable record of one game. It holds the subtopic, topic, type and game ids, the
 * flowers and bees earned, the percentage, the right and wrong answer counts and the duration.
 * Being Serializable lets it travel as an Intent or Bundle extra, alone or inside GameResultList.
 */
package results;

import java.io.Serializable;

/**
 * Result of one alphabet game, merged per game by AbcActivity.
 */
public class GameResult implements Serializable {
    private final int subtopicId, topicId, gameType, gameId, flowers, bees, trueAnswers, wrongAnswers;
    private final float percent;
    private final long duration;

    /**
     * percent is the seventh argument, between bees and trueAnswers, unlike its place among the
     * field declarations, so callers must pass the float there.
     */
    public GameResult(int subtopicId, int topicId, int gameType, int gameId, int flowers, int bees, float percent, int trueAnswers, int wrongAnswers, long duration) {
        this.subtopicId = subtopicId;
        this.topicId = topicId;
        this.gameType = gameType;
        this.gameId = gameId;
        this.flowers = flowers;
        this.bees = bees;
        this.percent = percent;
        this.trueAnswers = trueAnswers;
        this.wrongAnswers = wrongAnswers;
        this.duration = duration;
    }

    public int getSubtopicId() {
        return subtopicId;
    }

    public int getTopicId() {
        return topicId;
    }

    public int getGameType() {
        return gameType;
    }

    public int getGameId() {
        return gameId;
    }

    public int getFlowers() {
        return flowers;
    }

    public int getBees() {
        return bees;
    }

    public float getPercent() {
        return percent;
    }

    public int getTrueAnswers() {
        return trueAnswers;
    }

    public int getWrongAnswers() {
        return wrongAnswers;
    }

    public long getDuration() {
        return duration;
    }
}

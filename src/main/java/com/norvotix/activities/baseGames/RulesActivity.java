/*
 * Runs a learning session as an ordered list of GameLevel entries, showing each entry as a
 * fragment in one container while collecting per-level results, per-word right and wrong counts
 * and elapsed time. onCreate either restores the list, position and records from the saved Bundle
 * or starts fresh through loadInitialGame, which in mode 2 first opens a rule chooser. advanceGame
 * moves the shared game_fragment_position forward and schedules showGame through a Handler. At the
 * end it may append half of gameLevelsFalse and then a type-109 entry, before which
 * addSessionRewards can insert streak, goal and reward entries. Lifecycle callbacks pause and
 * resume the timers and the pending transition.
 */
package com.norvotix.activities.baseGames;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norvotix.utils.AppUtils;
import com.norvotix.utils.SettingsStore;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import words.UserWrongWord;
import words.UserWrongWordList;

import games.GameFragment108;
import games.GameFragment102;
import games.GameFragment105;
import games.GameFragment106;
import games.GameFragment107;
import games.GameFragment109;
import games.GameFragment121;

import levels.GameLevel;
import levels.LevelList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import dialogs.ExitDialog;

import rewards.AchievementFragment;
import rewards.BonusFragment;
import rewards.GoalFragment;
import rewards.MiniGameFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import gamedata.GameResult;
import gamedata.UserDataList;

import chooserule.ChooseRuleFragment;

import introgame.GameFragment101;

import achievements.AchievementHelper;

import events.MainEvent;

import practice.BackEvent;

import resources.Anim;
import resources.Drawables;
import resources.Ids;
import resources.Strings;

import stats.StudyTimeStore;

import games.BaseGameActivity;

import db.DatabaseHelper;

/**
 * Fields such as mode, gameType, topicId, subtopicId, languageId, frag, attemptCount,
 * hasExtraRound and showFirstRule are inherited from BaseGameActivity. Here gameType 10 marks the
 * rule chooser and 109 the final screen, and these values steer the back and exit paths.
 */
public class RulesActivity extends BaseGameActivity {
    /**
     * repeat_level is zeroed by showGameScreen and clearState and recomputed in advanceGame.
     * game_fragment_position is the index in gameLevels of the entry being shown or scheduled
     * next.
     */
    public int repeat_level = 0, game_fragment_position = 0;

    public boolean tutorialAlphabet;

    public int dashTopicID, dashSubtopicID;

    /**
     * gameLevels is the play list in order. gameLevelsFalse is a pool from which a shuffled half
     * is appended when the end of gameLevels is reached and the pool holds at least two entries.
     */
    public ArrayList gameLevels, gameLevelsFalse;
    public boolean repeatingGamesState;
    public String fragmentTag;

    /**
     * user_data_db holds one GameResult per (rule, topic, game type, subtopic) key and
     * user_wrong_words one UserWrongWord per word key; both are null until the first record and
     * after clearState. in_game is the time in the current level before the latest pause, and
     * onStartTime is the start of the span being timed now.
     */
    public ArrayList user_data_db, user_wrong_words;
    public long in_game, onStartTime;
    /**
     * Two counters kept for the fragments through setAnswersInRow and getAnswersInRow, and carried
     * across recreation in the Bundle.
     */
    public int[] correctInRow = new int[2];
    /**
     * Number of levels that make up a full run; recordGameResult divides a perfect level's
     * progress by it, so 5 levels give 0.2 each.
     */
    public int iterations_size = 0;

    /**
     * handler and gameRunnable hold the pending delayed switch to the next level. The runnable
     * drops both after showing it, so the next scheduleNextGame creates new ones.
     */
    public Handler handler;
    public Runnable gameRunnable;
    /**
     * True from scheduleNextGame until the runnable shows the level. onPause removes the post but
     * keeps this flag, so onResume posts it again after 500 ms.
     */
    public boolean loadGame;
    /**
     * inAppDuration is foreground time not yet written to StudyTimeStore. inAppStartTimeMs is the
     * start of the open span and is 0 while none is open.
     */
    public long inAppDuration = 0;
    public long inAppStartTimeMs = 0;
    /**
     * Topic ids from the TopicsID extra, given to buildLevels outside mode 2. The list stays empty
     * when the extra is missing or has no elements.
     */
    public ArrayList topicsID = new ArrayList();
    public boolean paused = false;
    // set to 109 once the last level is reached
    public int finalGameType = 0;

    /**
     * Restores from the Bundle when one is given; otherwise it reads the dashboard ids and starts
     * the run. The back callback is registered on both paths.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Started before super.onCreate so the trace spans the whole setup, and stopped as the
        // last step.
        Trace rulesTrace = FirebasePerformance.startTrace("RulesActivity");

        super.onCreate(savedInstanceState);
        AppUtils.setupDefaultWindowMode(this);

        if (getIntent() != null && getIntent().getExtras() != null) {
            tutorialAlphabet = getIntent().getExtras().getBoolean("tutorialAlphabet", false);
            mode = getIntent().getExtras().getInt("mode", mode);
            String[] data = getIntent().getExtras().getStringArray("TopicsID");
            if (data != null && data.length > 0)
                topicsID = new ArrayList<>(Arrays.asList(data));
        }


        SettingsStore.applyScreenMode(this, 1, 0);
        // The screen is kept on only during the tutorial.
        if (tutorialAlphabet)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Each key read here is written by onSaveInstanceState. The level lists and record lists
        // are taken only when their wrapper objects come back non-null.
        if (savedInstanceState != null) {
            LevelList levelList = (LevelList) savedInstanceState.getSerializable("alphabet_data_levels");
            if (levelList != null)
                gameLevels = levelList.getLevels();

            levelList = (LevelList) savedInstanceState.getSerializable("alphabet_data_levels_false");
            if (levelList != null)
                gameLevelsFalse = levelList.getLevels();

            game_fragment_position = savedInstanceState.getInt("currentGameIndex");
            fragmentTag = savedInstanceState.getString("fragmentTAG");

            repeatingGamesState = savedInstanceState.getBoolean("RepeatingGamesState");
            in_game = savedInstanceState.getLong("TimeInGame");
            onStartTime = savedInstanceState.getLong("TimeOnStart");
            iterations_size = savedInstanceState.getInt("iterations_size");

            dashTopicID = savedInstanceState.getInt("DashboardTopicID");
            dashSubtopicID = savedInstanceState.getInt("DashboardSubtopicId");

            topicId = savedInstanceState.getInt("TopicID");
            subtopicId = savedInstanceState.getInt("SubtopicID");

            UserDataList userDataList = (UserDataList) savedInstanceState.getSerializable("UserDataDB");
            if (userDataList != null)
                user_data_db = userDataList.getUserData();

            UserWrongWordList userWrongWordList = (UserWrongWordList) savedInstanceState.getSerializable("UserWrongWords");
            if (userWrongWordList != null)
                user_wrong_words = userWrongWordList.getWrongWords();

            loadGame = savedInstanceState.getBoolean("shouldOpenNextGame");
            correctInRow = savedInstanceState.getIntArray("AnswersInRow");
            inAppDuration = savedInstanceState.getLong("inAppDuration", 0);
            showStreak = savedInstanceState.getBoolean("showStreak", false);
            showGoal = savedInstanceState.getBoolean("showGoal", false);

            // The chooser fragment's tag is saved but the fragment itself is not, so it is rebuilt
            // here without the slide animation. Any other saved fragment is looked up under its
            // tag, which showFragment sets to the level position, and is put back in the
            // container.
            if ("RulesChooseRule".equalsIgnoreCase(fragmentTag)) {
                showChooseRule(false);
            } else {
                FragmentManager fm = getSupportFragmentManager();
                frag = fm.getFragment(savedInstanceState, fragmentTag);
                if (frag != null) {
                    fm.beginTransaction().replace(Ids.fragment_container, frag, fragmentTag).commit();
                }
            }
        } else {
            // Without a saved state, the dashboard ids come from the extras and loadInitialGame
            // then starts the run.
            if (getIntent() != null && getIntent().getExtras() != null) {
                // When the extras lack these keys, the current topicId and subtopicId are used.
                dashTopicID = getIntent().getExtras().getInt("TopicID", topicId);
                dashSubtopicID = getIntent().getExtras().getInt("SubtopicID", subtopicId);
            }
            loadInitialGame();
        }
        registerBackCallback();

        rulesTrace.stop();
    }

    /**
     * In mode 2 outside the tutorial, the run starts on the rule chooser, which builds the levels
     * after a choice; otherwise the levels are built at once.
     */
    public final void loadInitialGame() {
        if (mode == 2 && !tutorialAlphabet) {
            showChooseRule(true);
        } else {
            if (tutorialAlphabet) {
                // The tutorial plays the first child media of the dashboard subtopic, lowest
                // OrderID first. If the query returns no row, subtopicId keeps its current value.
                topicId = dashSubtopicID;
                Cursor c = DatabaseHelper.getInstance(RulesActivity.this).rawQuery(
                        "Select MediaID, InfoS1, InfoS2 from Media where LanguageID = " + languageId + " and TypeID = 9 and ParentMediaID = " + topicId + " order by OrderID ASC Limit 1"
                );
                // The cursor is closed whenever the query returned one, whether or not it had a
                // row.
                if (c != null) {
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        subtopicId = c.getInt(0);
                    }

                    c.close();
                }
            }
            showGameScreen();
        }
    }

    /**
     * With no list yet, the counters are reset and the list is built, which also shows the first
     * level. With a list already present, the saved position is shown again, or the fragment held
     * in frag is put back as it is.
     */
    private void showGameScreen() {
        if (gameLevels == null) {
            gameLevels = new ArrayList();
            gameLevelsFalse = new ArrayList();
            repeat_level = 0;
            game_fragment_position = 0;

            loadGameLevels();
        } else {
            if (frag == null)
                showGame(game_fragment_position);
            else
                getSupportFragmentManager().beginTransaction().replace(Ids.fragment_container, frag).commit();
        }
    }

    /**
     * The callback is enabled and tied to this activity's lifecycle, so each system back press
     * goes to onBackRequested.
     */
    private void registerBackCallback() {
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBackRequested();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Handles back from the system and from BackEvent. An open dialog is dismissed first. Once at
     * least one result is recorded and the screen is neither the final one (109) nor the chooser
     * (10), the user must confirm in an ExitDialog; otherwise the run is left at once.
     */
    public void onBackRequested() {
        if (hasPendingDialog()) {
            dismissPending();
        } else if (user_data_db != null && !user_data_db.isEmpty() && gameType != 109 && gameType != 10) {
            // Called directly to stop the pending transition and timers, adding the span so far once,
            // while the dialog is open; onCancel undoes this with onResume.
            onPause();

            ExitDialog dialog = new ExitDialog(RulesActivity.this);

            // The message mentions attempts when attemptCount is above zero.
            dialog.show(
                    getResources().getString(Strings.exit_rule1),
                    getResources().getString(attemptCount > 0 ? Strings.exit_rule_with_attempts : Strings.exit_rule_no_attempts),
                    getResources().getString(Strings.ok),
                    getResources().getString(Strings.exit),
                    getResources().getString(Strings.e_cancel),
                    false,
                    Drawables.exit_dialog_icon
            );

            dialog.setCallback(new ExitDialog.Callback() {
                @Override
                public boolean onConfirm() {
                    exitRules();
                    // Mode 2 stays on the chooser, which runs again as after a cancel.
                    if (!isFinishing()) onResume();
                    return false;
                }

                @Override
                public boolean onCancel() {
                    onResume();
                    return false;
                }
            });
        } else {
            exitRules();
        }
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    /**
     * Adds the outcome of one level to user_data_db, merging it with an earlier entry of the same
     * key. Time is the level's saved time plus the running span, and flowers and bees come from
     * the base counters.
     */
    public void recordGameResult(int iTopicID, int iGameType, int iRuleType, int iSubTopicID, int correctCount, int wrongCount) {
        long in_game = this.in_game + (AppUtils.currentTimeMillis() - onStartTime);
        int correct = getFlowers();
        int wrong = getBees();

        float progress = 0;
        // Type 101 levels count no time and no progress. Other levels gain progress only with no
        // wrong answer. Rule 121 gives a fixed 0.1 when something was right; others get a share of
        // the run, e.g. iterations_size 5 gives 1/5 = 0.2, or 0.9/5 = 0.18 when hasExtraRound is
        // set.
        if (iGameType == 101) {
            in_game = 0;
        } else {
            if (wrongCount == 0) {
                if (iRuleType == 121)
                    progress = (correctCount > 0 ? 0.1F : 0);
                else
                    progress = (hasExtraRound ? 0.9F : 1F) / iterations_size;
            }
        }

        // The value is replaced, not added to: 60 000 ms or more becomes exactly 30 000 ms, while
        // 59 999 ms is kept as it is.
        if (in_game / 1000 >= 60)
            in_game = 30000; // add 30 sec. for response time more then 1 min.

        if (user_data_db == null || user_data_db.isEmpty()) {
            if (user_data_db == null)
                user_data_db = new ArrayList();
            user_data_db.add(new GameResult(iTopicID, iGameType, iRuleType, iSubTopicID, correct, wrong, progress, correctCount, wrongCount, in_game, dashTopicID));
        } else {
            // The loop has no break, so when several entries match, the last one is merged.
            // Counts, progress and duration are summed, while dashTopicID is replaced by the
            // current one.
            int index = -1;
            for (int i = 0; i < user_data_db.size(); i++) {
                if (((GameResult) user_data_db.get(i)).getRuleId() == iRuleType
                        && ((GameResult) user_data_db.get(i)).getTopicId() == iTopicID
                        && ((GameResult) user_data_db.get(i)).getGameType() == iGameType
                        && ((GameResult) user_data_db.get(i)).getSubtopicId() == iSubTopicID
                )
                    index = i;
            }

            if (index != -1) {
                user_data_db.set(index, new GameResult(
                        iTopicID, iGameType, iRuleType, iSubTopicID,
                        correct + ((GameResult) user_data_db.get(index)).getCorrectAnswers(), wrong + ((GameResult) user_data_db.get(index)).getWrongAnswers(),
                        progress + ((GameResult) user_data_db.get(index)).getProgress(),
                        correctCount + ((GameResult) user_data_db.get(index)).getCorrectCount(), wrongCount + ((GameResult) user_data_db.get(index)).getWrongCount(),
                        in_game + ((GameResult) user_data_db.get(index)).getDuration(), dashTopicID
                ));
            } else {
                user_data_db.add(new GameResult(iTopicID, iGameType, iRuleType, iSubTopicID, correct, wrong, progress, correctCount, wrongCount, in_game, dashTopicID));
            }
        }
    }

    /**
     * Set once the streak (30) or goal (31) entry has been inserted. Once either is set, the
     * insertion block in addSessionRewards is skipped. Both travel in the saved Bundle.
     */
    public boolean showStreak = false;
    public boolean showGoal = false;

    /**
     * Called by showGame before a type-109 entry is shown. On a pass through the first block, the
     * open foreground span is closed and today's stored study time is read. With nothing stored
     * yet and streaks enabled, a 30 entry goes in before the last entry. If stored plus session
     * time reaches the daily goal, a 31 entry does too. The list then ends 30, 31, 109, and the
     * current index now holds the first inserted entry.
     */
    private void addSessionRewards(int type) {
        if (type == 109 && !showStreak && !showGoal) {
            accumulateInAppDuration();

            StudyTimeStore studyTimeStore = new StudyTimeStore();
            String date = AppUtils.getTodayKey();

            long savedMs = studyTimeStore.getStudyTime(this, languageId, date);
            long sessionMs = getInAppDuration();

            if (savedMs == 0 && SettingsStore.isStreakEnabled(this)) {
                showStreak = true;
                gameLevels.add(gameLevels.size() - 1, new GameLevel(30));
            }

            // Example: a 10-minute goal is 600 000 ms, so 480 000 ms stored plus 150 000 ms this
            // session (630 000) inserts the goal entry.
            long targetMs = dailyGoal.getMinutes(this) * 60L * 1000L;

            if (!showGoal && SettingsStore.isGoalEnabled(this) && savedMs + sessionMs >= targetMs) {
                showGoal = true;
                gameLevels.add(gameLevels.size() - 1, new GameLevel(31));
            }

            // The session time is written and the timer restarted only when some time was
            // gathered, so the same span is not stored twice.
            if (getInAppDuration() > 0) {
                studyTimeStore.addStudyTime(this, languageId, getInAppDuration());
                resetInAppTimer();
            }
        }
        // This check is not guarded by showStreak or showGoal, so it runs every time a type-109
        // entry is shown. The reward game is appended once, after the final entry.
        if (type == 109 && ((GameLevel) gameLevels.get(gameLevels.size() - 1)).getType() != 35 && AppUtils.shouldShowReward(this, getFlowers(), userID)) {
            gameLevels.add(new GameLevel(35));
        }
    }

    public void setAnswersInRow(int[] correct) {
        this.correctInRow = correct;
    }

    public int[] getAnswersInRow() {
        return correctInRow;
    }

    public ArrayList getUserDataDb() {
        return user_data_db;
    }

    /**
     * Drops the gathered time and opens a new span from now.
     */
    public void resetInAppTimer() {
        inAppDuration = 0;
        inAppStartTimeMs = AppUtils.currentTimeMillis();
    }

    public long getInAppDuration() {
        return inAppDuration;
    }

    public ArrayList getUserWrongWords() {
        return user_wrong_words;
    }


    // === LEVELS ===

    public final void loadGameLevels() {
        // Mode 2 builds the alphabet levels; any other mode builds them from topicsID. The first
        // entry's type becomes gameType before anything is shown.
        if (mode == 2) {
            gameLevels = buildAlphabetLevels();
        } else {
            gameLevels = buildLevels(topicsID);
        }

        if (gameLevels != null && !gameLevels.isEmpty()) {
            gameType = ((GameLevel) gameLevels.get(0)).getType();

            // In mode 2 the last entry is not counted as an iteration, and with an extra round
            // neither is the one before it. For example, 7 entries give 6, or 5 with
            // hasExtraRound.
            if (mode == 2) {
                iterations_size = (gameLevels.size() - 1);
                if (hasExtraRound) iterations_size = (gameLevels.size() - 2);
            } else {
                iterations_size = gameLevels.size();
            }
            // Counted first, so the first level's arguments carry iterations_size.
            showGame(game_fragment_position);
        } else {
            // Nothing to play (no or an unknown TopicsID): the run is left instead of a blank screen.
            exitRules();
        }
    }

    /**
     * Level 121 waits a fixed 1500 ms. Other levels take the delay AppUtils derives from the
     * duration and the correct count.
     */
    private long gameVisibilityDurationResolver(int gameType, int correct, long duration) {
        if (gameType == 121) return 1500;
        return AppUtils.getNextGameDelay(this, duration, null, correct);
    }

    public void setProgress(boolean animated, float progress) {
        animateProgress(animated, progress);
    }


    // === LEVELS ===

    public void advanceGame(int correct, long duration) {
        // Moves to the next entry after a level ends, with correct and duration choosing the
        // delay. At the last entry it first appends half of the shuffled pool, so play goes on.
        // Only when no more entries follow does it mark the final stage and either append a 109
        // entry or leave the run.
        if (gameLevels != null && !gameLevels.isEmpty()) {
            if (game_fragment_position == gameLevels.size() - 1) {
                if (gameLevelsFalse != null && !gameLevelsFalse.isEmpty() && gameLevelsFalse.size() > 1) {
                    Collections.shuffle(gameLevelsFalse);
                    // Example: with 8 levels and a pool of 5, 5 / 2 = 2 shuffled entries are
                    // appended, giving 10 levels, and repeat_level becomes 10 + 1 - 0 = 11. The
                    // pool is then cleared, so a later end of the list appends nothing unless the
                    // pool is filled again.
                    gameLevels.addAll(new ArrayList(gameLevelsFalse.subList(0, gameLevelsFalse.size() / 2)));
                    repeatingGamesState = true;
                    repeat_level = gameLevels.size() + 1 - repeat_level;
                    gameLevelsFalse.clear();
                }
            }

            if (game_fragment_position < gameLevels.size() - 1) {
                long dur = gameVisibilityDurationResolver(((GameLevel) gameLevels.get(game_fragment_position)).getType(), correct, duration);
                // Leaving a type-101 level moves on without delay.
                if (((GameLevel) gameLevels.get(game_fragment_position)).getType() == 101)
                    dur = 0;

                // The position is advanced before scheduling, so updateProgress and the posted
                // runnable both see the new index.
                game_fragment_position++;

                scheduleNextGame(dur);
            } else if (game_fragment_position == gameLevels.size() - 1) {
                // From here on, updateProgress reports 1.
                finalGameType = 109;

                // Reaching the end while already on the final screen, or on the reward screen that
                // follows it, ends the session. Otherwise a final entry is appended and shown after 2
                // seconds.
                int lastType = ((GameLevel) gameLevels.get(game_fragment_position)).getType();
                if (lastType == finalGameType || lastType == 35) {
                    exitRules();
                } else {
                    // a final entry of its own, so the first level keeps its type
                    gameLevels.add(new GameLevel(finalGameType));
                    game_fragment_position++;
                    scheduleNextGame(2000);
                }
            }
        }
    }

    /**
     * Starts the same run over: clearState nulls the list, so showGameScreen builds it again and
     * shows its first entry.
     */
    public void restartGames() {
        clearState();
        showGameScreen();
    }

    /**
     * Resets the per-run state. It does not reset showStreak, showGoal, topicsID, the dashboard
     * ids or the in-app timer.
     */
    public final void clearState() {
        repeatingGamesState = false;
        fragmentTag = null;
        game_fragment_position = 0;
        gameLevels = null;
        gameLevelsFalse = null;
        user_data_db = null;
        user_wrong_words = null;
        in_game = 0;
        onStartTime = 0;
        repeat_level = 0;

        iterations_size = 0;
        correctInRow = new int[2];

        progressCount = 0;
        attemptCount = 0;
        hasExtraRound = false;

        handler = null;
        gameRunnable = null;

        loadGame = false;
        frag = null;
        finalGameType = 0;
    }

    /**
     * In mode 2, unless the user is already on the chooser or in the tutorial, leaving returns to
     * the rule chooser with fresh state. Otherwise exitGame from the base class is called, so back
     * on the chooser itself reaches exitGame.
     */
    public void exitRules() {
        game_fragment_position = 0;
        if (mode == 2 && gameType != 10 && !tutorialAlphabet) {
            clearState();
            showChooseRule(true);
        } else {
            exitGame();
        }
    }

    /**
     * Keeps one UserWrongWord per (topic, game type, rule, position, subtopic), with iPosition
     * used as the word id. A false answer adds 1 to the wrong count, a true one adds 1 to the
     * right count, and the last answer's flag is stored. For example, wrong, wrong, right gives 2
     * wrong, 1 right and a true flag.
     */
    public void recordWrongAnswer(int iTopicID, int iGameType, int ruleType, int iPosition, int iSubTopicID, boolean isTrue) {
        int iCount = 0;
        if (!isTrue) {
            iCount = 1;
        }

        if (user_wrong_words == null)
            user_wrong_words = new ArrayList();

        // The empty case adds the same entry as the no-match case below.
        if (user_wrong_words.isEmpty()) {
            user_wrong_words.add(new UserWrongWord(iTopicID, iGameType, ruleType, iPosition, iSubTopicID, iCount, isTrue ? 1 : 0, isTrue));
        } else {
            int index = -1;
            for (int i = 0; i < user_wrong_words.size(); i++) {
                if (
                        ((UserWrongWord) user_wrong_words.get(i)).getTopicId() == iTopicID &&
                                ((UserWrongWord) user_wrong_words.get(i)).getGameType() == iGameType &&
                                ((UserWrongWord) user_wrong_words.get(i)).getRuleId() == ruleType &&
                                ((UserWrongWord) user_wrong_words.get(i)).getWordId() == iPosition &&
                                ((UserWrongWord) user_wrong_words.get(i)).getSubtopicId() == iSubTopicID
                ) {
                    index = i;
                    // Unlike recordGameResult, the first match is used.
                    break;
                }
            }

            if (index != -1) {
                user_wrong_words.set(index, new UserWrongWord(
                        iTopicID, iGameType, ruleType, iPosition, ((UserWrongWord) user_wrong_words.get(index)).getSubtopicId(),
                        ((UserWrongWord) user_wrong_words.get(index)).getWrongCount() + iCount, ((UserWrongWord) user_wrong_words.get(index)).getRightCount() + (isTrue ? 1 : 0),
                        isTrue
                ));
            } else {
                user_wrong_words.add(new UserWrongWord(iTopicID, iGameType, ruleType, iPosition, iSubTopicID, iCount, isTrue ? 1 : 0, isTrue));
            }
        }
    }


    /**
     * EventBus register throws when this subscriber is already registered, hence the check. Events
     * are received only between onStart and onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by the system and also directly from onBackRequested. The pending level switch is
     * removed but loadGame stays set, the running span is added to in_game, and the foreground
     * span is closed.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (handler != null && gameRunnable != null) {
            handler.removeCallbacks(gameRunnable);
        }

        paused = true;
        in_game = in_game + (AppUtils.currentTimeMillis() - onStartTime);
        accumulateInAppDuration();
    }

    /**
     * New spans start before super.onResume. When a level switch was pending, it is posted again
     * after 500 ms rather than after the delay left from before the pause.
     */
    @Override
    public void onResume() {
        paused = false;
        onStartTime = AppUtils.currentTimeMillis();

        if (loadGame) scheduleNextGame(500);

        inAppStartTimeMs = AppUtils.currentTimeMillis();
        super.onResume();
    }

    /**
     * Saves every value that onCreate restores, with null lists saved inside their wrapper
     * objects. The current fragment is stored only if it is attached under its tag, and the
     * chooser only by its tag.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("alphabet_data_levels", new LevelList(gameLevels));
        outState.putSerializable("alphabet_data_levels_false", new LevelList(gameLevelsFalse));
        outState.putInt("currentGameIndex", game_fragment_position);

        FragmentManager fm = getSupportFragmentManager();
        if (frag != null && frag.getTag() != null && fm.findFragmentByTag(frag.getTag()) != null) {
            outState.putString("fragmentTAG", frag.getTag());

            if (!frag.getTag().equalsIgnoreCase("RulesChooseRule"))
                fm.putFragment(outState, frag.getTag(), frag);
        }

        outState.putBoolean("RepeatingGamesState", repeatingGamesState);
        outState.putLong("TimeInGame", in_game);
        outState.putLong("TimeOnStart", onStartTime);
        outState.putInt("iterations_size", iterations_size);

        outState.putSerializable("UserDataDB", new UserDataList(user_data_db));
        outState.putBoolean("shouldOpenNextGame", loadGame);
        outState.putIntArray("AnswersInRow", correctInRow);
        outState.putSerializable("UserWrongWords", new UserWrongWordList(user_wrong_words));
        outState.putLong("inAppDuration", inAppDuration);
        outState.putBoolean("showStreak", showStreak);
        outState.putBoolean("showGoal", showGoal);

        outState.putInt("DashboardTopicID", dashTopicID);
        outState.putInt("DashboardSubtopicId", dashSubtopicID);

        outState.putInt("TopicID", topicId);
        outState.putInt("SubtopicID", subtopicId);
    }

    /**
     * Adds the open span to inAppDuration and closes it. With no open span (start 0) it adds
     * nothing, so calling it twice counts the time once. Example: a span started at 10 000 and
     * closed at 25 000 adds 15 000.
     */
    private void accumulateInAppDuration() {
        if (inAppStartTimeMs > 0) {
            inAppDuration += (AppUtils.currentTimeMillis() - inAppStartTimeMs);
            inAppStartTimeMs = 0;
        }
    }

    /**
     * Shows an achievement screen under the fixed position tag "1". frag then holds it for saving
     * and restoring.
     */
    public void showAchievement(AchievementHelper.AchievementItem item) {
        Bundle bundle = new Bundle();
        bundle.putInt("AppID", 1);
        bundle.putInt("gameType", 2);
        bundle.putSerializable("achievementData", item);

        frag = new AchievementFragment();
        frag.setArguments(bundle);
        showFragment(frag, 1);
    }


    /**
     * Opens the rule chooser and marks it with gameType 10, which onBackRequested and exitRules
     * check. Its slide direction is the reverse of showFragment's. After a rule is picked, the
     * list is dropped so showGameScreen builds a new one for the chosen subtopic.
     */
    public final void showChooseRule(boolean needAnimate) {
        gameType = 10;
        topicId = dashSubtopicID;
        showTitle(1, gameType, "", true);

        Bundle args = new Bundle();
        args.putInt("DashboardSubtopicId", dashSubtopicID);
        args.putInt("position", 2);

        frag = new ChooseRuleFragment();
        frag.setArguments(args);

        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (needAnimate)
                ft.setCustomAnimations(
                        AppUtils.isRtl(this) ? Anim.slide_in_right : Anim.slide_in_left,
                        AppUtils.isRtl(this) ? Anim.slide_out_left : Anim.slide_out_right
                );
            ft.replace(Ids.fragment_container, frag, "RulesChooseRule");
            ft.commit();

            ((ChooseRuleFragment) frag).setOnRuleSelectedListener(new ChooseRuleFragment.OnRuleSelectedListener() {
                @Override
                public void onRuleSelected(int subTopicID, boolean firstRule) {
                    gameLevels = null;
                    subtopicId = subTopicID;
                    RulesActivity.this.showFirstRule = firstRule;

                    showGameScreen();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The denominator counts the half of the pool that advanceGame will append, so the total stays
     * the same once it is added. Example: 10 levels and a pool of 4 give 12, and position 3 shows
     * 0.25. Once finalGameType is 109, it shows 1.
     */
    public void updateProgress(boolean animated) {
        if (gameLevels == null || gameLevels.isEmpty())
            return;

        int falseSize = 0;
        if (gameLevelsFalse != null && !gameLevelsFalse.isEmpty())
            falseSize = gameLevelsFalse.size() / 2;

        float total = gameLevels.size() + falseSize;
        float progress = (finalGameType == 109 ? 1f : game_fragment_position / total);

        animateProgress(animated, progress);
    }

    /**
     * gameType here is still the level being left, so leaving a 101 level does not move the
     * progress bar. When it fires, the runnable shows the entry at the current position and then
     * drops the handler and itself. With a null or empty list it does nothing, and loadGame stays
     * set.
     */
    private void scheduleNextGame(long delay) {
        if (gameType != 101) {
            updateProgress(true);
        }

        loadGame = true;

        if (handler == null) handler = new Handler();
        if (gameRunnable == null) {
            gameRunnable = new Runnable() {
                @Override
                public void run() {
                    if (gameLevels != null && gameLevels.size() > 0) {
                        loadGame = false;
                        showGame(game_fragment_position);
                        gameRunnable = null;
                        handler = null;
                    }
                }
            };
        }

        handler.postDelayed(gameRunnable, delay);
    }



    /**
     * Shows the entry at pos_fragment as a fragment. addSessionRewards runs first because it may
     * insert entries at that index, and the type is read again afterward. Each show restarts the
     * level timer that recordGameResult reads. An unlisted type shows nothing and leaves frag
     * unchanged, and RuntimeExceptions are only logged.
     */
    public void showGame(final int pos_fragment) {
        if (gameLevels == null || gameLevels.size() <= 0) {
            return;
        }

        addSessionRewards(((GameLevel) gameLevels.get(pos_fragment)).getType());

        Bundle args = new Bundle();
        int previousGameType = gameType;
        gameType = ((GameLevel) gameLevels.get(pos_fragment)).getType();

        // True only when leaving a type-101 level for another type; only showTitle reads it.
        boolean animateTitle = previousGameType == 101 && gameType != 101;
        if (gameType != 101) {
            showTitle(
                    1,
                    gameType,
                    gameType == 109 && mode == 4
                            ? getResources().getString(Strings.alphabet_finish_trophy_name)
                            : AppUtils.getGameTitle(this, 1, gameType),
                    animateTitle
            );
        }

        try {

            args.putSerializable("alphabetLearnLevelsData", (Serializable) gameLevels.get(pos_fragment));
            args.putInt("position", pos_fragment);
            args.putBoolean("RepeatingGamesState", repeatingGamesState);
            args.putInt("iterations_size", iterations_size);
            args.putBoolean("firstRule", showFirstRule);
            args.putBoolean("tutorialAlphabet", tutorialAlphabet);
            args.putInt("NotifWordID", -1);
            args.putInt("NotifRuleID", -1);

            in_game = 0;
            onStartTime = AppUtils.currentTimeMillis();

            // Types 30, 31, 35 and 37 open the rewards fragments and also get AppID 1 and gameType
            // 2.
            if (gameType == 30) {
                args.putInt("AppID", 1);
                args.putInt("gameType", 2);

                frag = new BonusFragment();
                frag.setArguments(args);
                showFragment(frag, pos_fragment);
            } else if (gameType == 31) {
                args.putInt("AppID", 1);
                args.putInt("gameType", 2);

                frag = new GoalFragment();
                frag.setArguments(args);
                showFragment(frag, pos_fragment);
            } else if (gameType == 35) {
                args.putInt("AppID", 1);
                args.putInt("gameType", 2);

                frag = new MiniGameFragment();
                frag.setArguments(args);
                showFragment(frag, pos_fragment);
            } else if (gameType == 37) {
                args.putInt("AppID", 1);
                args.putInt("gameType", 2);

                frag = new AchievementFragment();
                frag.setArguments(args);
                showFragment(frag, pos_fragment);
            } else if (gameType == 121) {
                frag = new GameFragment121();
                frag.setArguments(args);
                showFragment(frag, pos_fragment);
            } else if (gameType == 101) {
                frag = new GameFragment101();
                frag.setArguments(args);
                showFragment(frag, pos_fragment);
            } else if (gameType == 102) {
                frag = new GameFragment102();
                frag.setArguments(args);
                showFragment(frag, pos_fragment);
            } else if (gameType == 105) {
                frag = new GameFragment105();
                frag.setArguments(args);
                showFragment(frag, pos_fragment);
            } else if (gameType == 106) {
                frag = new GameFragment106();
                frag.setArguments(args);
                showFragment(frag, pos_fragment);
            } else if (gameType == 107) {
                frag = new GameFragment107();
                frag.setArguments(args);
                showFragment(frag, pos_fragment);
            } else if (gameType == 108) {
                frag = new GameFragment108();
                frag.setArguments(args);
                showFragment(frag, pos_fragment);
            } else if (gameType == 109) {
                // The final screen closes the open foreground span before its fragment is shown.
                accumulateInAppDuration();
                EventBus.getDefault().post(new MainEvent(44));

                frag = new GameFragment109();
                frag.setArguments(args);
                showFragment(frag, pos_fragment);
            }
        } catch (RuntimeException e) {
            Log.e("exception", "" + e);
        }
    }

    /**
     * The tag is the position number, which onSaveInstanceState saves and onCreate uses to find
     * the fragment again. A failing commit, such as one after the state was saved, is printed and
     * the current screen stays.
     */
    public void showFragment(Fragment fragment, int position) {
        try {
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();

            ft.setCustomAnimations(
                    AppUtils.isRtl(this) ? Anim.slide_in_left : Anim.slide_in_right,
                    AppUtils.isRtl(this) ? Anim.slide_out_right : Anim.slide_out_left
            );
            ft.replace(Ids.fragment_container, fragment, Integer.toString(position));
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivered on the main thread while registered; action 1 is handled like a back press.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BackEvent event) {
        if (event == null)
            return;

        if (event.getAction() == 1)
            onBackRequested();
    }
}

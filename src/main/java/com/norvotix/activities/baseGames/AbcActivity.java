/*
 * Runs an ordered list of game screens as fragments in one container. It builds the list from the
 * learning mode, shows the item at currentGameIndex by its type, and moves on through a delayed
 * Handler runnable. When the summary type 117 comes up, it may insert streak and goal screens and
 * append a reward screen. It adds up per-game results and keeps two timers, one for time in the
 * current game and one for study time. Both timers close in onPause and reopen in onResume. State
 * is saved and restored under fixed bundle keys, and back events come over EventBus only between
 * onStart and onStop.
 */
package com.norvotix.activities.baseGames;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import abc.BasicGameFragment;
import abc.Game111Fragment;
import abc.Game112Fragment;
import abc.Game113Fragment;
import abc.Game114Fragment;
import abc.Game115Fragment;
import abc.Game116Fragment;
import abc.Game117Fragment;
import abc.Game127Fragment;
import abc.Game128Fragment;
import abc.Game129Fragment;

import abcintro.AlphabetIntroFragment;

import achievements.AchievementFragment;
import achievements.DailyGoalFragment;
import achievements.RewardFragment;
import achievements.StreakFragment;

import com.norvotix.utils.AppUtils;
import com.norvotix.utils.SettingsStore;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import common.Achievements;

import dialogs.ConfirmDialog;

import events.MainEvent;

import gamedata.GameItem;
import gamedata.GameItemList;

import games.BaseGameActivity;

import java.io.Serializable;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import practice.BackEvent;

import res.Anims;
import res.Drawables;
import res.Ids;
import res.Strings;

import results.GameResult;
import results.GameResultList;

import stats.StudyTimeStore;

public class AbcActivity extends BaseGameActivity {

    /**
     * Created lazily by scheduleNextGame and cleared by the runnable after it shows a game.
     * onPause removes pending callbacks.
     */
    public Handler nextGameHandler;
    public Runnable nextGameRunnable;
    /**
     * True from scheduling until the runnable shows the game. If onPause cancelled the switch,
     * onResume sees it still set and reschedules it after 500 ms.
     */
    public boolean shouldOpenNextGame;
    public ArrayList<GameItem> gameItems;
    public ArrayList<GameResult> gameResults;
    public int currentGameIndex = 0;
    public Fragment currentFragment;
    public String fragmentTag;
    public boolean tutorialMode;
    /**
     * Milliseconds from earlier resumed spans of the current game. timeOnStart marks the start of
     * the open span, and recordGameResult adds the two.
     */
    public long timeInGame;
    public long timeOnStart;
    /**
     * Study time not yet stored. resumeTimestamp 0 means no span is open, which keeps
     * accumulateInAppDuration from counting a span twice.
     */
    public long inAppDuration = 0;
    public long resumeTimestamp = 0;
    /**
     * Saved across recreation, so each of the streak and goal screens is inserted at most once for
     * the activity's list.
     */
    public boolean showStreak = false;
    public boolean showGoal = false;
    public boolean paused = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Trace t = FirebasePerformance.startTrace("AbcActivity");
        super.onCreate(savedInstanceState);
        AppUtils.setupDefaultWindowMode(this);

        // A missing learningMode extra keeps the value already in the field.
        if (getIntent() != null && getIntent().getExtras() != null) {

            tutorialMode = getIntent().getExtras().getBoolean("tutorialAlphabet", false);

            subtopicIds = getIntent().getExtras().getStringArray("SubtopicsID");
            learningMode = getIntent().getExtras().getInt("learningMode", learningMode);
        }

        if (tutorialMode) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The restore path reloads the list, index, timers, results and flags, and reattaches the
        // fragment saved under fragmentTag. Unlike a fresh start, setupGames isn't called here.
        if (savedInstanceState != null) {

            GameItemList data = (GameItemList) savedInstanceState.getSerializable("alphabet_data_levels");
            if (data != null) {
                gameItems = data.getItems();
            }

            currentGameIndex = savedInstanceState.getInt("currentGameIndex");
            fragmentTag = savedInstanceState.getString("fragmentTAG");

            timeInGame = savedInstanceState.getLong("TimeInGame");
            timeOnStart = savedInstanceState.getLong("TimeOnStart");
            iterationsSize = savedInstanceState.getInt("iterations_size");

            GameResultList gResult = (GameResultList) savedInstanceState.getSerializable("gameResultData");
            if (gResult != null) {
                gameResults = gResult.getResults();
            }
            shouldOpenNextGame = savedInstanceState.getBoolean("shouldOpenNextGame");
            inAppDuration = savedInstanceState.getLong("inAppDuration", 0);
            showStreak = savedInstanceState.getBoolean("showStreak", false);
            showGoal = savedInstanceState.getBoolean("showGoal", false);

            FragmentManager fm = getSupportFragmentManager();
            // Looks the fragment up by the same key onSaveInstanceState passed to putFragment.
            currentFragment = fm.getFragment(savedInstanceState, fragmentTag);
            if (currentFragment != null) {
                fm.beginTransaction().replace(Ids.game_container, currentFragment, fragmentTag).commit();
            }
        } else {
            setupGames();
        }
        t.stop();
    }

    /**
     * With no list it builds one and shows index 0. Otherwise it shows the current index, or puts
     * back the fragment already held. resetState reaches the first branch because it nulls
     * gameItems.
     */
    public final void setupGames() {
        if (gameItems == null) {
            gameItems = new ArrayList<>();
            currentGameIndex = 0;
            loadGameList();
        } else {
            if (currentFragment == null) {
                showGame(currentGameIndex);
            } else {
                FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction().replace(Ids.game_container, currentFragment).commit();
            }
        }
    }

    public final void loadGameList() {
        // Learning mode 1 picks the primary games and every other mode the secondary ones. A null
        // or empty result returns without showing anything.
        gameItems = (learningMode == 1) ? buildPrimaryGames() : buildSecondaryGames();

        if (gameItems == null || gameItems.isEmpty()) {
            return;
        }

        timeInGame = 0;
        // The item count becomes the denominator for the no-mistake fraction in recordGameResult.
        iterationsSize = gameItems.size();

        if (currentFragment == null) {
            // Seeds the previous type with the first item's type, so showGame's isAchEvent test is
            // false at index 0 unless that item is 117.
            currentGameType = gameItems.get(0).getType();
            showGame(currentGameIndex);
        } else {
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().replace(Ids.game_container, currentFragment).commit();
        }
    }

    public void showGame(int pos) {
        FirebaseCrashlytics.getInstance().setCustomKey("rudsfldsds", pos + " " + currentGameType);
        if (gameItems == null || gameItems.isEmpty()) {
            return;
        }

        // checkAchievements runs before the item at pos is read again, and it may insert items.
        // Example: [a, b, 117] at pos 2 becomes [a, b, 30, 31, 117, 35], so pos 2 now shows the
        // streak screen and the summary moves to index 4. When index 4 is shown, the flags and the
        // trailing 35 stop any further inserts.
        if (!AppUtils.isFastMode(this)) {
            checkAchievements(gameItems.get(pos).getType());
        }

        // True when leaving an intro (110) for another type or when showing a summary (117).
        // showTitle receives it.
        boolean isAchEvent = (currentGameType == 110 && gameItems.get(pos).getType() != 110) || gameItems.get(pos).getType() == 117;

        currentGameType = gameItems.get(pos).getType();

        // Intro screens get no title. A summary in learning mode 3 uses the summary title string
        // instead of the per-game title.
        if (currentGameType != 110) {
            String text = (currentGameType == 117 && learningMode == 3) ? getResources().getString(Strings.summary_title) : AppUtils.getGameTitle(this, 1, currentGameType);
            showTitle(1, currentGameType, text, isAchEvent);
        }

        try {
            Bundle b = new Bundle();
            b.putSerializable("AbcGamesData", (Serializable) gameItems.get(pos));

            // Restarts the per-game timer for every item shown, before its fragment is committed.
            timeInGame = 0;
            timeOnStart = AppUtils.currentTimeMillis();

            // Types 2 to 5 share BasicGameFragment. A type that matches neither this test nor a
            // switch case leaves the container and currentFragment as they were.
            if (currentGameType == 2) {
                currentFragment = new BasicGameFragment();
                currentFragment.setArguments(b);
                replaceFragment(currentFragment, pos);

            } else if (currentGameType == 3 || currentGameType == 4 || currentGameType == 5) {
                currentFragment = new BasicGameFragment();
                currentFragment.setArguments(b);
                replaceFragment(currentFragment, pos);

            } else {
                switch (currentGameType) {
                    case 110:
                        currentFragment = new AlphabetIntroFragment();
                        currentFragment.setArguments(b);
                        replaceFragment(currentFragment, pos);
                        break;
                    case 111:
                        currentFragment = new Game111Fragment();
                        currentFragment.setArguments(b);
                        replaceFragment(currentFragment, pos);
                        break;
                    case 117:
                        // The summary posts MainEvent(44) on the default bus before its fragment
                        // is shown.
                        EventBus.getDefault().post(new MainEvent(44));
                        currentFragment = new Game117Fragment();
                        currentFragment.setArguments(b);
                        replaceFragment(currentFragment, pos);
                        break;

                    // Question types 112 to 115 go into the inherited questionFragment, not
                    // currentFragment. 112, 114 and 115 also carry their own number as Group.
                    case 112:
                        b.putInt("Group", 112);
                        questionFragment = new Game112Fragment();
                        questionFragment.setArguments(b);
                        replaceFragment(questionFragment, pos);
                        break;
                    case 113:
                        questionFragment = new Game113Fragment();
                        questionFragment.setArguments(b);
                        replaceFragment(questionFragment, pos);
                        break;
                    case 114:
                        b.putInt("Group", 114);
                        questionFragment = new Game114Fragment();
                        questionFragment.setArguments(b);
                        replaceFragment(questionFragment, pos);
                        break;
                    case 115:
                        b.putInt("Group", 115);
                        questionFragment = new Game115Fragment();
                        questionFragment.setArguments(b);
                        replaceFragment(questionFragment, pos);
                        break;
                    case 116:
                        currentFragment = new Game116Fragment();
                        currentFragment.setArguments(b);
                        replaceFragment(currentFragment, pos);
                        break;
                    case 127:
                        currentFragment = new Game127Fragment();
                        currentFragment.setArguments(b);
                        replaceFragment(currentFragment, pos);
                        break;
                    case 129:
                        currentFragment = new Game129Fragment();
                        currentFragment.setArguments(b);
                        replaceFragment(currentFragment, pos);
                        break;

                    case 128:
                        currentFragment = new Game128Fragment();
                        currentFragment.setArguments(b);
                        replaceFragment(currentFragment, pos);
                        break;
                    // Streak (30), goal (31) and reward (35) screens all get AppID 1 and gameType
                    // 1 in their arguments.
                    case 30:
                        b.putInt("AppID", 1);
                        b.putInt("gameType", 1);
                        currentFragment = new StreakFragment();
                        currentFragment.setArguments(b);
                        replaceFragment(currentFragment, pos);
                        break;
                    case 31:
                        b.putInt("AppID", 1);
                        b.putInt("gameType", 1);
                        currentFragment = new DailyGoalFragment();
                        currentFragment.setArguments(b);
                        replaceFragment(currentFragment, pos);
                        break;
                    case 35:
                        b.putInt("AppID", 1);
                        b.putInt("gameType", 1);
                        currentFragment = new RewardFragment();
                        currentFragment.setArguments(b);
                        replaceFragment(currentFragment, pos);
                        break;
                }
            }
        } catch (RuntimeException e) {
            // Runtime failures while building or committing a screen are logged and recorded as a
            // custom key, not rethrown.
            Log.e("exception", "" + e);
            FirebaseCrashlytics.getInstance().setCustomKey("exception", "" + e);
        }
    }


    /**
     * Tags the fragment with its position as a string. Position 0 has no slide animation, and the
     * slide direction follows the layout direction.
     */
    public void replaceFragment(Fragment fragment, int position) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            if (position > 0) {
                transaction.setCustomAnimations(AppUtils.isRtl(this) ? Anims.enter_rtl : Anims.enter_ltr,
                        AppUtils.isRtl(this) ? Anims.exit_rtl : Anims.exit_ltr);
            }

            transaction.replace(Ids.game_container, fragment, Integer.toString(position));
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Discards the accumulated span and opens a new one. It is called right after that span has
     * been stored, so the same milliseconds aren't stored twice.
     */
    public void startInAppTimer() {
        inAppDuration = 0;
        resumeTimestamp = AppUtils.currentTimeMillis();
    }

    public long getInAppDuration() {
        return inAppDuration;
    }

    /**
     * The pending switch is cancelled first while shouldOpenNextGame stays true, so onResume can
     * reschedule it. Then both timers close their open spans.
     */
    @Override
    public void onPause() {
        if (nextGameHandler != null && nextGameRunnable != null) {
            nextGameHandler.removeCallbacks(nextGameRunnable);
        }
        paused = true;
        timeInGame += AppUtils.currentTimeMillis() - timeOnStart;
        accumulateInAppDuration();
        super.onPause();
        FirebaseCrashlytics.getInstance().setCustomKey("newGame", "onPause" + timeInGame);
    }

    /**
     * Reopens both timer spans and reschedules a switch that onPause cancelled.
     */
    @Override
    public void onResume() {
        paused = false;
        timeOnStart = AppUtils.currentTimeMillis();

        FirebaseCrashlytics.getInstance().setCustomKey("newGame", "onResume" + timeOnStart);

        if (shouldOpenNextGame) {
            FirebaseCrashlytics.getInstance().setCustomKey("shouldOpenNextGame", "onResume start EndGame");
            scheduleNextGame(500);
        }

        resumeTimestamp = AppUtils.currentTimeMillis();
        super.onResume();
    }

    /**
     * Clears list, index, results, counters and pending-switch state, then setupGames rebuilds the
     * list from index 0. inAppDuration, showStreak and showGoal are left as they are.
     */
    public void resetState() {
        currentFragment = null;
        fragmentTag = null;
        currentGameIndex = 0;
        gameItems = null;
        gameResults = null;
        timeInGame = 0;
        timeOnStart = 0;
        iterationsSize = 0;
        earnedCount = 0;
        lostCount = 0;
        gameCompleted = false;
        nextGameHandler = null;
        nextGameRunnable = null;
        shouldOpenNextGame = false;
        questionFragment = null;
        setupGames();
    }

    /**
     * Closing a span zeroes resumeTimestamp, so a second call before the next resume adds nothing.
     */
    public final void accumulateInAppDuration() {
        if (resumeTimestamp > 0) {
            inAppDuration += (AppUtils.currentTimeMillis() - resumeTimestamp);
            resumeTimestamp = 0;
        }
    }

    /**
     * Only a summary item triggers inserts. The streak and goal block runs only while neither flag
     * is set.
     */
    public final void checkAchievements(int gameType) {
        if (gameType == 117 && !showStreak && !showGoal) {
            accumulateInAppDuration();
            StudyTimeStore studyTimeStore = new StudyTimeStore();
            // Read before this session's time is stored. A value of 0 therefore means nothing has
            // been stored yet for today's key.
            long cachedTime = studyTimeStore.getStudyTime(this, languageId, AppUtils.getTodayKey());

            // Streak and goal screens are inserted just before the last game in the list.
            if (cachedTime == 0 && SettingsStore.isStreakEnabled(this)) {
                showStreak = true;
                gameItems.add(gameItems.size() - 1, new GameItem(30));
            }

            long totalInApp = cachedTime + getInAppDuration();
            // Example: a 10-minute goal is 600000 ms. With 420000 ms stored and 200000 ms this
            // session, the total of 620000 meets it and a goal screen is inserted.
            long goalMillis = dailyGoal.getMinutes(this) * 60000L;

            if (!showGoal && SettingsStore.isGoalEnabled(this) && totalInApp >= goalMillis) {
                showGoal = true;
                gameItems.add(gameItems.size() - 1, new GameItem(31));
            }

            // Stores the session's time and restarts the timer, so the next save counts only new
            // time.
            if (getInAppDuration() > 0) {
                studyTimeStore.addStudyTime(this, languageId, getInAppDuration());
                startInAppTimer();
            }
        }

        // The trailing-35 check stops a second reward screen when the summary is shown again after
        // insertions.
        if (gameType == 117 && gameItems.get(gameItems.size() - 1).getType() != 35 && AppUtils.shouldShowReward(this, getFlowers(), currentTopic)) {
            // The reward screen is appended once, after the summary, not before it.
            gameItems.add(new GameItem(35));
        }
    }

    public void updateProgress(boolean animate) {
        if (gameItems == null || gameItems.isEmpty()) {
            return;
        }
        // Example: index 2 of 5 items gives (2 + 1) / 5 = 0.6. scheduleNextGame calls this after
        // the index has already advanced, so the bar reflects the item about to show.
        float progress = (currentGameIndex + 1f) / gameItems.size();
        animateProgress(animate, progress);
    }

    public void setGameType(int gameType) {
        currentGameType = gameType;
    }


    /**
     * Uses position 1, so the achievement screen slides in and is tagged "1".
     */
    public void showAchievement(Achievements.AchievementData ach) {
        Bundle b = new Bundle();

        b.putInt("AppID", 1);
        b.putInt("gameType", 1);
        b.putSerializable("achievementData", ach);
        currentFragment = new AchievementFragment();
        currentFragment.setArguments(b);
        replaceFragment(currentFragment, 1);
    }

    /**
     * Types 3 to 5 record nothing.
     */
    public void recordGameResult(int subtopicId, int topicId, int gameType, int gameId, int trueAnswers, int wrongAnswers) {
        if (gameType == 3 || gameType == 4 || gameType == 5) {
            return;
        }

        // Earlier resumed spans plus the span still open.
        long elapsed = timeInGame + (AppUtils.currentTimeMillis() - timeOnStart);

        int flowers = getFlowers();
        int bees = getBees();
        float fraction = 0f;
        long duration;

        // Topic 1 records zero duration and zero fraction. Elsewhere the fraction is 1 /
        // iterationsSize only with no wrong answers, so 8 items give 0.125. This is float
        // division, so an iterationsSize of 0 yields Infinity rather than throwing.
        if (topicId == 1) {
            duration = 0;
        } else {
            if (wrongAnswers == 0) {
                fraction = 1f / iterationsSize;
            }
            // Integer seconds: 59999 ms is kept, while 60000 ms or more is recorded as 30000.
            if (elapsed / 1000 >= 60){
                duration = 30000;
            }else{
                duration = elapsed;
            }
        }

        FirebaseCrashlytics.getInstance().setCustomKey("dataGame", timeInGame + " " + timeOnStart + " " + duration + " " + wrongAnswers + " " + fraction + " " + iterationsSize);

        if (gameResults == null || gameResults.isEmpty()) {
            if (gameResults == null) {
                gameResults = new ArrayList<>();
            }
            gameResults.add(new GameResult(subtopicId, topicId, gameType, gameId, flowers, bees, fraction, trueAnswers, wrongAnswers, duration));
        } else {
            // Results of the same game are merged; the last matching entry wins.
            int matchIndex = -1;

            // An entry matches on game type, subtopic, topic and game id together. A match is
            // replaced by one summing flowers, bees, percent, answer counts and duration.
            for (int i = 0; i < gameResults.size(); i++) {
                if (gameResults.get(i).getGameType() == gameType &&
                        gameResults.get(i).getSubtopicId() == subtopicId &&
                        gameResults.get(i).getTopicId() == topicId &&
                        gameResults.get(i).getGameId() == gameId) {
                    matchIndex = i;
                }
            }

            if (matchIndex != -1) {
                gameResults.set(matchIndex, new GameResult(
                        subtopicId,
                        topicId,
                        gameType,
                        gameId,
                        gameResults.get(matchIndex).getFlowers() + flowers,
                        gameResults.get(matchIndex).getBees() + bees,
                        gameResults.get(matchIndex).getPercent() + fraction,
                        gameResults.get(matchIndex).getTrueAnswers() + trueAnswers,
                        gameResults.get(matchIndex).getWrongAnswers() + wrongAnswers,
                        gameResults.get(matchIndex).getDuration() + duration
                ));
            } else {
                gameResults.add(new GameResult(subtopicId, topicId, gameType, gameId, flowers, bees, fraction, trueAnswers, wrongAnswers, duration));
            }
        }

        FirebaseCrashlytics.getInstance().setCustomKey("dataGame", "GameID: " + gameType +
                " TopicID " + subtopicId +
                " SubtopicID " + topicId +
                " GameType " + gameId +
                " flowers " + flowers +
                " bees " + bees +
                " percent " + fraction +
                " TRUE_ANSWERS " + trueAnswers +
                " WRONG_ANSWERS " + wrongAnswers +
                " TIME_IN_GAME " + duration);
    }

    /**
     * With another item left, it advances the index and waits a delay chosen by that next item's
     * type. At the last item it goes back to index 0 and exits.
     */
    public void advanceToNextGame(int wrongAnswers, long duration) {
        if (currentGameIndex + 1 < gameItems.size()) {
            currentGameIndex++;
            int gameType = gameItems.get(currentGameIndex).getType();
            long delay = getGameDuration(gameType, wrongAnswers, duration);
            scheduleNextGame(delay);
        } else {
            resetToFirstGame();
        }
    }

    public void resetToFirstGame() {
        currentGameIndex = 0;
        exitGame();
    }

    public ArrayList getGameResults() {
        return gameResults;
    }

    /**
     * Jumps at once to the first item whose type is not 110, 1, 2, 3, 4 or 5. If there is none,
     * nothing is scheduled.
     */
    public void seekToFirstPlayableGame() {
        for (int i = 0; i < gameItems.size(); i++) {
            int type = gameItems.get(i).getType();
            if (type != 110 && type != 2 && type != 1 && type != 3 && type != 4 && type != 5) {
                currentGameIndex = i;
                scheduleNextGame(0);
                break;
            }
        }
    }


    /**
     * Question types 112 to 114 wait a fixed 1500 ms. The others get a delay from AppUtils based
     * on the previous duration and the mistake count.
     */
    public final long getGameDuration(int gameType, int mistakeCount, long previousDuration) {
        if (gameType == 112 || gameType == 114 || gameType == 113) {
            return 1500;
        }
        return AppUtils.getNextGameDelay(this, previousDuration, null, mistakeCount);
    }

    /**
     * Progress is updated and the flag set before posting. The no-argument Handler binds to the
     * calling thread's Looper.
     */
    public final void scheduleNextGame(long delayMs) {
        FirebaseCrashlytics.getInstance().setCustomKey("gamaCorrect", "openNextIteration");
        updateProgress(true);
        shouldOpenNextGame = true;

        if (nextGameHandler == null) {
            nextGameHandler = new Handler();
        }

        if (nextGameRunnable == null) {
            nextGameRunnable = new Runnable() {
                @Override
                public void run() {
                    FirebaseCrashlytics.getInstance().setCustomKey("shouldOpenNextGame", "run");
                    // The runnable clears the flag and both fields only when there is a list to
                    // show from. Otherwise they stay set and onResume will schedule again.
                    if (gameItems != null && gameItems.size() > 0) {
                        shouldOpenNextGame = false;
                        showGame(currentGameIndex);
                        nextGameRunnable = null;
                        nextGameHandler = null;
                    }
                }
            };
        }

        // Fast mode overrides every delay with 200 ms.
        nextGameHandler.postDelayed(nextGameRunnable, AppUtils.isFastMode(this) ? 200 : delayMs);
    }

    /**
     * An open pending dialog is dismissed and nothing else happens. A confirmation is asked only
     * once some result exists and the summary isn't showing; otherwise the activity exits
     * directly.
     */
    public void handleExitRequest() {
        if (hasPendingDialog()) {
            dismissPending();
            return;
        }

        if (gameResults != null && !gameResults.isEmpty() && currentGameType != 117) {
            // Called directly so timers stop, the span so far is added once and the pending switch is
            // dropped while the dialog is open; cancelling calls onResume to restart them.
            onPause();

            final ConfirmDialog dialog = new ConfirmDialog(this);
            // Uses the earned-variant message when anything was earned this run.
            int message = earnedCount > 0 ? Strings.exit_game_message_earned : Strings.exit_game_message;
            dialog.show(
                    getResources().getString(Strings.exit_game_title),
                    getResources().getString(message),
                    getResources().getString(Strings.exit_game_detail),
                    getResources().getString(Strings.dialog_positive),
                    getResources().getString(Strings.dialog_negative),
                    false,
                    Drawables.exit_dialog_icon
            );

            dialog.setListener(new ConfirmDialog.Listener() {
                @Override
                public boolean onConfirm() {
                    exitGame();
                    return false;
                }

                @Override
                public boolean onCancel() {
                    onResume();
                    return false;
                }
            });
        } else {
            exitGame();
        }
    }

    /**
     * Delivered on the main thread. Only action 1 leads to the exit flow, and a null event is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BackEvent event) {
        if (event == null) {
            return;
        }

        FirebaseCrashlytics.getInstance().setCustomKey("gtrgr", "" + event.getAction());

        if (event.getAction() == 1) {
            handleExitRequest();
        }
    }

    @Override
    public void onStart() {
        // onStart runs on every return from the stopped state, so registration is checked first.
        // onStop unregisters again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        FirebaseCrashlytics.getInstance().setCustomKey("newGame", "onStart" + timeOnStart);

        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match those read in onCreate's restore path.
        super.onSaveInstanceState(outState);

        outState.putSerializable("alphabet_data_levels", new GameItemList(gameItems));
        outState.putInt("currentGameIndex", currentGameIndex);

        FragmentManager fm = getSupportFragmentManager();
        // The fragment is saved only while the manager still holds it under its own tag. Otherwise
        // no fragmentTag is written.
        if (currentFragment != null && currentFragment.getTag() != null && fm.findFragmentByTag(currentFragment.getTag()) != null) {
            outState.putString("fragmentTAG", currentFragment.getTag());
            fm.putFragment(outState, currentFragment.getTag(), currentFragment);
        }

        outState.putLong("TimeInGame", timeInGame);
        outState.putLong("TimeOnStart", timeOnStart);
        outState.putInt("iterations_size", iterationsSize);
        outState.putSerializable("gameResultData", new GameResultList(gameResults));
        outState.putBoolean("shouldOpenNextGame", shouldOpenNextGame);
        outState.putLong("inAppDuration", inAppDuration);
        outState.putBoolean("showStreak", showStreak);
        outState.putBoolean("showGoal", showGoal);
    }

    @Override
    public void onStop() {
        FirebaseCrashlytics.getInstance().setCustomKey("newGame", "onStop ");
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}

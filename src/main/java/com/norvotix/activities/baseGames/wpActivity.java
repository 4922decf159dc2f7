/*
 * Shows one of two game screens inside a shared container. On first creation it sets game id 24,
 * shows the topic's title or app 2's title, and commits a listening or vocabulary fragment that
 * receives the intent's extras under the tag "wpGame". After recreation it only finds that
 * fragment again.
 */
package com.norvotix.activities.baseGames;

import android.os.Bundle;

import com.norvotix.utils.AppUtils;

import games.BaseGameActivity;
import listening.ListeningFragment;
import res.Ids;
import vocabulary.VocabularFragment;

/**
 * Words and phrases game host. Game type 13 (started by MainActivity) is the listening game;
 * other types play the vocabulary screen.
 */
public class wpActivity extends BaseGameActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            gameId = 24;
            String title = topicTitle != null ? topicTitle : AppUtils.getAppTitle(this, 2);
            showTitle(2, gameId, title, false);
            currentFragment = gameType == 13 ? new ListeningFragment() : new VocabularFragment();
            currentFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(Ids.game_container, currentFragment, "wpGame").commit();
        } else {
            // The fragment manager brings back the committed fragment by itself, so only the
            // reference is looked up, using the same tag as the commit.
            currentFragment = getSupportFragmentManager().findFragmentByTag("wpGame");
        }
    }
}

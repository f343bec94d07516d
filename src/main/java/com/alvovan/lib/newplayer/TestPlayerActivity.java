/*
 * Plays a single game full screen, outside of any pager. It reuses the page layout from
 * PlayerPageFragment and takes the game path from the launching intent's extra, under the
 * fragment's GAME_PATH key. It then builds and attaches a GamePlayer the same way the fragment
 * does.
 */
package com.alvovan.lib.newplayer;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;

import com.alvovan.lib.R;
import com.alvovan.lib.newdrawing.player.PlayGameView;
import com.alvovan.lib.player.GamePlayer;
import com.alvovan.lib.repository.Repository;
import com.alvovan.lib.repository.model.Game;

public class TestPlayerActivity extends FragmentActivity {

	private PlayGameView mPlayerView;
	private GamePlayer mGamePlayer;
	private String mGamePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflate the platform specific layout
		setContentView(R.layout.player_page_list_item);

		// setContentView has to come first so findViewById in setupGamePlayer can locate the
		// player view.
		setupGamePlayer();

	}

	private void setupGamePlayer() {
		mPlayerView = (PlayGameView) findViewById(R.id.background_player_layout);
		// Replaces the player view's layout params with match-parent LinearLayout params, so it
		// fills its parent.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mPlayerView.setLayoutParams(params);
		mGamePath = getIntent().getStringExtra(PlayerPageFragment.GAME_PATH);
		Game game = Repository.getInstance().getItem(mGamePath);
		mGamePlayer = new GamePlayer(game, this);
		mPlayerView.setGamePlayer(mGamePlayer);
	}
}

/*
 * Shows one playable game as a page. The arguments bundle must hold the game's path under
 * GAME_PATH, and it is also read for an int under "Position". onCreateView inflates the page
 * layout and then looks the game up in the Repository by that path. It wraps the game in a
 * GamePlayer and hands it to the PlayGameView found in the layout.
 */
package com.alvovan.lib.newplayer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvovan.lib.R;
import com.alvovan.lib.newdrawing.player.PlayGameView;
import com.alvovan.lib.player.GamePlayer;
import com.alvovan.lib.repository.Repository;
import com.alvovan.lib.repository.model.Game;

public class PlayerPageFragment extends Fragment {

	private PlayGameView mPlayerView;
	private GamePlayer mGamePlayer;
	private int mPosition;
	private String mGamePath;
	public static final String GAME_PATH = "GAME_PATH";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mPosition = getArguments().getInt("Position");

		// Inflate the platform specific layout
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.player_page_list_item, container, false);

		mPlayerView = (PlayGameView) rootView
				.findViewById(R.id.background_player_layout);

		// Must run after mPlayerView is found, since the new GamePlayer is set on that view.
		setupGamePlayer();

		return rootView;
	}

	private void setupGamePlayer() {

		mGamePath = getArguments().getString(GAME_PATH);
		Game game = Repository.getInstance().getItem(mGamePath);
		mGamePlayer = new GamePlayer(game, getActivity());
		mPlayerView.setGamePlayer(mGamePlayer);
	}
	
}

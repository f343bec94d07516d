/*
 * Shows the end-of-game popup: the score, a one-to-three star rating, and exit, share and (outside
 * preview mode) like, replay and next buttons, each click forwarded to a
 * GameFinishedPopupListener. getViewForPopup inflates one of two layouts based on the preview flag
 * and reads the game for the like state, so setPreviewMode and setGame must come before the view
 * is built; setup needs resultTextView from that view and so comes after. setup picks the star
 * count, and onShown fades the stars not earned. Like and next buttons appear only when the app's
 * package name contains the market string.
 */
package com.alvovan.lib.views.popups;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alvovan.lib.R;
import com.alvovan.lib.managers.ContentManager;
import com.alvovan.lib.managers.LoginManager;
import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.server.entities.Profile;
import com.alvovan.lib.server.listeners.RequestListener;
import com.alvovan.lib.utils.UiUtils;
import com.alvovan.lib.utils.Utils;

public class GameFinishedPopup extends BasePopup {

	public interface GameFinishedPopupListener{ 
		void onGameExit();
		void onGameShare(View v);
		void onGameLike(View v,ViewGroup popup);
		void onReplayGame();
		void onGameNext();
	}
	private GameFinishedPopupListener listener;
	/**
	 * Stays 3 when setup is never called or the perfect result is 0, so all stars are shown.
	 */
	private int resultInStars = 3;
	private TextView resultTextView;
	private boolean isPreviewMode = false;
	private View star2View;
	private View star3View;

    Typeface normaltypeface;
    private Game mGame;
	
	public GameFinishedPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}	

	@Override
	protected View getViewForPopup() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The preview layout skips the like, replay and next setup, so those views are not
		// required in it.
		final View view = inflater.inflate(isPreviewMode ? R.layout.game_finished_edit_popup : R.layout.game_finished_popup, null);
		if (!isPreviewMode) {
			setupLikeButton(view);
			setupReplayButton(view);
			setupNextButton(view);
		}

		setupResultTextView(view);
		setupExitButton(view);		
		setupShareButton(view);
		
		star2View =	 view.findViewById(R.id.star2ImageView);
		star3View =	 view.findViewById(R.id.star3ImageView);

		
		
		normaltypeface = Typeface.createFromAsset(getContext().getAssets(), "font-medium.ttf"); 
		// Returns the inner popover container, not the inflated root.
		return view.findViewById(R.id.game_finished_popover);
	}

	private void setupReplayButton(View view) {
		View v = view.findViewById(R.id.replayBtn);
		v.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				// The popup is hidden before the listener is told to replay.
				GameFinishedPopup.this.hide();
				listener.onReplayGame();
			}});
		
	}

	@Override
	protected void onViewInitialized() {
		super.onViewInitialized();
		
	}

	private void setupShareButton(View view) {
		View v = view.findViewById(R.id.shareButton);
		UiUtils.makeButtonSelectable(v);
		v.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				listener.onGameShare(view);
			}});
		
	}
	
	private void setupLikeButton(View view) {
		ImageButton likeButton = (ImageButton)view.findViewById(R.id.likeButton);
		// Outside the market package the like button is hidden and gets no click handler.
		if (!getContext().getApplicationContext().getPackageName().contains("it.alvovan.market")) {
			likeButton.setVisibility(View.GONE);
		} else {
			setImageButton(likeButton);
			UiUtils.getDimmedImageView(likeButton);
			likeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					listener.onGameLike(v,GameFinishedPopup.this);
				}});
			
		}
	}

	/**
	 * Does nothing when logged out. Otherwise it uses the cached profile if present, or fetches it
	 * from the server and rereads the cache in the callback; the heart turns filled only when that
	 * profile has liked the album with this game's storePk. A failed request leaves the default
	 * image.
	 */
	private void setImageButton(final ImageView likeButton) {
	    
	    if (LoginManager.getInstance().isLoggedIn()) {
	        
            Profile profile = ContentManager.getInstance().getProfile();
            if (profile != null) {
                if (profile.isAlbumLiked(mGame.metaInfo.storePk)) {
                    likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart_white_marked));
                }
            }
            else {
                ContentManager.getInstance().getProfileFromServer(new RequestListener() {
                    @Override
                    public void onRequestSucceed(Object object) {
                        Profile profile = ContentManager.getInstance().getProfile();
                        if (profile.isAlbumLiked(mGame.metaInfo.storePk)) {
                            likeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart_white_marked));
                        }
                    }

                    @Override
                    public void onRequestFailed(String errorMessage) { }

                    @Override
                    public void onRequestGetsVolleyError(VolleyError error) { }
                });
            }
            
        }
    }

    private void setupNextButton(View view) {
		View v = view.findViewById(R.id.nextButton);
		// The next button may be absent from the inflated layout, so a missing view is skipped.
		if (null == v){
			return;
		}
		if (!getContext().getApplicationContext().getPackageName().contains("it.alvovan.market")) {
			v.setVisibility(View.GONE);
		} else {
			UiUtils.makeButtonSelectable(v);
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onGameNext();
				}
			});
		}
	}
	
	private void setupExitButton(View view) {
		View v = view.findViewById(R.id.exitButton);
		UiUtils.makeButtonSelectable(v);
		v.setOnClickListener(new OnClickListener(){
			

			@Override
			public void onClick(View v) {
				listener.onGameExit();
			}});
	}	
	
	private void setupResultTextView(View view) {
		resultTextView = (TextView) view.findViewById(R.id.resultTextView);
	}	
	
	/**
	 * A perfect result of 0 hides the result block and leaves the stars at their default.
	 * Otherwise stars come from the score against the perfect result: equal gives 3, at least half
	 * gives 2, less gives 1; with perfect 10, a score of 10 gives 3, 5 gives 2 (5*2=10>=10) and 4
	 * gives 1. result.second marks a best-ever score and is unboxed, so it must not be null.
	 */
	public void setup(int bestResult,int pefectResult,Pair<Integer, Boolean> result) {
		if (pefectResult == 0) {
			findViewById(R.id.result_layout).setVisibility(View.INVISIBLE);
			resultTextView.setText("");
		} else {
			String perfect = "";
			if (Utils.isScreenLargerThanNormal(getContext())) {
				perfect = " Perfect: " + pefectResult;
			}
			resultTextView.setText("" + String.valueOf(result.first));
			if (result.first == pefectResult) {
				resultInStars = 3;
			} else if (result.first*2 >= pefectResult) {
				resultInStars = 2;
			} else {
				resultInStars = 1;
			}
			if (result.second == true) {
				Animation anim1 = AnimationUtils.loadAnimation(getContext(), R.anim.best_score_ever_fadeout);
				TextView textView = (TextView)findViewById(R.id.wellDoneTextView);
				textView.setText(R.string.best_score_ever);
				float textSizeInPixels = textView.getTextSize();
				
				// Screens no larger than normal and large screens divide the current size by 1.5,
				// extra-large ones multiply by 0.8; a 30 px size becomes 20 px or 24 px.
				if (!Utils.isScreenLargerThanNormal(getContext())) {
					textSizeInPixels /= 1.5f;
				} else if (Utils.isLargeScreen(getContext())) {
					
					textSizeInPixels = (textSizeInPixels) / 1.5f ;
					
				} else if (Utils.isExtraLargeScreen(getContext())) {
					textSizeInPixels *= 0.8f;
				}
				
				// setTextSize(float) takes sp, so the scaled pixel size is converted back before
				// applying it.
				float textSizeInSp = Utils.pixelsToSp(getContext(), textSizeInPixels);
				Log.d("setup", "setup textView.getTextSize()"+textView.getTextSize()+" textSizeInSp"+textSizeInSp);
				textView.setTextSize(textSizeInSp);

				textView.startAnimation(anim1);
			}
		}
	}

	@Override
	public void show() {
		super.show();
		
	}

	public void setListener(GameFinishedPopupListener listener){
		this.listener = listener;
		
	}
	
	/**
	 * Fades in the dim background as the popup begins to show.
	 */
	@Override
	protected void willBeShown() {
		super.willBeShown();
		Animation anim1 = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
		popupView.findViewById(R.id.dim_view).startAnimation(anim1);
		
	}
	@Override
	protected void onShown() {
		super.onShown();
		// Star 3 fades for fewer than 3 stars and star 2 for fewer than 2; star 1 is never faded.
		if (resultInStars < 3) {
			Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.paetial_fadeout);
			star3View.startAnimation(anim);
		} 
		if (resultInStars < 2) {
			Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.paetial_fadeout);
			star2View.startAnimation(anim);
		}
	}
	/**
	 * The part of the popup that the base class animates.
	 */
	@Override
	protected View viewToAnimate() {
		return popupView.findViewById(R.id.animated_part);
	}

	public boolean isPreviewMode() {
		return isPreviewMode;
	}

	/**
	 * Takes effect only on the next getViewForPopup, which picks the layout.
	 */
	public void setPreviewMode(boolean isPreviewMode) {
		this.isPreviewMode = isPreviewMode;
	}

    public void setGame(Game mGame) {
        this.mGame = mGame;
    }

}

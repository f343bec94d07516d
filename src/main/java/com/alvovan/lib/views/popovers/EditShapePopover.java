/*
 * Shows a popover for editing one shape: it plays or records the shape's audio through an outside
 * listener, deletes the shape after a confirm dialog, edits its tooltip text and picks a linked
 * photo through a nested links popover. showPopover builds and shows the popover, fills in the
 * instance fields, looks up the views and wires the click handlers, so the constructor alone
 * leaves every field null. The listener owns playback and recording state, and the popover only
 * asks isPlaying/isRecording and redraws its buttons after each action or when the caller reports
 * recordingAnimationStarted/Stopped or playStopped. On dismissal the delegate calls listener.stop
 * and writes the tooltip text back into the shape state.
 */
package com.alvovan.lib.views.popovers;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvovan.lib.R;
import com.alvovan.lib.activities.BaseActivity;
import com.alvovan.lib.repository.model.mutable.MutableActivityType;
import com.alvovan.lib.repository.model.mutable.MutablePhoto;
import com.alvovan.lib.repository.model.mutable.MutableShapeState;
import com.alvovan.lib.utils.Utils;

import java.util.List;

@SuppressLint("ViewConstructor")
public class EditShapePopover extends PopoverView {

	/**
	 * Callbacks supplied by the host; isPlaying and isRecording are polled on every refresh, so
	 * they must report the current state at the moment they are called.
	 */
	public interface EditShapeListener {
		boolean isPlaying();
		boolean isRecording();
		void startRecording(MutableShapeState shapeState);
		void startPlaying(MutableShapeState shapeState);
		void stop(MutableShapeState shapeState);
		void shapeDeleted();
		void shapeLinked();
	}
	private ImageView playButton;
	private ImageView recordButton;
	private ImageView recordIconButton;
	private ImageView linkImageView;
	
	private TextView recordTextView;
	private TextView recordTimerTextView;
	
	private EditShapeListener listener;
	private MutableShapeState shapeState;
	private List<MutablePhoto> links;
	private EditText tooltipEditText;
	
	private View recordView;
	public EditShapePopover(Context context, int contentId) {
		super(context, contentId);
	}
	
	/**
	 * Rebuilds the play button from the listener's state and replaces its click handler on each
	 * call, so the button's action always matches the last refresh. While playing or recording it
	 * becomes an enabled stop button. Otherwise it is enabled only when the shape has audio, and
	 * uses play_small with audio or play_small_ without. The record area drops to half opacity
	 * during playback, matching the record handler, which ignores clicks then.
	 */
	private void updatePlayButtonState() {
		recordView.setAlpha(listener.isPlaying() ? 0.5f : 1);
		if (listener.isPlaying() || listener.isRecording()) {
			playButton.setEnabled(true);
			playButton.setImageResource(R.drawable.stop_small);
			playButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.stop(shapeState);
					// Queried again after stopping so the button turns back into play.
					updatePlayButtonState();
				}
			});
			
		} else {
			boolean hasAudio = shapeState.hasAudio();
			playButton.setEnabled(hasAudio);
			playButton.setImageResource(hasAudio ? R.drawable.play_small : R.drawable.play_small_);
			playButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.startPlaying(shapeState);
					
					// refresh the button state shortly after playback starts
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							updatePlayButtonState();
						}
					}, 500);
				}
			});
		}
	}
	
	/**
	 * Called by the host when recording begins; touch-dismiss is turned off so a touch outside
	 * cannot close the popover mid-recording, and the record label is swapped for the timer, both
	 * pulsing with one shared animation.
	 */
	public void recordingAnimationStarted() {
		setDissmissOnTouch(false);
		updatePlayButtonState();
		Animation fadeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.record_button);
		recordTimerTextView.startAnimation(fadeAnimation);
		recordIconButton.startAnimation(fadeAnimation);
		recordTextView.setVisibility(View.INVISIBLE);
		recordTimerTextView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Reverses recordingAnimationStarted: touch-dismiss back on, label shown, timer hidden and
	 * both animations cleared.
	 */
	public void recordingAnimationStopped(){
		setDissmissOnTouch(true);
		updatePlayButtonState();
		recordTextView.setVisibility(View.VISIBLE);
		recordTimerTextView.setVisibility(View.INVISIBLE);
		recordTimerTextView.clearAnimation();
		recordIconButton.clearAnimation();
	}
	
	public void playStopped() {
		setDissmissOnTouch(true);
		updatePlayButtonState();
	}
	
	/**
	 * Returns the timer view so the caller can write the elapsed recording time into it.
	 */
	public TextView getRecordingTextView() {
		return recordTimerTextView;
	}
	
	/**
	 * The shape's linked photo is an index into links; a negative value means no link and hides
	 * the thumbnail, and a non-negative one must be below links.size() or List.get throws.
	 */
	private void updateLinkView() {
		if (shapeState.getLinkedPhoto() >= 0) {
			linkImageView.setVisibility(View.VISIBLE);
			int densityDpi = getContext().getResources().getDisplayMetrics().densityDpi;
			MutablePhoto linkedPhoto = links.get(shapeState.getLinkedPhoto());
			Bitmap bmp = linkedPhoto.getThumbImage(densityDpi);
			linkImageView.setImageBitmap(bmp);
		} else {
			linkImageView.setVisibility(View.INVISIBLE);
		}
	}
	

	/**
	 * Size is 300 dp wide with a height chosen by screen size and mode: larger screens get 122 dp
	 * in puzzle mode or 310 dp otherwise, others 105 or 275 dp. Puzzle mode hides the tooltip and
	 * link rows below, which is why it is shorter.
	 */
	public static EditShapePopover showPopover(final BaseActivity activity, final ViewGroup parentView, Rect frame, final EditShapeListener listener, final MutableShapeState shapeState,
			final MutableActivityType activityType, final List<MutablePhoto> links) {
		final EditShapePopover popoverView = new EditShapePopover(activity, R.layout.edit_shape_popover_layout);
		int heightToSet = 0;
		if (Utils.isScreenLargerThanNormal(activity)) {
			heightToSet = activityType.isPuzzleMode() ? 122 : 310;
		} else {
			heightToSet = activityType.isPuzzleMode() ? 105 : 275;		
		}
		popoverView.setContentSizeForViewInPopover(new Point((int)Utils.convertDpToPixel(300, activity), (int)Utils.convertDpToPixel(heightToSet, activity)));
		popoverView.showPopoverFromRectInViewGroup(parentView, frame, 15, true, -1, -1);
		popoverView.setDissmissOnTouch(true);
		popoverView.shapeState = shapeState;
		popoverView.listener = listener;
		popoverView.links = links;
		
		popoverView.findViewById(R.id.delete_shape_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delete does nothing while recording; during playback the confirm button stops
				// playback before the shape is removed.
				if (!listener.isRecording()) {
					AlertDialog alertDialog = new AlertDialog.Builder(activity)
					.setCancelable(true)
					.setTitle("Delete shape")
					.setNegativeButton("Cancel", null)
					.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (listener.isPlaying()) {
								listener.stop(shapeState);
							}
							// The shape is removed from the activity type before the host is told,
							// so shapeDeleted sees it already gone.
							activityType.deleteShape(shapeState.getShape());
							listener.shapeDeleted();
							popoverView.dissmissPopover(true);
						}
					}).create();
					
					alertDialog.show();
				}
			}
		});
		
		
		popoverView.playButton = (ImageView) popoverView.findViewById(R.id.play_button);
		popoverView.recordButton = (ImageView) popoverView.findViewById(R.id.record_button);
		popoverView.recordIconButton = (ImageView) popoverView.findViewById(R.id.record_image_view);
		popoverView.linkImageView = (ImageView) popoverView.findViewById(R.id.jump_to_page_image_view);
		popoverView.recordTimerTextView = (TextView) popoverView.findViewById(R.id.record_timer_text_view);
		popoverView.recordView = popoverView.findViewById(R.id.record_layout);
		popoverView.tooltipEditText = (EditText) popoverView.findViewById(R.id.tooltip_edittext);
		// In puzzle mode the tooltip field is hidden but still filled, and its text is still
		// written back on dismissal.
		popoverView.tooltipEditText.setVisibility(activityType.isPuzzleMode() ? View.GONE : View.VISIBLE);
		popoverView.tooltipEditText.setText(shapeState.getShape().getTooltipText());
		

		
		// Ignored during playback; otherwise toggles recording and then refreshes the play button.
		popoverView.recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!listener.isPlaying()) {
					if (listener.isRecording()) {
						listener.stop(shapeState);
					} else {
						listener.startRecording(shapeState);
					}
					popoverView.updatePlayButtonState();
				}
			}
		});
		
		// Must be assigned before the host calls recordingAnimationStarted or
		// recordingAnimationStopped, which both change its visibility.
		popoverView.recordTextView = (TextView) popoverView.findViewById(R.id.record_text_view);
		
		
		// Runs only after links and shapeState are assigned above, since it reads both.
		popoverView.updateLinkView();
		//jump to page links
		View jumpView = popoverView.findViewById(R.id.jump_to_page_layout);
		jumpView.setVisibility(activityType.isPuzzleMode() ? View.GONE : View.VISIBLE);
		jumpView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Opens a nested links popover anchored on the tapped row, with the current link
				// index passed in.
				final LinksPopover popover = LinksPopover.showPopover(activity, parentView, v, links, shapeState.getLinkedPhoto());
				popover.setDelegate(new PopoverView.PopoverViewDelegate() {
					@Override
					public void popoverViewWillShow(PopoverView view) {
					}
					
					@Override
					public void popoverViewWillDismiss(PopoverView view) {
					}
					
					@Override
					public void popoverViewDidShow(PopoverView view) {
					}
					
					@Override
					public void popoverViewDidDismiss(PopoverView view) {
						// check if the link changed
						int oldLink = shapeState.getShape().getLinkedPhoto();
						// The index picked in the nested popover is always written back, but
						// shapeLinked fires only when it differs from the old one; an old link of
						// 2 and a pick of 2 gives no callback.
						shapeState.getShape().setLinkedPhoto(popover.selectedPhotoIndex);
						if (oldLink != popover.selectedPhotoIndex) {
							listener.shapeLinked();
						}
						popoverView.updateLinkView();
					}
				});
			}
		});
		
		// First refresh, once every view field it touches has been assigned.
		popoverView.updatePlayButtonState();
		
		// delegate is for handling dismiss gesture outside popup area 
		popoverView.setDelegate(new PopoverView.PopoverViewDelegate() {
			@Override
			public void popoverViewWillShow(PopoverView view) {}
			
			@Override
			public void popoverViewWillDismiss(PopoverView view) {
				if (listener != null) {
					listener.stop(shapeState);
				}
				// Runs on every dismissal, including a touch outside, so tooltip edits are saved
				// without a separate confirm.
				shapeState.setTooltipText(popoverView.tooltipEditText.getText().toString());

			}
			
			@Override
			public void popoverViewDidShow(PopoverView view) {}
			
			@Override
			public void popoverViewDidDismiss(PopoverView view) {}
		});
		return popoverView;
	}
	
	
}

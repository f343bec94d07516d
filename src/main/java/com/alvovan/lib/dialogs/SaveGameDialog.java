/*
 * Lets the user publish a game from a dialog fragment that shows the cover, name and description,
 * plus age, language and category pickers. The game arrives as a parcelable argument and is read
 * back in setViews. setType then picks SAVE or UPDATE from whether the game already has a store
 * key, which sets the button label and, on click, whether files are sent again or only metadata.
 * Both upload paths copy the edited text into the game, show the progress overlay, run a
 * preparation task, then submit the picked option IDs. On success they date, save and register the
 * game before dismissing.
 */
package com.alvovan.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alvovan.lib.R;
import com.alvovan.lib.common.ColorArt;
import com.alvovan.lib.listeners.ChoiceListener;
import com.alvovan.lib.repository.Repository;
import com.alvovan.lib.repository.UploadCenter;
import com.alvovan.lib.repository.model.mutable.MutableGame;
import com.alvovan.lib.server.PublishOptionsResponse.IDTitle;
import com.alvovan.lib.server.UploadedRequestData;
import com.alvovan.lib.utils.UiUtils;
import com.alvovan.lib.views.ProgressWheel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SaveGameDialog extends DialogFragment {

	/**
	 * SAVE is a first publish of a game with no store key; UPDATE re-publishes one that has a key.
	 */
	private enum Type {
		SAVE, UPDATE
	}

	private static final String MUTABLE_GAME = "game";
	public static final String LOG_TAG = SaveGameDialog.class.getSimpleName();
	private EditText mAlbumNameEditText;
	private EditText descriptionEditText;
	private ImageView mCoverImageView;
	private Button mSkillsButton, languageButton, ageButton;
	private ProgressWheel mProgressWheel;
	private CheckBox checkbox;
	private MutableGame mMutableGame;
	/**
	 * Starts as SAVE and is reset by setType when the views are built.
	 */
	private Type mType = Type.SAVE;
	private View mRootView;
	private View progressView;
	/**
	 * Held so onDismiss can cancel it; each upload click overwrites it with the newest task.
	 */
	private AsyncTask<UploadedRequestData, String, UploadedRequestData> loadingTask;

	/**
	 * The game goes into the arguments Bundle so the framework can restore it when the fragment is
	 * recreated; setViews reads it back.
	 */
	public static SaveGameDialog newInstance(MutableGame mutableGame) {
		SaveGameDialog frag = new SaveGameDialog();
		Bundle args = new Bundle();
		args.putParcelable(MUTABLE_GAME, mutableGame);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// setViews runs before create, so the dialog opens already filled in.
		mRootView = inflater.inflate(R.layout.new_save_game_dialog, null);

		setViews(mRootView);

		builder.setView(mRootView);
		return builder.create();
	}

	/** A dismissed dialog, by Back for one, stops its running upload task. */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (loadingTask != null) {
			loadingTask.cancel(true);
		}
	}

	/**
	 * A submit answered after the dialog was dismissed shows nothing, but a published game is
	 * still dated uploaded and learns its store key. Returns whether the dialog was dismissed.
	 */
	private boolean answeredAfterDismiss(UploadedRequestData result) {
		if (isAdded()) {
			return false;
		}
		if (result.submitResponse != null && result.submitResponse.isSuccess()) {
			mMutableGame.getAlbum().setUploadDate(new Date());
			Repository.getInstance().gameIsUploaded(mMutableGame, result.submitResponse.getAlbumId());
		}
		return true;
	}

	private void setViews(final View rootView) {
		// Must be read before setViewsWithGameInfo, which dereferences it.
		mMutableGame = getArguments().getParcelable(MUTABLE_GAME);

		// Each picker setup finds its button by id and seeds it with the first option.
		// setupSaveButton runs before the text fields are looked up, which works because its
		// listener reads them only on click.
		setupAgeButton(rootView);
		setupLanguageButton(rootView);
		setupSaveButton(rootView);
		setupSkillsButton(rootView);
		setupProgressView(rootView);

		checkbox = (CheckBox) rootView.findViewById(R.id.public_check_box);
		descriptionEditText = ((EditText) rootView
				.findViewById(R.id.description_edit_text));
		mAlbumNameEditText = ((EditText) rootView.findViewById(R.id.albumName));
		mAlbumNameEditText
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Selects the whole name only while it still starts with the default
						// prefix, so typing replaces it in one go.
						if (hasFocus
								&& isDefaultName(mAlbumNameEditText.getText()
										.toString())) {
							mAlbumNameEditText.setSelectAllOnFocus(true);
							mAlbumNameEditText.selectAll();
						}
					}
				});
		// The name field is locked against editing, so updateGameData sends back the name that
		// setUiElements put there.
		mAlbumNameEditText.setClickable(false);
		mAlbumNameEditText.setEnabled(false);
		mAlbumNameEditText.setFocusable(false);

		mCoverImageView = ((ImageView) rootView
				.findViewById(R.id.book_cover_image_view));

		setViewsWithGameInfo();
	}

	private void setViewsWithGameInfo() {
		// Screen density picks the thumbnail size. The cover is the first ready photo, so the game
		// needs at least one.
		int dpi = getActivity().getResources().getDisplayMetrics().densityDpi;
		Bitmap thumbBitmap = mMutableGame.getSuperAlbum().getReadyPhotos()
				.get(0).getThumbImage(dpi);
		mCoverImageView.setImageBitmap(thumbBitmap);
		// ColorArt derives the name field's background and text colours from the cover thumbnail.
		ColorArt colorArt = new ColorArt(thumbBitmap);
		mAlbumNameEditText.setBackgroundColor(colorArt.getBackgroundColor());
		mAlbumNameEditText.setTextColor(colorArt.getPrimaryColor());
		setType();
	}

	private void setType() {
		// A game with no store key is saved as new; any key means it already exists and is
		// updated.
		if (mMutableGame.metaInfo.storePk == null) {
			mType = Type.SAVE;
		} else {
			mType = Type.UPDATE;
		}

		setUiElements();
	}

	private void setUiElements() {
		Button saveBtn = ((Button) mRootView.findViewById(R.id.save_button));

		switch (mType) {
		case SAVE:
			saveBtn.setText(getResources().getString(R.string.save_game));
			break;
		case UPDATE:
			// Only an update pre-fills the description, so a new game starts blank and needs one
			// typed before upload.
			saveBtn.setText(getResources().getString(R.string.update_game));

			descriptionEditText.setText(mMutableGame.getFullDescription());
			break;
		default:
			break;
		}

		// A failure reading the album name is printed and swallowed, leaving the field as
		// inflated.
		try {
			mAlbumNameEditText
					.setText(mMutableGame.getSuperAlbum().getName());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void setupProgressView(View view) {
		progressView = view.findViewById(R.id.progress_view);
		mProgressWheel = (ProgressWheel) progressView
				.findViewById(R.id.pw_spinner);
	}

	/**
	 * Length is checked before substring, so a short input like "Gam" returns false instead of
	 * throwing. "Game 3" returns true and "game 3" returns false, because equals is
	 * case-sensitive.
	 */
	private boolean isDefaultName(String name) {
		String defaultName = "Game ";
		return !TextUtils.isEmpty(name) && name.length() >= defaultName.length()
				&& name.substring(0, defaultName.length()).equals(defaultName);
	}

	private void setupSkillsButton(View view) {
		mSkillsButton = (Button) view.findViewById(R.id.skills_button);
		UiUtils.makeButtonSelectable(mSkillsButton);
		// The tag holds the selected IDTitle, whose id is sent with the upload. It starts as the
		// first category, so the list needs at least one entry.
		mSkillsButton.setTag(UploadCenter.getInstance().getPublishOptions().data.categories
				.get(0));
		mSkillsButton
				.setText(((IDTitle) mSkillsButton.getTag()).title);

		mSkillsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Options are re-read on every click, so the chooser shows whatever UploadCenter
				// holds at that moment.
				final List<IDTitle> categories = UploadCenter.getInstance().getPublishOptions().data.categories;
				final ArrayList<String> publishOptionsArrayList = getValues(categories);
				SingleChoiceDialog singleChoiceDialog = SingleChoiceDialog
						.newInstance(
								getString(R.string.select_skill),
								publishOptionsArrayList,
								new ChoiceListener() {
									@Override
									public void onChoiceSelected(
											String selectedItem) {
										// Text and tag change together, so the label always names
										// the option whose id will be sent.
										mSkillsButton.setText(selectedItem);
										mSkillsButton
												.setTag(getPublishOptionsByTitle(
														selectedItem,
														categories));
									}
								});
				singleChoiceDialog.show(getActivity()
						.getSupportFragmentManager(), "SingleChoiceDialog");
			}
		});
	}

	/**
	 * Keeps list order, so position i in the chooser matches entry i of the list.
	 */
	private ArrayList<String> getValues(List<IDTitle> categories) {
		ArrayList<String> values = new ArrayList<>();
		for (IDTitle category : categories) {
			values.add(category.getTitle());
		}
		return values;
	}

	/**
	 * Matches titles exactly and returns the first hit, so duplicate titles resolve to the
	 * earliest entry; no match gives null.
	 */
	private IDTitle getPublishOptionsByTitle(String title, List<IDTitle> publishOptions) {
		for(IDTitle publishOption : publishOptions){
			if (publishOption.title.equals(title))
				return publishOption;
		}
		return null;
	}

	private void setupAgeButton(View view) {
		final Button button = (Button) view.findViewById(R.id.age_button);
		UiUtils.makeButtonSelectable(button);
		// Same pattern as the category picker: the first age group is the default, and the tag is
		// replaced on choice.
		button.setTag(UploadCenter.getInstance().getPublishOptions().data.age_groups
				.get(0));
		button.setText(((IDTitle) button.getTag()).title);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final List<IDTitle> ageGroups = UploadCenter.getInstance().getPublishOptions().data.age_groups;
				final ArrayList<String> publishOptionsArrayList = getValues(ageGroups);

				SingleChoiceDialog singleChoiceDialog = SingleChoiceDialog
						.newInstance(
								getString(R.string.select_age),
								publishOptionsArrayList,
								new ChoiceListener() {
									@Override
									public void onChoiceSelected(
											String selectedItem) {
										button.setText(selectedItem);
										button.setTag(getPublishOptionsByTitle(
												selectedItem, ageGroups));
									}
								});
				singleChoiceDialog.show(getActivity()
						.getSupportFragmentManager(), "SingleChoiceDialog");
			}
		});
		// Kept in a field because the upload callbacks read its tag for ageId.
		ageButton = button;

	}

	private void setupLanguageButton(View view) {

		final Button button = (Button) view.findViewById(R.id.language_button);
		UiUtils.makeButtonSelectable(button);
		button.setTag(UploadCenter.getInstance().getPublishOptions().data.languages
				.get(0));
		button.setText(((IDTitle) button.getTag()).title);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final List<IDTitle> languages = UploadCenter.getInstance().getPublishOptions().data.languages;
				final ArrayList<String> publishOptionsArrayList = getValues(languages);

				SingleChoiceDialog singleChoiceDialog = SingleChoiceDialog
						.newInstance(
								getString(R.string.select_language),
								publishOptionsArrayList,
								new ChoiceListener() {
									@Override
									public void onChoiceSelected(
											String selectedItem) {
										button.setText(selectedItem);
										button.setTag(getPublishOptionsByTitle(
												selectedItem, languages));
									}
								});

				singleChoiceDialog.show(getActivity()
						.getSupportFragmentManager(), "SingleChoiceDialog");
			}
		});
		// Kept in a field because the upload callbacks read its tag for langId.
		languageButton = button;

	}

	private void setupSaveButton(View view) {
		Button button = (Button) view.findViewById(R.id.save_button);
		UiUtils.makeButtonSelectable(button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// SAVE always sends the files. UPDATE sends them again when the game has no upload
				// date or was modified since, and otherwise sends only metadata. Example: a
				// modification at 10:05 after an upload at 10:00 gives a full upload.
				switch (mType) {
				case SAVE:
					ttbPlusMetaDataUpload();
					break;
				case UPDATE:
					if (mMutableGame.getAlbum().getUploadDate() == null
							|| mMutableGame.getAlbum().getModifiedDate()
									.after(mMutableGame.getAlbum().getUploadDate()))
						ttbPlusMetaDataUpload();
					else
						metaDataUpload();
					break;
				default:
					break;
				}
			}
		});
	}

	private void ttbPlusMetaDataUpload() {
		String descriptionText = descriptionEditText.getText().toString();
		// An empty description stops the upload before any task starts or any progress shows.
		if (descriptionText == null || descriptionText.isEmpty()) {
			Toast.makeText(getActivity(),
					"Please provide a short description for your game",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// S3 credentials are created up front so the upload task has them. Failure aborts before
		// the overlay appears.
		if (!UploadCenter.getInstance().createS3Credentials()) {
			Toast.makeText(getActivity(),
					"Can't create AWS Credentials. Please try again later",
					Toast.LENGTH_SHORT).show();
			return;
		}

		setProgressStatus("Uploading...");

		// The edited name and description go into the game before the task starts, so the upload
		// carries them.
		updateGameData();

		showProgress();

		/**
		 * 1. Upload game files
		 * 2. Submit meta information
		 */
		loadingTask = UploadCenter.getInstance().prepareGameForUpload(
				mMutableGame, new UploadCenter.ProgressListener() {
					@Override
					public void onProgress(final String[] params) {
						setProgressStatus(params[0]);

						// The optional second value is parsed as an integer and multiplied by 3.6
						// for the wheel: "50" gives 180 and "100" gives 360.
						if (params.length > 1)
							mProgressWheel
									.setProgress((int) (Integer
											.parseInt(params[1]) * 3.6));
					}

					@Override
					public void onDone(final UploadedRequestData result) {
						// Only a successful preparation goes on to submit. The picker IDs and
						// public flag are written into the same result object that submit then
						// receives.
						if (result.result) {
							result.description = mMutableGame
									.getFullDescription();
							result.langId = ((IDTitle) languageButton
									.getTag()).id;
							result.ageId = ((IDTitle) ageButton.getTag()).id;
							result.catId = ((IDTitle) mSkillsButton
									.getTag()).id;
							// The public flag travels as 1 or 0.
							result.pblic = checkbox.isChecked() ? 1 : 0;
							setProgressStatus("Submitting changes");
							UploadCenter.getInstance().submitUploadedGame(
									result, new UploadCenter.ProgressListener() {
										@Override
										public void onProgress(String[] params) {
										}

										@Override
										public void onDone(
												UploadedRequestData result) {
											// Checked first, so a late answer never touches the
											// views of a dismissed dialog.
											if (answeredAfterDismiss(result)) {
												return;
											}
											hideProgress();
											// A missing response shows "Unknown error". A failure
											// shows its reason, or "Unknown error" when the reason
											// is null.
											if (result.submitResponse == null) {
												Toast.makeText(
														getActivity(),
														"Unknown error",
														Toast.LENGTH_SHORT)
														.show();
											} else if (!result.submitResponse
													.isSuccess()) {
												String message = result.submitResponse
														.getFailReason() == null ? "Unknown error"
														: result.submitResponse
																.getFailReason();
												Toast.makeText(getActivity(),
														message,
														Toast.LENGTH_SHORT)
														.show();
											} else {
												// Only a successful upload dates it, so a failed one
												// is sent whole again.
												mMutableGame.getAlbum().setUploadDate(new Date());
												// A failed local save is only printed; the game is
												// still registered as uploaded and the dialog still
												// closes.
												try {
													mMutableGame
															.save(getActivity());
												} catch (NullPointerException e) {
													e.printStackTrace();
												} catch (IOException e) {
													e.printStackTrace();
												}
												Repository
														.getInstance()
														.gameIsUploaded(
																mMutableGame,
																result.submitResponse
																		.getAlbumId());

												// Only this branch closes the dialog. On any failure
												// it stays open with the fields intact for another
												// try.
												SaveGameDialog.this.dismiss();
												Toast.makeText(getActivity(),
														"Upload successful",
														Toast.LENGTH_LONG)
														.show();
											}
										}
									});
						} else {
							// A preparation failure shows its reason and hides the overlay,
							// leaving the dialog open.
							Toast.makeText(getActivity(), result.failReason,
									Toast.LENGTH_SHORT).show();
							hideProgress();
						}
					}
				});
	}

	/**
	 * Metadata-only path for a game that was uploaded and not modified since. It follows the same
	 * steps as ttbPlusMetaDataUpload but needs no credentials and uses prepareGame. Its progress
	 * messages carry only text, so the wheel gets no progress value.
	 */
	private void metaDataUpload() {
		String descriptionText = descriptionEditText.getText().toString();
		if (descriptionText == null || descriptionText.isEmpty()) {
			Toast.makeText(getActivity(),
					"Please provide a short description for your game",
					Toast.LENGTH_SHORT).show();
			return;
		}

		setProgressStatus("Uploading...");

		updateGameData();

		showProgress();

		loadingTask = UploadCenter.getInstance().prepareGame(mMutableGame,
				new UploadCenter.ProgressListener() {
					@Override
					public void onProgress(final String[] message) {
						setProgressStatus(message[0]);
					}

					@Override
					public void onDone(final UploadedRequestData result) {
						if (result.result) {
							result.description = mMutableGame
									.getFullDescription();
							result.langId = ((IDTitle) languageButton
									.getTag()).id;
							result.ageId = ((IDTitle) ageButton.getTag()).id;
							result.catId = ((IDTitle) mSkillsButton
									.getTag()).id;
							result.pblic = checkbox.isChecked() ? 1 : 0;
							setProgressStatus("Submitting changes");
							UploadCenter.getInstance().submitUploadedGame(
									result, new UploadCenter.ProgressListener() {
										@Override
										public void onProgress(String[] params) {
										}

										@Override
										public void onDone(
												UploadedRequestData result) {
											// Same late-answer check as the file-upload path.
											if (answeredAfterDismiss(result)) {
												return;
											}
											hideProgress();
											if (result.submitResponse == null) {
												Toast.makeText(
														getActivity(),
														"Unknown error",
														Toast.LENGTH_SHORT)
														.show();
											} else if (!result.submitResponse
													.isSuccess()) {
												String message = result.submitResponse
														.getFailReason() == null ? "Unknown error"
														: result.submitResponse
																.getFailReason();
												Toast.makeText(getActivity(),
														message,
														Toast.LENGTH_SHORT)
														.show();
											} else {
												// Stamping the upload date after success keeps the
												// next click on an unchanged game on this
												// metadata-only path.
												mMutableGame.getAlbum().setUploadDate(new Date());
												try {
													mMutableGame
															.save(getActivity());
												} catch (NullPointerException e) {
													e.printStackTrace();
												} catch (IOException e) {
													e.printStackTrace();
												}
												Repository
														.getInstance()
														.gameIsUploaded(
																mMutableGame,
																result.submitResponse
																		.getAlbumId());

												SaveGameDialog.this.dismiss();
												Toast.makeText(getActivity(),
														"Upload successful",
														Toast.LENGTH_LONG)
														.show();
											}
										}
									});
						} else {
							Toast.makeText(getActivity(), result.failReason,
									Toast.LENGTH_SHORT).show();
							hideProgress();
						}
					}
				});
	}

	/**
	 * The cover image is rebuilt so the upload reflects the game's current state.
	 */
	private void updateGameData() {
		mMutableGame.setName(mAlbumNameEditText.getText().toString());
		mMutableGame.setFullDescription(descriptionEditText.getText()
				.toString());

		mMutableGame.getAlbum().recreateCoverImage(getActivity());
	}

	private void showProgress() {
		Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.fadein);
		progressView.startAnimation(fadeInAnimation);
		progressView.setVisibility(View.VISIBLE);

		// Only UPDATE spins the wheel indefinitely. In SAVE it moves only with the progress values
		// sent during file upload.
		switch (mType) {
		case UPDATE:
			mProgressWheel.spin();
			break;
		default:
			break;
		}
	}

	private void hideProgress() {
		Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.fadeout);
		progressView.startAnimation(fadeOutAnimation);
		progressView.setVisibility(View.GONE);

		switch (mType) {
		case UPDATE:
			mProgressWheel.stopSpinning();
			break;
		default:
			break;
		}
	}

	/**
	 * Status text lives on the wheel, so text set before showProgress appears once the overlay
	 * fades in.
	 */
	private void setProgressStatus(String status) {
		mProgressWheel.setText(status);
	}

	/**
	 * Hides the overlay, then cancels and forgets the running task, so a later onDismiss has
	 * nothing to cancel.
	 */
	private void cancelProgress() {
		hideProgress();
		if (loadingTask != null) {
			loadingTask.cancel(true);
			loadingTask = null;
		}
	}

	/**
	 * Overlay visibility is the only record of whether an upload is in progress.
	 */
	private boolean isProgressShown() {
		return progressView.getVisibility() == View.VISIBLE;
	}

}

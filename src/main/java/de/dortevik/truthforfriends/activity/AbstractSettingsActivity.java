/*
 * Shared base for the profile settings screens: it binds the name, age and gender rows, the
 * profile image and a connect button from a layout the subclass chooses, and redraws them from the
 * cached user on each resume. Tapping a row opens a dialog whose save button builds a
 * SaveSettingsParams with the session id and just the edited field, then hands it to saveSettings.
 * saveSettings sends the request and, on success, stores the returned user in the application and
 * redraws. The image opens a camera-or-gallery choice that starts CaptureImage for a result. The
 * connect button defers to the auth manager, and subclasses supply the layout, tracking location
 * and post-connect reaction.
 */
package de.dortevik.truthforfriends.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.android.R;

import de.dortevik.truthforfriends.api.RequestSuccessListener;
import de.dortevik.truthforfriends.api.account.SaveSettingsParams;
import de.dortevik.truthforfriends.api.account.SaveSettingsRequest;
import de.dortevik.truthforfriends.api.account.SaveSettingsResult;
import de.dortevik.truthforfriends.api.entities.Age;
import de.dortevik.truthforfriends.api.entities.User;
import de.dortevik.truthforfriends.api.entities.User.Gender;
import de.dortevik.truthforfriends.application.TruthForFriends;
import de.dortevik.truthforfriends.controller.AuthManager;
import de.dortevik.truthforfriends.flurry.Flurry;
import de.dortevik.truthforfriends.widgets.NullableRemoteImageView;

public abstract class AbstractSettingsActivity extends AbstractActivity
			implements View.OnClickListener {
		
		/**
		 * Checked against the trimmed name when saving: "  ab " trims to 2 characters and is
		 * rejected with the nameInvalid dialog.
		 */
		private final static int NAME_MIN_LENGTH = 3;
		/**
		 * Applied through a LengthFilter while typing, so the name field in the dialog can never
		 * hold more than 20 characters.
		 */
		private final static int NAME_MAX_LENGTH = 20;
	
		private TextView tvName;
		private TextView tvAge;
		private TextView tvGender;
		private TableRow rowName;
		private TableRow rowAge;
		private TableRow rowGender;
		private NullableRemoteImageView rivImage;
		private RelativeLayout rlChangeImage;
		private Button btnConnectWithFacebook;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// The layout must be set before the lookups below; every id used here must exist in a
			// subclass layout, except rlChangeImage, whose absence is handled in initEventHandler.
			setContentView(this.getLayoutResourceId());

			this.tvName = (TextView) findViewById(R.id.tvName);
			this.tvAge = (TextView) findViewById(R.id.tvAge);
			this.tvGender = (TextView) findViewById(R.id.tvGender);
			
			this.rowName = (TableRow) findViewById(R.id.rowName);
			this.rowAge = (TableRow) findViewById(R.id.rowAge);
			this.rowGender = (TableRow) findViewById(R.id.rowGender);
			
			this.rlChangeImage = (RelativeLayout) findViewById(R.id.rlChangeImage);
			this.rivImage = (NullableRemoteImageView) findViewById(R.id.rivImage);
			
			this.btnConnectWithFacebook = (Button) findViewById(R.id.btnConnectWithFacebook);
			// Wired only after every view field is assigned, because the handlers dereference
			// them.
			this.initEventHandler();
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			// Redrawing on every resume also picks up user changes made while this screen was in
			// the background.
			this.showSettings();
		}
		
		protected abstract int getLayoutResourceId();
		
		/**
		 * One code for both image options, so onActivityResult redraws after either camera or
		 * gallery returns.
		 */
		private final static int REQUEST_CAPTURE = 100; 
		
		@Override
		protected void onActivityResult(final int requestCode,
				final int resultCode, final Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Every result goes to the auth manager first, whatever its request code, so login
			// callbacks started from this screen are handled too.
			this.auth.authorizeCallback(requestCode, resultCode, data);
			
			// The redraw runs for any result code, including a cancelled capture.
			if(requestCode == REQUEST_CAPTURE) {
				this.showSettings();
			}
		}
		
		private void initEventHandler() {
			this.initNameHandler();
			this.initAgeHandler();
			this.initGenderHandler();

			// If the layout has a separate change-image area, only that area takes taps; otherwise
			// the image itself does. onClick handles both ids in one branch.
			if(this.rlChangeImage != null) {
				this.rlChangeImage.setOnClickListener(this);
			} else {
				this.rivImage.setOnClickListener(this);
			}

			this.btnConnectWithFacebook.setOnClickListener(this);
		}
		
		private void initNameHandler() {
			this.rowName.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// A new field is built for each tap and prefilled with the cached name, so the
					// dialog always starts from the current value.
					final EditText edtName = new EditText(AbstractSettingsActivity.this);
					edtName.setInputType(InputType.TYPE_CLASS_TEXT);
					InputFilter[] filters = new InputFilter[1];
		            filters[0] = new InputFilter.LengthFilter(NAME_MAX_LENGTH);
		            edtName.setFilters(filters);
					edtName.setText(AbstractSettingsActivity.this.getCachedUser().getName());
					
						new AlertDialog.Builder(AbstractSettingsActivity.this).setTitle(R.string.enterName)
						.setCancelable(true)
						.setView(edtName)
						.setPositiveButton(R.string.save,
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int which) {
										String name = edtName.getText().toString();
										// Only the trimmed length is tested; the text exactly as
										// entered is what goes into the params.
										if(name.trim().length() >= NAME_MIN_LENGTH) {
											// The params carry the session id and, besides that,
											// only the name.
											SaveSettingsParams params = new SaveSettingsParams(
													AbstractSettingsActivity.this.auth.getSessionId());
											params.setName(name);
											AbstractSettingsActivity.this
													.saveSettings(params);
										} else {
											AbstractSettingsActivity.this.errorHandler.showDialog(R.string.nameInvalid);
										}
									}
								}).show();
						}
					
			});
		}

		private void initAgeHandler() {
			this.rowAge.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
					final User user = AbstractSettingsActivity.this.getCachedUser();
					// The radio group sits inside a ScrollView so a long list of ages can scroll
					// within the dialog.
					final ScrollView scroller = new ScrollView(AbstractSettingsActivity.this);
					final RadioGroup grpAge = new RadioGroup(AbstractSettingsActivity.this);				 
					
					final int offsetSmall = AbstractSettingsActivity.this.getResources().getDimensionPixelOffset(R.dimen.offsetSmall);
					grpAge.setPadding(offsetSmall, offsetSmall, offsetSmall, offsetSmall);
					scroller.addView(grpAge);
					
					// Each button's id is its age index, from 0 to getCountOfAges() - 1, so the
					// checked id read on save turns straight back into an Age. The button matching
					// the user's current age value starts checked.
					for(int age = 0; age < Age.getCountOfAges(); age++) {
						
						RadioButton rdAge = new RadioButton(AbstractSettingsActivity.this);
						rdAge.setText(Age.getText(age));
						rdAge.setId(age);
						
						if(user.hasAge() && user.getAge().getValue() == age) {
							rdAge.setChecked(true);
						}
						
						grpAge.addView(rdAge);
					}
					
					new AlertDialog.Builder(AbstractSettingsActivity.this)
						.setView(scroller)
						.setTitle(R.string.enterAge)
						.setCancelable(true)
						.setPositiveButton(R.string.save,
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int which) {
										SaveSettingsParams params = new SaveSettingsParams(
												AbstractSettingsActivity.this.auth.getSessionId());
										int age = grpAge.getCheckedRadioButtonId();
										// -1 means no button is checked, which can happen when the
										// user has no age and none was picked; an error dialog
										// shows and nothing is saved.
										if(age == -1) {
											AbstractSettingsActivity.this
											.errorHandler
											.showDialog(R.string.selectOne);
										} else {
											params.setAge(new Age(age));
											AbstractSettingsActivity.this
													.saveSettings(params);
										}
									}
								}).show();
					
				}
			});
		}

		private void initGenderHandler() {
			this.rowGender.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
					final RadioGroup grpGender = new RadioGroup(AbstractSettingsActivity.this);
					final int offsetSmall = AbstractSettingsActivity.this.getResources().getDimensionPixelOffset(R.dimen.offsetSmall);
					grpGender.setPadding(offsetSmall, offsetSmall, offsetSmall, offsetSmall);
			 
					final User user = AbstractSettingsActivity.this.getCachedUser();
					
					//Male
					RadioButton rdGenderMale = new RadioButton(AbstractSettingsActivity.this);
					Gender genderMale = Gender.MALE;
					rdGenderMale.setText(genderMale.getStringId());
					// The button id is the gender's numeric value, so Gender.fromValue on save
					// recovers the same constant.
					rdGenderMale.setId(genderMale.getValue());
					// getGender() is used without a null check, so the cached user must carry a
					// gender when this dialog opens.
					if(user.getGender().equals(Gender.MALE)) {
						rdGenderMale.setChecked(true);
					}
					grpGender.addView(rdGenderMale);
					
					//Female
					Gender genderFemale = Gender.FEMALE;
					RadioButton rdGenderFemale = new RadioButton(AbstractSettingsActivity.this);
					rdGenderFemale.setText(genderFemale.getStringId());
					rdGenderFemale.setId(genderFemale.getValue());
					if(user.getGender().equals(Gender.FEMALE)) {
						rdGenderFemale.setChecked(true);
					}
					grpGender.addView(rdGenderFemale);
					
					new AlertDialog.Builder(AbstractSettingsActivity.this)
					.setTitle(R.string.enterGender)
					.setView(grpGender)
					.setCancelable(true)
					.setPositiveButton(R.string.save,
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int which) {
									SaveSettingsParams params = new SaveSettingsParams(
											AbstractSettingsActivity.this.auth.getSessionId());
									int gender = grpGender.getCheckedRadioButtonId();
									// -1 only when neither button is checked, i.e. the user's
									// gender was neither MALE nor FEMALE and none was picked.
									if(gender == -1) {
										AbstractSettingsActivity.this
										.errorHandler.showDialog(R.string.selectOne);
									} else {
										params.setGender(Gender.fromValue(gender));
										AbstractSettingsActivity.this
												.saveSettings(params);
									}
								}
							}).show();
				}
			});
		}
		
		/**
		 * Draws the cached user into the views. Without a user it logs and shows the error
		 * handler's back-off dialog instead. Age text is only set when the user has an age, so an
		 * earlier text stays otherwise. The connect button is only hidden here, never shown again.
		 */
		protected void showSettings() {
			User user = this.getCachedUser();
			if(user == null) {
				Log.e(this.getClass().getName(), "user was null");
				this.errorHandler.showErrorDialogAndBackOff();
			} else {
				if(user.isFacebookConnected()) {
					this.getBtnConnectWithFacebook().setVisibility(View.GONE);
				}
				
				this.tvName.setText(user.getName());
				if(user.hasAge()) {
					this.tvAge.setText(user.getAge().getText());
				}
				this.tvGender.setText(user.getGender().getStringId());
				this.rivImage.loadImageUrl(user.getImageUrl());
			}
		}
		
		public TextView getTvName() {
			return tvName;
		}

		public TextView getTvAge() {
			return tvAge;
		}

		public TextView getTvGender() {
			return tvGender;
		}

		public TableRow getRowName() {
			return rowName;
		}

		public TableRow getRowAge() {
			return rowAge;
		}

		public TableRow getRowGender() {
			return rowGender;
		}

		public Button getBtnConnectWithFacebook() {
			return btnConnectWithFacebook;
		}
		

		/**
		 * Shows the busy indicator, then runs the request with the shared error handler. On
		 * success it hides the indicator, replaces the application's user with the returned one
		 * and redraws through showSettings.
		 */
		protected void saveSettings(final SaveSettingsParams params) {
			AbstractSettingsActivity.this.showIndicator();
			SaveSettingsRequest request = new SaveSettingsRequest(
					AbstractSettingsActivity.this, AbstractSettingsActivity.this.errorHandler,
					new RequestSuccessListener<SaveSettingsResult>() {
						public void onSuccess(
								final SaveSettingsResult pResult) {
							AbstractSettingsActivity.this.hideIndicator();
							
							TruthForFriends app = AbstractSettingsActivity.this.getApplicationContext();
							app.setUser(pResult.getUser());

							AbstractSettingsActivity.this.showSettings();
						}
					});
			request.execute(params);
		}

		public void onClick(final View view) {			
			switch(view.getId()) {
			case R.id.rivImage:
			case R.id.rlChangeImage:
				new AlertDialog.Builder(AbstractSettingsActivity.this)
					.setMessage(R.string.selectCaptureOrPick)
					.setPositiveButton(R.string.captureWithCam, new DialogInterface.OnClickListener() {
						
						public void onClick(final DialogInterface dialog, final int which) {
							// The "method" extra tells CaptureImage which button was chosen: 1 for
							// the camera, 2 for the gallery.
							Intent intent = new Intent(AbstractSettingsActivity.this, CaptureImage.class);
							intent.putExtra("method", 1);
							AbstractSettingsActivity.this.startActivityForResult(intent, REQUEST_CAPTURE);
						}
					})
					.setNegativeButton(R.string.pickFromGallery, new DialogInterface.OnClickListener() {
						
						public void onClick(final DialogInterface dialog, final int which) {
							Intent intent = new Intent(AbstractSettingsActivity.this, CaptureImage.class);
							intent.putExtra("method", 2);
							AbstractSettingsActivity.this.startActivityForResult(intent, REQUEST_CAPTURE);							
						}
					})
					.setCancelable(true)
					.show();
				break;
			case R.id.btnConnectWithFacebook:
				this.connectToFacebook();
				break;
			}
		}
		
		protected void connectToFacebook() {
			// Only a successful connect reaches the subclass hook; a cancel does nothing.
			this.auth.connectToFacebook(this, this.getFbConnectLocation(), this.errorHandler, new AuthManager.FacebookConnectListener() {
				public void onSuccess() {
					AbstractSettingsActivity.this.onFbConnectSuccess();
				}
				public void onCancel() {
				}
			});
		}
		
		/**
		 * Location passed to the auth manager with each connect attempt started from this screen.
		 */
		protected abstract Flurry.FbConnectLocation getFbConnectLocation();
		protected abstract void onFbConnectSuccess();
		
	}

/*
 * Shows the signed-in user's settings page and lets the user change name, age, profile picture,
 * password, referral code, payout email and secure mode. updateViews copies values from the
 * AppPrefs session into the page. Each change goes through a dialog that fills the shared
 * requestParams map and then calls a method that posts that map through ApiClient. Most response
 * handlers treat status "2" as an expired session; where "1" is checked, the new value is written
 * back to the session before the views are redrawn. onCreateView sets session and mainActivity,
 * onViewCreated binds the views and listeners, and onResume calls updateViews, so all three run
 * before any click handler can use them.
 */
package com.galdara.boltahai;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.galdara.boltahai.services.ApiClient;
import com.galdara.boltahai.services.ResponseHandler;
import com.galdara.boltahai.utils.AppPrefs;
import com.galdara.boltahai.utils.BaseFragment;
import com.galdara.boltahai.utils.DeviceUtils;
import com.galdara.boltahai.utils.DialogHelper;
import com.galdara.boltahai.utils.FieldEditor;
import com.galdara.boltahai.utils.ResponseParser;
import com.galdara.boltahai.view.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends BaseFragment implements
		OnClickListener {
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult to tell a
	 * camera capture from a gallery pick; the two values must differ for that test to work.
	 */
	private static final int CAMERA_REQUEST = 10;
	private static final int GALLERY_REQUEST = 11;

	/**
	 * Session store that supplies the tokens, endpoint URLs and profile values used here; it is
	 * created in onCreateView and replaced with a new instance inside submitReferral's response
	 * handler.
	 */
	private AppPrefs session;
	/**
	 * Host activity cast from getActivity() in onCreateView; its progress dialog and home
	 * controller are used by the request methods and by onResume.
	 */
	private MainFragmentActivity mainActivity;
	private EditText ageEditText, nameEditText;
	private ImageView userImageView;
	/**
	 * Parameters for the next request. Each dialog or save method replaces it with a fresh map
	 * just before calling the method that posts it, so the map must be built immediately before
	 * that call; refreshProfile uses a local map of its own instead.
	 */
	private Map<String, String> requestParams;
	private TextView nameTextView, ageTextView, emailTextView,
			phoneNumberTextView, dataUsageTextView, countryTextView;
	/**
	 * Set to true in onActivityResult once a camera or gallery result comes back with RESULT_OK.
	 */
	private boolean pictureChanged;
	/**
	 * Image loader options built in onViewCreated and shared by the page's profile image and the
	 * larger image in the picture dialog.
	 */
	private DisplayImageOptions imageOptions;


	private void uploadPicture(Bitmap bm) {
		// Opens the progress dialog, uploads the bitmap and lets the callback close it. Status "2"
		// shows the session-expired dialog, "0" shows the message currently held by the session,
		// and any other status redraws the views from the session.
		mainActivity.showProgressDialog();
		ApiClient.getInstance(getActivity()).uploadImage(bm,
				new ResponseHandler() {

					@Override
					public void onResponse(String response) {
						// A null response counts as a failed upload. The attached-activity check
						// applies only to a non-null body, so parsing and the status dialogs are
						// skipped when the fragment has been detached.
						if (response != null) {
							ResponseParser responseParser = new ResponseParser();
							if (getActivity() != null) {
								responseParser.parseUpdateResponse(response,
										getActivity());
								if (responseParser.status.equals("2")) {
									DialogHelper
											.showSessionExpired(getActivity());
								} else if (responseParser.status
										.equals("0")) {
									DialogHelper.showMessage(getActivity(),
											session.getMessage(), false);
								} else {
									updateViews();
								}
							}
						} else {
							// The alert is wrapped in a try so that any exception raised while
							// showing it is printed and does not escape the network callback.
							try {
								DialogHelper
										.showMessage(
												getActivity(),
												"Upload was unsuccessful. Please try again.",
												true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Placed after both branches so the dialog opened at the top is closed on
						// success and on failure alike.
						mainActivity.dismissProgressDialog();
					}
				});
	}

	/**
	 * sends the age to the backend server and updates the UI
	 */
	private void updateAge(final String ageValue) {
		// Posts the map that saveAge built. ageValue is held by the callback, and only a status
		// "1" reply stores it in the session; updateViews then copies it to both the age text view
		// and the age edit field.
		ApiClient.getInstance(getActivity()).post(
				session.getBaseUrl() + session.getUpdateNameUrl(),
				requestParams, new ResponseHandler() {

					@Override
					public void onResponse(String response) {
						if (response != null) {
							// Starts from an empty object so that a body that fails to parse
							// yields "" for both status and message rather than a null reference.
							// An empty status matches neither "2" nor "1", so only the toast runs.
							JSONObject jsonResponse = new JSONObject();
							try {
								jsonResponse = new JSONObject(response);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String status = jsonResponse.optString("status");
							session.setMessage(jsonResponse
									.optString("message"));
							// Status "2" means the session expired. Any other status shows the
							// server message as a toast, and only "1" also commits the value.
							if (status.equals("2")) {
								DialogHelper.showSessionExpired(getActivity());
							} else {
								if (status.equals("1")) {
									session.setAge(ageValue);
									updateViews();
								}
								if (getActivity() != null) {
									Toast.makeText(getActivity(),
											session.getMessage(),
											Toast.LENGTH_LONG).show();
								}
							}
						} else {
							// The try keeps an exception raised while showing the no-internet
							// alert from escaping the callback.
							try {
								DialogHelper.showNoInternetAlert(getActivity());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * saves the edited age and name and switches back to the text views
	 */
	private void saveEditedFields() {
		// Each field is checked on its own, so when both edit fields are visible both are saved
		// and closed. swapVisibility gets the edit field first here, the reverse of the argument
		// order onClick uses to open editing.
		if (ageEditText.getVisibility() == View.VISIBLE) {
			// Saving comes before the swap because saveAge reads the edit text. The swap runs even
			// when saveAge sends nothing (empty or unchanged input), so the field closes either
			// way.
			saveAge();
			FieldEditor.swapVisibility(ageEditText, ageTextView);
			DeviceUtils.hideKeyboard(getActivity());
		}
		if (nameEditText.getVisibility() == View.VISIBLE) {
			saveName();
			FieldEditor.swapVisibility(nameEditText, nameTextView);
			DeviceUtils.hideKeyboard(getActivity());
		}
	}

	/**
	 * sends the name to the backend server and updates the UI
	 */
	private void updateName(final String nameValue) {
		// Works like updateAge but stores nameValue as the user name when the reply's status is
		// "1". It relies on requestParams having just been built by saveName.
		ApiClient.getInstance(getActivity()).post(
				session.getBaseUrl() + session.getUpdateNameUrl(),
				requestParams, new ResponseHandler() {

					@Override
					public void onResponse(String response) {
						if (response != null) {
							// An unparseable body leaves this empty object, so status and message
							// read as "" and only the toast path runs.
							JSONObject jsonResponse = new JSONObject();
							try {
								jsonResponse = new JSONObject(response);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String status = jsonResponse.optString("status");
							session.setMessage(jsonResponse
									.optString("message"));
							// Status "2" shows the session-expired dialog; every other status
							// toasts the server message, and only "1" saves the name and redraws.
							if (status.equals("2")) {
								DialogHelper.showSessionExpired(getActivity());
							} else {
								if (status.equals("1")) {
									session.setUserName(nameValue);
									updateViews();
								}
								if (getActivity() != null) {
									Toast.makeText(getActivity(),
											session.getMessage(),
											Toast.LENGTH_LONG).show();
								}
							}
						} else {
							try {
								DialogHelper.showNoInternetAlert(getActivity());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * save the age entered by user
	 */
	private void saveAge() {
		// Only an entirely empty field is refused with the compulsory-fields toast; trimming
		// happens afterwards, on the value that is compared and sent.
		if (ageEditText.getText().toString().equals("")) {
			Toast.makeText(getActivity(),
					getString(R.string.fields_compulsary_msg),
					Toast.LENGTH_LONG).show();
		} else {
			String currentAge = ageEditText.getText().toString().trim();
			// No request is sent when the trimmed value equals the stored age. For example, a
			// stored "25" and typed " 25 " both give "25", so nothing is posted.
			if (!session.getAge().equals(currentAge)) {
				// A new map replaces the field so that keys left by an earlier request, such as
				// name, password or referral, are not sent along.
				requestParams = new LinkedHashMap<String, String>();
				requestParams.put("userId", session.getUserId());
				requestParams.put("token", session.getAccessToken());
				requestParams.put("auth_token", session.getAuthToken());
				requestParams.put("age", currentAge);
				updateAge(currentAge);
			}
		}
	}

	/**
	 * sends request to server to save the paypal email
	 */
	private void updatePaypalEmail(final String email) {
		// Posts the map built in showPaypalDialog with the progress dialog open, and closes it
		// after the response. Every status except "2" shows session.getMessage() in an HTML alert
		// whose OK button only dismisses it.
		mainActivity.showProgressDialog();
		ApiClient.getInstance(getActivity()).post(
				session.getBaseUrl() + session.getUpdateEmailUrl(),
				requestParams, new ResponseHandler() {

					@Override
					public void onResponse(String response) {
						if (response != null) {
							ResponseParser responseParser = new ResponseParser();
							responseParser.parsePaypalResponse(response, getActivity());
							// The status comes from parsePaypalResponse; "2" stops here with the
							// session-expired dialog, and no message alert is shown.
							if (responseParser.status.equals("2")) {
								DialogHelper.showSessionExpired(getActivity());
							} else {
								ArrayList<Object> mainList = DialogHelper
										.showHtmlAlert(getActivity(),
												session.getMessage());
								// showHtmlAlert returns a list holding the dialog at index 0, the
								// OK button at 1 and a cancel button at 2. The casts here and in
								// the other dialogs depend on that order.
								final Dialog dialog = (Dialog) mainList.get(0);
								Button okButton = (Button) mainList.get(1);
								okButton.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
								// The alert appears for every status other than "2", so failures
								// also reach the user through the server message, but the email is
								// saved in the session only on "1".
								if (responseParser.status.equals("1")) {
									session.setPaypalEmail(email);
								}
							}
						} else {
							try {
								DialogHelper.showNoInternetAlert(getActivity());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						mainActivity.dismissProgressDialog();
					}
				});
	}

	/**
	 * save the user entered name
	 */
	private void saveName() {
		// Only a completely empty name is refused. Any other input is trimmed and compared with
		// the stored name before a request is built.
		if (nameEditText.getText().toString().equals("")) {
			Toast.makeText(getActivity(),
					getString(R.string.fields_compulsary_msg),
					Toast.LENGTH_LONG).show();

		} else {
			String name = nameEditText.getText().toString().trim();
			// An unchanged name, compared after trimming, sends nothing. For example, stored
			// "Asha" and typed "Asha " gives no request.
			if (!session.getUserName().equals(name)) {
				requestParams = new LinkedHashMap<String, String>();
				requestParams.put("userId", session.getUserId());
				requestParams.put("token", session.getAccessToken());
				requestParams.put("auth_token", session.getAuthToken());
				// The request carries the edit text as typed, while the trimmed name is what
				// updateName stores in the session on success.
				requestParams.put("userName", nameEditText.getText().toString());
				updateName(name);
			}
		}
	}

	/**
	 * show a custom alert dialog for referral code
	 */
	private void showReferralDialog() {
		// Reuses the custom_alert layout and fills its dialogs container with views built in code.
		// The first is a row with a label, the user's referral code and a share icon. Below it is
		// an add-referrer label that opens showAddReferralDialog unless the session says a
		// referrer is already set.
		final CustomDialog referralDialog = new CustomDialog(getActivity(),
				LayoutParams.WRAP_CONTENT, R.color.white, false);
		View containerView = getActivity().getLayoutInflater().inflate(
				R.layout.custom_alert, null);
		((LinearLayout) referralDialog.findViewById(R.id.content_frame))
				.addView(containerView);
		referralDialog.setCancelable(true);
		referralDialog.setTitle(getString(R.string.referral_details));
		LinearLayout container = (LinearLayout) referralDialog.findViewById(R.id.dialogs);
		// Clears the container's own child views so only the rows added below appear in it.
		container.removeAllViews();
		final Button okButton = (Button) referralDialog.findViewById(R.id.btCancel);
		// The spaces around the text and setEms(5) widen the close button.
		okButton.setText("   " + getString(R.string.close) + "   ");
		okButton.setEms(5);
		Button changeButton = (Button) referralDialog.findViewById(R.id.btChange);
		// Only the close button is used here, so the change button is hidden.
		changeButton.setVisibility(View.GONE);

		LinearLayout referralContainer = new LinearLayout(getActivity());
		referralContainer.setGravity(Gravity.CENTER);
		referralContainer.setOrientation(LinearLayout.HORIZONTAL);

		TextView fixedLabel = new TextView(getActivity());
		fixedLabel.setText(getString(R.string.referral_code));
		fixedLabel.setTextColor(Color.BLACK);
		fixedLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				getResources().getDimension(R.dimen.abc_action_bar_default_padding_material));

		// getDimension returns pixels as a float, and the casts truncate it. For example, 15.75
		// becomes 15.
		int smallPadding = (int) getResources().getDimension(R.dimen.abc_action_bar_subtitle_bottom_margin_material);
		// The larger padding goes on the left and right of the code box and above the add-referrer
		// label; the smaller one goes on the top and bottom of the code box and around the share
		// icon.
		int padding = (int) getResources().getDimension(R.dimen.abc_action_bar_default_padding_material);

		TextView referralCodeLabel = new TextView(getActivity());
		referralCodeLabel.setText(session.getReferralCode());
		referralCodeLabel.setPadding(padding, smallPadding, padding,
				smallPadding);
		referralCodeLabel.setTextColor(Color.BLACK);
		referralCodeLabel
				.setBackgroundResource(android.R.drawable.editbox_background_normal);
		referralCodeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				getResources().getDimension(R.dimen.abc_action_bar_default_padding_material));

		ImageView shareButton = new ImageView(getActivity());
		shareButton.setImageResource(R.drawable.share);
		shareButton.setAdjustViewBounds(true);
		shareButton.setPadding(smallPadding, smallPadding,
				smallPadding, smallPadding);
		shareButton.setBackgroundResource(R.drawable.selector_transparent_grey);
		shareButton.setOnClickListener(this);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Left margin only, so the share icon sits a small gap to the right of the code box.
		params.setMargins(smallPadding, 0, 0, 0);

		referralContainer.addView(fixedLabel, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		referralContainer.addView(referralCodeLabel, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		referralContainer.addView(shareButton, params);

		final TextView addReferrerLabel = new TextView(getActivity());
		// The view gets R.id.referrerTV so that the switch in the listener below recognises it;
		// this is the same id the page's referral text view uses.
		addReferrerLabel.setId(R.id.referrerTV);
		addReferrerLabel.setText(R.string.add_referer);
		addReferrerLabel.setTextColor(Color.WHITE);
		addReferrerLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				getResources().getDimension(R.dimen.abc_action_bar_default_padding_material));
		addReferrerLabel.setBackgroundResource(R.drawable.setting_bg);
		addReferrerLabel.setEms(7);
		addReferrerLabel.setGravity(Gravity.CENTER);
		addReferrerLabel.setPadding(smallPadding, smallPadding,
				smallPadding, smallPadding);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Top margin separates the add-referrer label from the code row, and the gravity centres
		// it horizontally in the vertical container.
		param.setMargins(0, padding, 0, 0);
		param.gravity = Gravity.CENTER_HORIZONTAL;

		container.addView(referralContainer, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		container.addView(addReferrerLabel, param);

		// The dialog is shown before the listeners are attached. This is harmless, because taps
		// are handled on the UI thread only after this method returns.
		referralDialog.show();
		// One listener serves both the close button and the add-referrer label by switching on the
		// view id. The label case opens the add dialog first and then dismisses this one; any
		// other id does nothing.
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.btCancel:
						referralDialog.dismiss();
						break;
					case R.id.referrerTV:
						showAddReferralDialog();
						referralDialog.dismiss();
						break;
				}
			}
		};
		okButton.setOnClickListener(clickListener);
		// When a referrer is already recorded, the label shows the added text on a dark grey
		// background and gets no click listener, so it cannot open the add dialog.
		if (session.isReferer()) {
			addReferrerLabel.setText(getString(R.string.referer_added));
			addReferrerLabel.setBackgroundColor(Color.DKGRAY);
		} else {
			addReferrerLabel.setOnClickListener(clickListener);
		}
	}

	/**
	 * show add referral dailog
	 */
	private void showAddReferralDialog() {
		// Reuses custom_alert. It hides the second label and field pair and relabels the first
		// field to take a referral code, using a phone-style keypad. Add posts the code through
		// submitReferral and closes the dialog; Cancel only closes it.
		final CustomDialog addReferralDialog = new CustomDialog(getActivity(),
				LayoutParams.WRAP_CONTENT, R.color.white, false);
		View containerView = getActivity().getLayoutInflater().inflate(
				R.layout.custom_alert, null);
		((LinearLayout) addReferralDialog.findViewById(R.id.content_frame))
				.addView(containerView);
		addReferralDialog.setTitle(getString(R.string.add_referer));
		((TextView) addReferralDialog.findViewById(R.id.tvnewpass))
				.setVisibility(View.GONE);
		((EditText) addReferralDialog.findViewById(R.id.etnewPass))
				.setVisibility(View.GONE);
		((TextView) addReferralDialog.findViewById(R.id.tvoldpass))
				.setText(getString(R.string.enter_referer_code));
		final EditText referralET = (EditText) addReferralDialog
				.findViewById(R.id.etoldPass);
		// TYPE_CLASS_PHONE brings up a numeric phone keypad, so the code is typed with digits and
		// phone symbols.
		referralET.setInputType(InputType.TYPE_CLASS_PHONE);
		referralET.setText("");
		final Button addButton = (Button) addReferralDialog
				.findViewById(R.id.btChange);
		addButton.setText(getString(R.string.add));
		Button cancelButton = (Button) addReferralDialog
				.findViewById(R.id.btCancel);
		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The add button is disabled at once so repeated taps cannot send the code twice.
				// It is re-enabled only when the field is empty, because otherwise the dialog is
				// dismissed.
				addButton.setEnabled(false);
				if (referralET.getText().toString().equals("")) {
					Toast.makeText(getActivity(),
							getString(R.string.fields_compulsary_msg),
							Toast.LENGTH_LONG).show();
					addButton.setEnabled(true);
				} else {
					// A fresh map holding the user's tokens and the typed code, as entered;
					// submitReferral reads this field, so it must be built right before that call.
					requestParams = new LinkedHashMap<String, String>();
					requestParams.put("userId", session.getUserId());
					requestParams.put("token", session.getAccessToken());
					requestParams.put("auth_token", session.getAuthToken());
					requestParams.put("referral", referralET.getText()
							.toString());
					submitReferral();
					addReferralDialog.dismiss();
				}
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addReferralDialog.dismiss();
			}
		});
		addReferralDialog.show();
	}

	/**
	 * show paypal settings dialog
	 */
	private void showPaypalDialog() {
		// Reuses the password_change layout. The first field holds the PayPal email, prefilled
		// from the session, and the second a password that is shown only when payouts are secured.
		// Submit posts both through updatePaypalEmail and closes the dialog.
		final CustomDialog paypaldialog = new CustomDialog(getActivity(),
				LayoutParams.WRAP_CONTENT, R.color.white, false);
		View containerView = getActivity().getLayoutInflater().inflate(
				R.layout.password_change, null);
		((LinearLayout) paypaldialog.findViewById(R.id.content_frame))
				.addView(containerView);
		paypaldialog.setTitle(getString(R.string.paypal_details));
		final EditText paypalET = (EditText) paypaldialog
				.findViewById(R.id.etoldPass);
		final EditText passET = (EditText) paypaldialog
				.findViewById(R.id.etnewPass);
		TextView tvNewPswrd = (TextView) paypaldialog
				.findViewById(R.id.tvnewpass);
		((TextView) paypaldialog.findViewById(R.id.tvoldpass))
				.setText(getString(R.string.paypal_email));
		// Combines the text class with the email variation, so the keyboard offers email-address
		// input.
		paypalET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		// Clearing the password field means that when it is hidden, the request sends "" under the
		// password key.
		passET.setText("");
		paypalET.setText(session.getPaypalEmail());
		tvNewPswrd.setText(getString(R.string.mojo_password));
		Button changeButton = (Button) paypaldialog
				.findViewById(R.id.btChange);
		Button cancelButton = (Button) paypaldialog
				.findViewById(R.id.btCancel);
		changeButton.setText(getString(R.string.submit));
		// Without secure mode, no password is asked for, so its label and field are hidden.
		if (!session.isPayoutSecured()) {
			tvNewPswrd.setVisibility(View.GONE);
			passET.setVisibility(View.GONE);
		}
		changeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The email is not checked here; whatever the field holds, including an empty
				// string, is posted, and the same text is passed on to be stored on a status "1"
				// reply.
				requestParams = new LinkedHashMap<String, String>();
				requestParams.put("userId", session.getUserId());
				requestParams.put("token", session.getAccessToken());
				requestParams.put("auth_token", session.getAuthToken());
				requestParams.put("paypalEmail", paypalET.getText().toString());
				requestParams.put("password", passET.getText().toString());
				String email = paypalET.getText().toString();
				updatePaypalEmail(email);
				paypaldialog.dismiss();
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				paypaldialog.dismiss();
			}
		});
		paypaldialog.show();
	}

	/**
	 * shoe alert dialog to allow user to change password
	 */
	private void showPasswordDialog() {
		// Reuses custom_alert for changing the password. The old-password row and the
		// forgot-password link are shown only when the session says a password is set, so a user
		// without one only enters a new password.
		final CustomDialog passdialog = new CustomDialog(getActivity(),
				LayoutParams.WRAP_CONTENT, R.color.white, false);
		View containerView = getActivity().getLayoutInflater().inflate(
				R.layout.custom_alert, null);
		((LinearLayout) passdialog.findViewById(R.id.content_frame))
				.addView(containerView);
		passdialog.setTitle(getString(R.string.change_password));
		final EditText oldPassET = (EditText) passdialog
				.findViewById(R.id.etoldPass);
		final EditText passET = (EditText) passdialog
				.findViewById(R.id.etnewPass);
		Button changeButton = (Button) passdialog
				.findViewById(R.id.btChange);
		Button cancelButton = (Button) passdialog
				.findViewById(R.id.btCancel);
		TextView tvForgotPwd = (TextView) passdialog
				.findViewById(R.id.tvForgotPwd);
		// With a password set, the old-password label, field and forgot link are visible; without
		// one, all three are GONE.
		if (session.isPasswordSet()) {
			((TextView) passdialog.findViewById(R.id.tvoldpass))
					.setVisibility(View.VISIBLE);
			oldPassET.setVisibility(View.VISIBLE);
			tvForgotPwd.setVisibility(View.VISIBLE);
		} else {
			((TextView) passdialog.findViewById(R.id.tvoldpass))
					.setVisibility(View.GONE);
			oldPassET.setVisibility(View.GONE);
			tvForgotPwd.setVisibility(View.GONE);
		}
		tvForgotPwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The password dialog is closed before the confirmation opens, so cancelling the
				// reset does not bring the password dialog back.
				passdialog.dismiss();
				ArrayList<Object> mainList = DialogHelper.showHtmlAlert(
						getActivity(), getString(R.string.reset_password));
				Button okButton = (Button) mainList.get(1);
				// The confirmation uses the cancel button at index 2, which is made visible and
				// relabelled here.
				Button cancelButton = (Button) mainList.get(2);
				final Dialog dialog = (Dialog) mainList.get(0);
				cancelButton.setVisibility(View.VISIBLE);
				cancelButton.setText(getString(R.string.cancel));
				okButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						dialog.dismiss();
						// Reads the email from the "Login" shared preferences with "" as the
						// default, so a missing entry is sent as an empty email.
						String email = getActivity()
								.getSharedPreferences("Login", Context.MODE_PRIVATE).getString(
										"email", "");
						// This request has no userId, only the tokens and the email.
						// sendPasswordResetEmail reads the map from the field, so it is built
						// right before that call.
						requestParams = new LinkedHashMap<String, String>();
						requestParams.put("token", session.getAccessToken());
						requestParams.put("auth_token",
								session.getAuthToken());
						requestParams.put("email", email);
						sendPasswordResetEmail();
					}
				});
				cancelButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
			}
		});
		changeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toast appears only when both fields are empty; if either holds text, the
				// request is sent. That includes a filled new password with the old-password field
				// hidden, as happens when no password is set.
				if (oldPassET.getText().toString().equals("")
						&& passET.getText().toString().equals("")) {
					Toast.makeText(getActivity(),
							getString(R.string.fields_compulsary_msg),
							Toast.LENGTH_LONG).show();
				} else {
					requestParams = new LinkedHashMap<String, String>();
					requestParams.put("userId", session.getUserId());
					requestParams.put("token", session.getAccessToken());
					requestParams.put("auth_token", session.getAuthToken());
					// The new password is sent under both "password" and "newPass", and the old
					// one under "oPass"; it is "" when its field is hidden.
					requestParams.put("password", passET.getText().toString());
					requestParams.put("oPass", oldPassET.getText().toString());
					requestParams.put("newPass", passET.getText().toString());
					changePassword();
					passdialog.dismiss();
				}
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				passdialog.dismiss();
			}
		});
		passdialog.show();
	}

	/**
	 * show a dialog to display profile picture
	 */
	private void showProfilePictureDialog() {
		// Shows the current profile image large, with the form area hidden. Change closes this
		// dialog and opens showPictureSourceDialog; Cancel only closes it.
		final CustomDialog pictureDialog = new CustomDialog(getActivity(),
				LayoutParams.WRAP_CONTENT, R.color.white, false);
		View containerView = getActivity().getLayoutInflater().inflate(
				R.layout.custom_alert, null);
		((LinearLayout) pictureDialog.findViewById(R.id.content_frame))
				.addView(containerView);
		pictureDialog.setCancelable(true);
		pictureDialog.setTitle(getString(R.string.display_image));
		((LinearLayout) pictureDialog.findViewById(R.id.dialogs))
				.setVisibility(View.GONE);
		ImageView profileIV = (ImageView) pictureDialog
				.findViewById(R.id.userDPIV);
		Button cancelButton = (Button) pictureDialog
				.findViewById(R.id.btCancel);
		cancelButton.setText("   " + getString(R.string.cancel) + "   ");
		cancelButton.setEms(5);
		Button changeButton = (Button) pictureDialog
				.findViewById(R.id.btChange);
		changeButton.setText("   " + getString(R.string.change) + "   ");
		changeButton.setEms(5);
		profileIV.setVisibility(View.VISIBLE);
		// Uses the page's imageOptions, so an empty image URI shows the profile placeholder and a
		// cached copy can be reused.
		ImageLoader.getInstance().displayImage(session.getProfileImage(), profileIV,
				imageOptions);
		pictureDialog.show();
		// One listener handles both buttons by id. In the change case the dialog is dismissed
		// before the source dialog opens.
		OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.btChange:
						pictureDialog.dismiss();
						showPictureSourceDialog();
						break;

					case R.id.btCancel:
						pictureDialog.dismiss();
						break;
				}
			}
		};
		cancelButton.setOnClickListener(clickListener);
		changeButton.setOnClickListener(clickListener);
	}

	/**
	 * shows a dialog to user to change profile picture
	 */
	private void showPictureSourceDialog() {
		// Hides the fields and standard buttons of custom_alert and shows the camera and gallery
		// buttons instead. Camera starts an image capture that writes to the session's picture
		// file; gallery starts a pick from external images. Each button dismisses the dialog after
		// starting its activity.
		final CustomDialog customDialog = new CustomDialog(getActivity(),
				LayoutParams.WRAP_CONTENT, R.color.white, false);
		View containerView = getActivity().getLayoutInflater().inflate(
				R.layout.custom_alert, null);
		((LinearLayout) customDialog.findViewById(R.id.content_frame))
				.addView(containerView);
		customDialog.setTitle(getString(R.string.update_picture));
		((EditText) customDialog.findViewById(R.id.etoldPass))
				.setVisibility(View.GONE);
		((EditText) customDialog.findViewById(R.id.etnewPass))
				.setVisibility(View.GONE);
		((TextView) customDialog.findViewById(R.id.tvoldpass))
				.setVisibility(View.GONE);
		((TextView) customDialog.findViewById(R.id.tvnewpass))
				.setVisibility(View.GONE);
		((Button) customDialog.findViewById(R.id.btChange))
				.setVisibility(View.GONE);
		((Button) customDialog.findViewById(R.id.btCancel))
				.setVisibility(View.GONE);
		customDialog.show();
		Button camButton = (Button) customDialog.findViewById(R.id.btCam);
		Button galButton = (Button) customDialog.findViewById(R.id.btGal);
		camButton.setVisibility(View.VISIBLE);
		galButton.setVisibility(View.VISIBLE);
		camButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String pictureFilePath = session.getPictureFilePath();
				// EXTRA_OUTPUT asks the camera app to write the full photo to this file.
				// onActivityResult reads session.getPictureFilePath() again to load it, so the
				// path must stay the same between the two calls.
				Uri pictureUri = Uri.fromFile(new File(pictureFilePath));
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
				// Started from the fragment, so the result comes back to this fragment's
				// onActivityResult, tagged with CAMERA_REQUEST.
				startActivityForResult(cameraIntent, CAMERA_REQUEST);
				customDialog.dismiss();
			}
		});
		galButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent galleryIntent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(galleryIntent,
						GALLERY_REQUEST);
				customDialog.dismiss();
			}
		});
		customDialog.show();
	}

	/**
	 * shows an html confirm dailog whether to secure the application or not
	 */
	private void showSecureModeDialog() {
		// The prompt depends on the current flag: the stop text when payouts are secured and the
		// start text otherwise. Either way, OK leads to showSecurePasswordDialog.
		final String message = session.isPayoutSecured() ? getString(R.string.stop_secure_mode)
				: getString(R.string.start_secure_mode);
		ArrayList<Object> mainList = DialogHelper
				.showHtmlAlert(getActivity(), message);
		final Dialog dialog = (Dialog) mainList.get(0);
		Button okButton = (Button) mainList.get(1);
		Button cancelButton = (Button) mainList.get(2);
		// Both buttons of the HTML alert are made visible, since this confirmation needs a cancel
		// choice.
		okButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
		((TextView) dialog.findViewById(R.id.dialogTitle))
				.setText(getString(R.string.secure_mode));
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showSecurePasswordDialog();
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * shows an alert dialog to save the password for securing application
	 */
	private void showSecurePasswordDialog() {
		// Builds the password-entry dialog but does not show it yet; an HTML alert explaining the
		// step appears first. When that alert's OK is tapped, the entry dialog either opens or is
		// skipped, depending on the session flags checked in its handler.
		final CustomDialog securePwdDialog = new CustomDialog(getActivity(),
				LayoutParams.WRAP_CONTENT, R.color.white, false);
		View containerView = getActivity().getLayoutInflater().inflate(
				R.layout.custom_alert, null);
		((LinearLayout) securePwdDialog.findViewById(R.id.content_frame))
				.addView(containerView);
		securePwdDialog.setTitle(getString(R.string.secure_application));
		((TextView) securePwdDialog.findViewById(R.id.tvoldpass))
				.setVisibility(View.GONE);
		((EditText) securePwdDialog.findViewById(R.id.etoldPass))
				.setVisibility(View.GONE);
		final EditText passET = (EditText) securePwdDialog
				.findViewById(R.id.etnewPass);
		TextView tvNewPswrd = (TextView) securePwdDialog
				.findViewById(R.id.tvnewpass);
		tvNewPswrd.setText(getString(R.string.enter_password));
		Button changeButton = (Button) securePwdDialog
				.findViewById(R.id.btChange);
		Button cancelButton = (Button) securePwdDialog
				.findViewById(R.id.btCancel);
		changeButton.setText(getString(R.string.set));
		changeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty password only shows the compulsory-fields toast, guarded against a
				// detached fragment, and the dialog stays open.
				if (passET.getText().toString().equals("")) {
					if (getActivity() != null) {
						Toast.makeText(getActivity(),
								getString(R.string.fields_compulsary_msg),
								Toast.LENGTH_LONG).show();
					}
				} else {
					// The typed password goes under "password" with the user's tokens;
					// saveSecurePassword posts this map and refreshes the profile after a
					// non-expired reply.
					requestParams = new LinkedHashMap<String, String>();
					requestParams.put("userId", session.getUserId());
					requestParams.put("token", session.getAccessToken());
					requestParams.put("auth_token", session.getAuthToken());
					requestParams.put("password", passET.getText().toString());
					saveSecurePassword();
					securePwdDialog.dismiss();
				}

			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				securePwdDialog.dismiss();
			}
		});
		// The explanation reflects the current state: the remove-password text when payouts are
		// secured, and the secure-password text otherwise.
		String message = session.isPayoutSecured() ? getString(R.string.remove_password_msg)
				: getString(R.string.secure_password_msg);
		ArrayList<Object> mainList = DialogHelper
				.showHtmlAlert(getActivity(), message);
		final Dialog dialog = (Dialog) mainList.get(0);
		Button okButton = (Button) mainList.get(1);
		Button alertCancelButton = (Button) mainList.get(2);
		alertCancelButton.setVisibility(View.VISIBLE);
		alertCancelButton.setText(getString(R.string.cancel));
		okButton.setText(getString(R.string.ok));
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Example: with a password set and payouts not secured, the request is sent at
				// once with password "" and no entry dialog. When no password is set, or payouts
				// are already secured, the entry dialog opens so the user types one.
				if (session.isPasswordSet() && !session.isPayoutSecured()) {
					requestParams = new LinkedHashMap<String, String>();
					requestParams.put("userId", session.getUserId());
					requestParams.put("token", session.getAccessToken());
					requestParams.put("auth_token", session.getAuthToken());
					requestParams.put("password", "");
					saveSecurePassword();
				} else {
					securePwdDialog.show();
				}
			}
		});
		alertCancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * refreshes the user profile, to show changes made from the dialog in UI
	 */
	private void refreshProfile() {
		// Opens the progress dialog and posts the data-history URL with a local map. Because the
		// map is local, the requestParams field that other requests use is left untouched. On any
		// status but "2", the views are redrawn from the session.
		mainActivity.showProgressDialog();
		Map<String, String> requestParams = new LinkedHashMap<String, String>();
		requestParams.put("userId", session.getUserId());
		requestParams.put("token", session.getAccessToken());
		requestParams.put("auth_token", session.getAuthToken());
		ApiClient.getInstance(getActivity()).post(
				session.getBaseUrl() + session.getDataHistoryUrl(),
				requestParams, new ResponseHandler() {

					@Override
					public void onResponse(String response) {
						if (response != null) {
							ResponseParser responseParser = new ResponseParser();
							if (getActivity() != null) {
								responseParser.parseProfileResponse(response,
										getActivity());
								// The dialog is closed once the activity is known to be present
								// and the body has been parsed, before the status is acted on.
								mainActivity.dismissProgressDialog();
								if (responseParser.status.equals("2")) {
									DialogHelper
											.showSessionExpired(getActivity());
								} else {
									updateViews();
								}
							}
						} else {
							try {
								// A null response shows the no-internet alert, and the try keeps
								// any exception raised while showing it inside the callback.
								DialogHelper.showNoInternetAlert(getActivity());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * submits the entered referral code for the user to backend
	 */
	private void submitReferral() {
		// Posts the referral map built in showAddReferralDialog. The handler replaces the session
		// object, stores the server message, sets the referrer flag from the reply and then toasts
		// the message unless the status is "2".
		ApiClient.getInstance(getActivity()).post(
				session.getBaseUrl() + session.getUpdateNameUrl(),
				requestParams, new ResponseHandler() {

					@Override
					public void onResponse(String response) {
						if (response != null) {
							// Replaces the shared session field with a new instance built from the
							// current activity, and reads and writes through it.
							session = new AppPrefs(getActivity());
							String status = "";
							// getString throws when a key is missing, and the empty catch keeps
							// whatever was set before the failure. For example, a reply without
							// "message" stops before the referrer flag and status are read, so
							// status stays "", which is not "2", and the toast shows the session's
							// earlier message.
							try {
								JSONObject jsonObject = new JSONObject(response);
								session.setMessage(jsonObject
										.getString("message"));
								// optString returns "" for a missing key, so the flag becomes
								// false unless referal_updated is exactly "1".
								session.setReferer(jsonObject.optString(
										"referal_updated")
										.equals("1"));
								status = jsonObject.getString("status");
							} catch (Exception e) {
							}
							if (status.equals("2")) {
								DialogHelper.showSessionExpired(getActivity());
							} else {
								if (getActivity() != null) {
									Toast.makeText(getActivity(),
											session.getMessage(),
											Toast.LENGTH_LONG).show();
								}
							}
						} else {
							try {
								DialogHelper.showNoInternetAlert(getActivity());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * changes the password of user
	 */
	private void changePassword() {
		// Posts the change-password map built in showPasswordDialog. The reply goes through
		// parseUpdateResponse, then every status but "2" toasts session.getMessage().
		ApiClient.getInstance(getActivity()).post(
				session.getBaseUrl() + session.getPasswordUpdateUrl(),
				requestParams, new ResponseHandler() {

					@Override
					public void onResponse(String response) {
						// A null response is handled first with the no-internet alert; parsing
						// runs only for a body and an attached fragment.
						if (response == null) {
							try {
								DialogHelper.showNoInternetAlert(getActivity());
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							ResponseParser responseParser = new ResponseParser();
							if (getActivity() != null) {
								responseParser.parseUpdateResponse(response,
										getActivity());
								if (responseParser.status.equals("2")) {
									DialogHelper
											.showSessionExpired(getActivity());
								} else {
									if (getActivity() != null) {
										Toast.makeText(getActivity(),
												session.getMessage(),
												Toast.LENGTH_LONG).show();
									}
								}
							}
						}
					}
				});
	}

	/**
	 * sends a forget password email to user
	 */
	private void sendPasswordResetEmail() {
		// Posts the reset request built from the forgot-password confirmation. No status is
		// checked: a non-null reply is parsed and session.getMessage() is toasted whatever the
		// outcome.
		ApiClient.getInstance(getActivity()).post(
				session.getBaseUrl() + session.getForgotPwUrl(),
				requestParams, new ResponseHandler() {

					@Override
					public void onResponse(String response) {
						// The parser is created before the null check but is used only when a body
						// arrives.
						ResponseParser responseParser = new ResponseParser();
						if (response == null) {
							try {
								DialogHelper.showNoInternetAlert(getActivity());
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							responseParser.parseForgotPasswordResponse(response, getActivity());
							if (getActivity() != null) {
								Toast.makeText(getActivity(),
										session.getMessage(),
										Toast.LENGTH_LONG).show();
							}
						}
					}
				});
	}

	/**
	 * saves the password to secure the application
	 */
	private void saveSecurePassword() {
		// Opens the progress dialog and posts the map built by showSecurePasswordDialog. Any
		// status but "2" toasts the message and calls refreshProfile so the page reflects the new
		// secure state. The dialog is closed at the end of the callback.
		mainActivity.showProgressDialog();
		ApiClient.getInstance(getActivity()).post(
				session.getBaseUrl() + session.getSecurePwdUrl(),
				requestParams, new ResponseHandler() {

					@Override
					public void onResponse(String response) {
						if (response != null) {
							// Default empty object, so a body that does not parse reads as status
							// "" and message "", which takes the toast-and-refresh branch.
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject = new JSONObject(response);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String status = jsonObject.optString("status");
							session.setMessage(
									jsonObject.optString("message"));
							if (status.equals("2")) {
								DialogHelper
										.showSessionExpired(getActivity());
							} else {
								if (getActivity() != null) {
									Toast.makeText(getActivity(),
											session.getMessage(),
											Toast.LENGTH_LONG).show();
								}
								// Only status and message are read from this reply, so the profile
								// is fetched again to pick up the changed account state.
								refreshProfile();
							}
						} else {
							try {
								DialogHelper.showNoInternetAlert(getActivity());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						mainActivity.dismissProgressDialog();
					}
				});
	}

	/**
	 * displays and updates the views by fetching the required details from
	 * session
	 */
	private void updateViews() {
		// Each text view and its edit field get the same session value, so an edit field opened
		// later starts from the stored value rather than stale input.
		nameTextView.setText(session.getUserName());
		nameEditText.setText(session.getUserName());
		ageTextView.setText(session.getAge());
		ageEditText.setText(session.getAge());
		dataUsageTextView.setText(session.getDataUsage());
		emailTextView.setText(session.getEmail());
		phoneNumberTextView.setText(session.getUserMobileNum());
		ImageLoader.getInstance().displayImage(session.getProfileImage(), userImageView,
				imageOptions);
		// A locale with an empty language and the stored country code makes getDisplayCountry
		// return the country's name in the default locale. For example, "IN" gives "India". An
		// empty result falls back to the raw stored code.
		Locale locale = new Locale("", session.getLocalCountry());
		String countryName = locale.getDisplayCountry().trim();
		if (countryName.equals("")) {
			countryName = session.getLocalCountry();
		}
		countryTextView.setText(countryName);
	}

	@Override
	public void releaseResources() {
		// Closes the host's progress dialog only while the fragment is attached, so a dialog left
		// open by a request does not outlive the screen.
		if (getActivity() != null) {

			((MainFragmentActivity) getActivity()).dismissProgressDialog();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on the request code: CAMERA_REQUEST reads the photo from the session's file
		// path, and GALLERY_REQUEST resolves the picked URI. Both upload the decoded bitmap.
		if (requestCode == CAMERA_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				pictureChanged = true;
				String picturePath = session.getPictureFilePath();
				try {
					// Reads the photo back from the file passed as EXTRA_OUTPUT. A decode failure
					// is printed and nothing is uploaded.
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(
							getActivity().getContentResolver(),
							Uri.fromFile(new File(picturePath)));
					uploadPicture(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(getActivity(),
						getString(R.string.something_wrong_msg),
						Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == GALLERY_REQUEST) {
			// A gallery result is used only with RESULT_OK and non-null data; a cancelled pick is
			// ignored without a message.
			if (resultCode == Activity.RESULT_OK && data != null) {
				pictureChanged = true;

				Uri imageContentUri = data.getData();
				// The picked content URI is resolved to a file path through the DATA column of its
				// first row. The bitmap is then decoded from that file; a provider that gives no
				// path has it decoded from the content URI.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getActivity().getContentResolver().query(
						imageContentUri, filePathColumn, null, null, null);
				String picturePath = null;
				if (cursor != null) {
					// getColumnIndex returns -1 when the column is absent, so both the move to the
					// first row and the index are checked before reading.
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (cursor.moveToFirst() && columnIndex >= 0) {
						picturePath = cursor.getString(columnIndex);
					}
					// The cursor is closed whether or not a path was read, and before the bitmap
					// is decoded.
					cursor.close();
				}
				try {
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(
							getActivity().getContentResolver(),
							picturePath != null ? Uri.fromFile(new File(picturePath)) : imageContentUri);
					uploadPicture(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Routes clicks from the page rows and the profile image by view id; ids with no case,
		// such as the share icon's, fall through and do nothing.
		switch (v.getId()) {
			case R.id.userIV:
				showProfilePictureDialog();
				break;
			case R.id.passwordTR:
				showPasswordDialog();
				break;
			case R.id.nameFL:
				// From display mode, any other open field is saved and closed first, then name
				// editing opens. From edit mode, the tap saves and closes the field. For example,
				// while age is being edited, tapping the name row saves the age, swaps it back and
				// opens the name field.
				if (nameEditText.getVisibility() == View.GONE) {
					saveEditedFields();
					FieldEditor.swapVisibility(nameTextView, nameEditText);
				} else {
					saveEditedFields();
				}
				break;
			case R.id.ageTR:
				// Same pattern as the name row: opening age editing first saves and closes any
				// open field, and tapping again while editing saves and closes it.
				if (ageEditText.getVisibility() == View.GONE) {
					saveEditedFields();
					FieldEditor.swapVisibility(ageTextView, ageEditText);
				} else {
					saveEditedFields();
				}
				break;
			case R.id.referrerTV:
				showReferralDialog();
				break;
			case R.id.secureModeTR:
				showSecureModeDialog();
				break;
			case R.id.paypalSettingTR:
				showPaypalDialog();
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {
		// session and mainActivity are set here because onViewCreated, onResume and every request
		// method use them.
		View rootView = inflater.inflate(R.layout.setting_fragment, null);
		session = new AppPrefs(getActivity());
		mainActivity = (MainFragmentActivity) getActivity();
		LinearLayout parentLayout = (LinearLayout) rootView.findViewById(R.id.parentLL);
		// Bottom padding equals the host's action bar height, so the page content ends that far
		// above the bottom edge.
		parentLayout.setPadding(0, 0, 0, ((MainFragmentActivity) getActivity())
				.getActionBarHeight());
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Marks the host's setup as done, hides the home views, routes the home controller's edit
		// button to this fragment and shows the edit mode and back button. updateViews then
		// redraws the page from the session on every resume.
		mainActivity.isInitDone = true;
		mainActivity.hideHomeViews();
		mainActivity.homeController.setEditClickListener(this);
		mainActivity.homeController.showEditMode();
		mainActivity.homeController.showBackButton();
		updateViews();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		// The profile drawable shows while loading and for an empty URI. Images are cached in
		// memory and on disk, EXIF orientation is honoured, and each image fades in over 300 ms.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.profile)
				.showImageForEmptyUri(R.drawable.profile)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
		nameEditText = (EditText) view.findViewById(R.id.nameET);
		ageEditText = (EditText) view.findViewById(R.id.ageET);
		userImageView = (ImageView) view.findViewById(R.id.userIV);
		nameTextView = (TextView) view.findViewById(R.id.nameTV);
		ageTextView = (TextView) view.findViewById(R.id.ageTV);
		emailTextView = (TextView) view.findViewById(R.id.emailTV);
		phoneNumberTextView = (TextView) view.findViewById(R.id.phoneNumTV);
		dataUsageTextView = (TextView) view.findViewById(R.id.dataUsageTV);
		countryTextView = (TextView) view.findViewById(R.id.countryTV);
		// The image and all settings rows share this fragment's onClick, which picks the action by
		// view id.
		userImageView.setOnClickListener(this);
		((TableRow) view.findViewById(R.id.passwordTR)).setOnClickListener(this);
		((FrameLayout) view.findViewById(R.id.nameFL)).setOnClickListener(this);
		((TableRow) view.findViewById(R.id.ageTR)).setOnClickListener(this);
		((TextView) view.findViewById(R.id.referrerTV)).setOnClickListener(this);
		((TableRow) view.findViewById(R.id.secureModeTR)).setOnClickListener(this);
		((TableRow) view.findViewById(R.id.paypalSettingTR)).setOnClickListener(this);
		// One key listener serves both edit fields, so Enter behaves the same in name and age.
		OnKeyListener keyListener = new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					// Saves the field in edit mode (the one Enter was pressed in) once and swaps it
					// back to its text view, so Enter leaves both name and age in display mode.
					saveEditedFields();
					// Returning true consumes the Enter press so the field does not process it
					// further; other keys return false and are handled as usual.
					result = true;
				}
				return result;
			}
		};
		nameEditText.setOnKeyListener(keyListener);
		ageEditText.setOnKeyListener(keyListener);
	}
}

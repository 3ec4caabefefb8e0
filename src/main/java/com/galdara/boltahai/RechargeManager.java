/*
 * Opens and drives the money-out dialogs: mobile recharge, wallet and data balance, data plan
 * redemption, the "other payouts" screen with gift card and product tabs, and the payout forms.
 * Each public show method stores the Context, builds its dialog and creates the AppPrefs, AppRater
 * and AuthHelper helpers. Every other method reads those fields, so one show method must run
 * first. Data moves from ApiClient callbacks into shared lists (operators, rechargeValues,
 * filteredGiftCards, countryNames), and the adapters that hold those lists are then notified.
 * Server replies are branched on a status string: "1" success, "2" session expired, "3" clears the
 * chosen payout verification, and anything else shows the server message. Actions that need
 * verification first record pendingAction and selectedGoal, then run at once only when
 * VerificationGate.verify returns 0.
 */
package com.galdara.boltahai;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.CursorLoader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.digits.sdk.android.aa;
import com.galdara.boltahai.services.ApiClient;
import com.galdara.boltahai.services.ResponseHandler;
import com.galdara.boltahai.utils.AppPrefs;
import com.galdara.boltahai.utils.AppRater;
import com.galdara.boltahai.utils.AuthHelper;
import com.galdara.boltahai.utils.DialogHelper;
import com.galdara.boltahai.utils.FieldEditor;
import com.galdara.boltahai.utils.FontUtils;
import com.galdara.boltahai.utils.LogUtil;
import com.galdara.boltahai.utils.PayoutGoal;
import com.galdara.boltahai.utils.ResponseParser;
import com.galdara.boltahai.utils.VerificationGate;
import com.galdara.boltahai.view.CustomDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dialog flows for mobile recharge, wallet, data plans, gift cards and payouts.
 */
public class RechargeManager implements OnClickListener {

	/**
	 * Set by each show method and read by every request callback. The callbacks test it for null
	 * before touching the UI. The casts to Activity and MainFragmentActivity throughout the class
	 * require it to be an activity of that type.
	 */
	private Context context;
	/**
	 * Public helper obtained through AuthHelper.getInstance(this) in showOtherPayouts,
	 * showRecharge and showWallet. When a reply has status "3" and the stored verification type is
	 * "1", its accountName is set to null. handleActivityResult fills it in again after an account
	 * is picked.
	 */
	public AuthHelper accountPicker;
	/**
	 * Created again in each show method from the Context passed in, so it always matches the
	 * current dialog. Methods that read it (onClick, requestPayout, submitRecharge) need a show
	 * method to have run first.
	 */
	private AppPrefs prefs;
	/**
	 * Used to ask the user to rate the app before a recharge or a country change is allowed; see
	 * onClick and countrySelectListener.
	 */
	private AppRater loginPrompt;

    private LinearLayout giftcardContainer;
    private LinearLayout productContainer;
    private TextView giftcardTab;
    private TextView productsTab;
    private RecyclerView productRecycler;
    private GiftOfferAdapter giftOfferAdapter;
    /**
     * Product offers, keyed by "country", "value" (a list of PayoutGoal) and "imgUrl". This class
     * only reads and filters it and never adds entries. It is public, and loadCountries passes
     * this object to the parser.
     */
    public ArrayList<LinkedHashMap<String,Object>> giftCards;
    /**
     * Backing list shared by reference with giftOfferAdapter. refreshProducts rebuilds it in
     * place. Assigning a new list here would leave the adapter showing the old one.
     */
    public ArrayList<LinkedHashMap<String,Object>> filteredGiftCards;
    private Spinner countrySpinner;
    private ArrayList<String> countryNames;
    private ArrayAdapter<String> countryAdapter;
    /**
     * Country name to code map. loadCountries copies its keys into the spinner. Because it is a
     * LinkedHashMap, the spinner order is the order in which entries were put in.
     */
    public LinkedHashMap<String,String> countryCodes;
    /**
     * Assigned by the GiftOfferAdapter constructor and again in initViews with the same settings:
     * memory and disk cache, EXIF orientation, and a 300 ms fade-in.
     */
    public DisplayImageOptions imageOptions;
    private boolean ignoreSelection = true;

	/**
	 * Row that holds the OTP form. showOtpForm makes it visible. Every OTP-related reply hides it
	 * again, and so does the form's cancel button.
	 */
	public TableRow otpRow;
	private EditText mojoPassword;
	private EditText mobileNumber;
	private EditText amount;
	private Spinner operatorSpinner;
	private Spinner acharyaOperatorSpinner;
	private Spinner acharyaCircleSpinner;
	private TableRow acharyaCircleRow;
	private TextView circleLabel;
	private TableRow amountRow;
	private TableRow intNumberRow;
	private TextView intCountryCode;
	private EditText intMobileNumber;
	private ArrayList<Operator> operators;
	private OperatorAdapter operatorAdapter;
	private ArrayList<RechargeValue> rechargeValues;
	private RechargeValueAdapter rechargeValueAdapter;

	/**
	 * Set together with pendingAction just before VerificationGate.verify is called, so the goal
	 * being paid for is still known if the payout does not run at once.
	 */
	public PayoutGoal selectedGoal;
	/**
	 * Records which action asked for verification: 1 is a recharge tap, 2 is a payout card in a
	 * gift card pager, 3 is a product offer button. It starts at 0 and nothing in this class
	 * resets it.
	 */
	public int pendingAction = 0;
	/**
	 * Only updated when a country is picked while the products tab is active. On the gift card tab
	 * it keeps its earlier value.
	 */
	public String selectedCountry;
	/**
	 * Taken from oldPassField when the first OTP step is submitted. It is sent with the OTP in the
	 * second step, and on status "1" it is saved as the mRupee number.
	 */
	private String mobileForOtp;
	/**
	 * Chooses the layout of showOtpForm. requestOtp sets it to true on status "1". It goes back to
	 * false when the OK button of a verification result alert is pressed, so the next form starts
	 * again at the mobile-and-password step.
	 */
	private boolean otpSent;

	public final String giftsType = "gifts";
	public final String rechargesType = "recharges";
	/**
	 * Text of the placeholder operator that loadOperators puts at index 0. Operator position 0 is
	 * therefore treated as "nothing chosen" by onClick and by the operator spinner listener.
	 */
	public final String selectAnyLabel = "Select Any";
	public final String countryLabel = "Country";
    public TextView dialogTitle;
	public TextView mobileLabel;
	public EditText oldPassField;
	public EditText newPassField;
	public TextView oldPassLabel;
	public TextView newPassLabel;
	public Button cancelButton;
	public Button changeButton;

    /**
     * Binds the other payouts layout and sets up both tabs and the country spinner. Runs from
     * showOtherPayouts after prefs, loginPrompt and accountPicker exist, because the listeners
     * attached here read them. It also binds the OTP form used by coupon and mrupee payouts.
     */
    private void initViews(View view) {
        bindDialogViews(view);
		otpRow = (TableRow)view.findViewById(R.id.otpTR);
		giftcardTab = (TextView)view.findViewById(R.id.giftcardTV);
		productsTab = (TextView)view.findViewById(R.id.productsTV);
		giftcardContainer = (LinearLayout)view.findViewById(R.id.giftcardParentLL);
		productContainer = (LinearLayout)view.findViewById(R.id.productParentLL);
        productRecycler = (RecyclerView)view.findViewById(R.id.productRV);
        // Lays out the products list horizontally, so product offers scroll sideways.
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        productRecycler.setLayoutManager(manager);
        giftCards = new ArrayList<LinkedHashMap<String, Object>>();
        filteredGiftCards = new ArrayList<LinkedHashMap<String, Object>>();
        countryCodes = new LinkedHashMap<String, String>();
        // The adapter keeps filteredGiftCards by reference. Filtering later changes that list and
        // calls notifyDataSetChanged instead of setting a new adapter.
        giftOfferAdapter = new GiftOfferAdapter(filteredGiftCards);
        productRecycler.setAdapter(giftOfferAdapter);
        // bind country spinner
        countrySpinner = (Spinner)view.findViewById(R.id.countrySp);
        countryNames = new ArrayList<String>();
	    countryAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, countryNames);
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setOnItemSelectedListener(countrySelectListener);

        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        // Which tab is showing is stored only as enabled state: the active tab is disabled.
        // countrySelectListener reads this to decide which list to rebuild, so the gift card tab
        // starts out disabled to match its visible container.
        giftcardTab.setEnabled(false);

        giftcardTab.setOnClickListener(tabClickListener);
        productsTab.setOnClickListener(tabClickListener);

        // giftCards was created empty a few lines above, so the first test is always true.
        // loadCountries therefore runs every time initViews runs.
        if(giftCards.size()<=0 || AppPrefs.planMaps.size()<=0) {
            loadCountries();
        }
    }

    /**
     * Switches tabs by disabling the tapped tab and enabling the other one. This stops a second
     * tap on the active tab, keeps the enabled flags in line with which container is visible, and
     * rebuilds the newly shown list for the current country.
     */
    View.OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.giftcardTV) {
                giftcardTab.setEnabled(false);
                productsTab.setEnabled(true);
                giftcardContainer.setVisibility(View.VISIBLE);
                productContainer.setVisibility(View.GONE);
                refreshGiftCards();
            } else if(v.getId()==R.id.productsTV) {
                giftcardTab.setEnabled(true);
                productsTab.setEnabled(false);
                giftcardContainer.setVisibility(View.GONE);
                productContainer.setVisibility(View.VISIBLE);
                refreshProducts();
            }
        }
    };

    OnItemSelectedListener countrySelectListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // ignoreSelection starts true, so the spinner's first selection event (fired when the
            // adapter is filled) never shows the rating prompt. After that, a user who has not
            // reviewed is sent back to item 0 and asked to rate instead of changing country. That
            // switch back selects item 0 again, which must not ask a second time.
            if (!prefs.isReviewGiven() && !MainFragmentActivity.ratingPromptDisabled && ignoreSelection==false && pos != 0) {
                countrySpinner.setSelection(0);
                loginPrompt.tryShowRating(true);
            } else {
                ignoreSelection = false;
                // The disabled tab is the one on screen, so only that list is rebuilt. When the
                // spinner is sent back to item 0 above, this branch runs for item 0 and refreshes
                // the active list for that country.
                if (!giftcardTab.isEnabled()) {
                    refreshGiftCards();
                } else if (!productsTab.isEnabled()) {
                    // Stored before refreshProducts runs; refreshProducts itself reads the spinner
                    // directly.
                    selectedCountry = countrySpinner.getSelectedItem().toString();
                    refreshProducts();
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Builds the recharge form in one of three layouts, chosen in this order: Acharya operator and
     * circle spinners, then international operator and amount spinners, then the plain operator
     * spinner with a typed amount. submitRecharge and onClick check the flags in the same order,
     * so they read the matching fields.
     */
    private void setupRechargeDialog(View view, Dialog dialog) {
		// The title holds HTML line breaks and a big-text tag around the current balance taken
		// from prefs.
		dialog.setTitle("Recharge<br><br><big>"+prefs.getUserBalance()+"</big>");
		// The password row is shown only when payouts are secured. onClick asks for a password
		// only in that case, and submitRecharge sends an empty password otherwise.
		if(prefs.isPayoutSecured()) {
			((TableRow)view.findViewById(R.id.passwordTR)).setVisibility(View.VISIBLE);
		} else {
			((TableRow)view.findViewById(R.id.passwordTR)).setVisibility(View.GONE);
		}
		((TextView)view.findViewById(R.id.rechargeTV)).setOnClickListener(this);
		((TextView)view.findViewById(R.id.otherPayoutsTV)).setOnClickListener(this);
		((ImageView)view.findViewById(R.id.pickContactIV)).setOnClickListener(this);
		mojoPassword = ((EditText)view.findViewById(R.id.mojoPasswordET));
		mobileNumber = ((EditText)view.findViewById(R.id.mobileNumET));
		amount = ((EditText)view.findViewById(R.id.amountET));
		operatorSpinner = ((Spinner)view.findViewById(R.id.operatorSP));
		acharyaCircleSpinner = ((Spinner)view.findViewById(R.id.acharyaCircleSP));
		acharyaOperatorSpinner = ((Spinner)view.findViewById(R.id.acharyaOperatorSP));
		acharyaCircleRow = ((TableRow)view.findViewById(R.id.acharyaCircleTR));
		circleLabel = ((TextView)view.findViewById(R.id.circleTV));
		amountRow = ((TableRow)view.findViewById(R.id.amountTR));
		intNumberRow = ((TableRow)view.findViewById(R.id.intNumberTR));
		intCountryCode = ((TextView)view.findViewById(R.id.intCountryCodeTV));
		intMobileNumber = ((EditText)view.findViewById(R.id.intMobileNumET));
		// New lists for each recharge dialog. The two adapters below wrap these same lists, so
		// loadOperators and loadRechargeValues fill them in place.
		rechargeValues = new ArrayList<RechargeValue>();
		operators = new ArrayList<Operator>();
		operatorAdapter = new OperatorAdapter(operators);
		rechargeValueAdapter = new RechargeValueAdapter(rechargeValues);

		// setting UI for inland acharya recharge
		if(prefs.isAcharyaRechargeVisible()) {
			acharyaCircleRow.setVisibility(View.VISIBLE);
			acharyaOperatorSpinner.setVisibility(View.VISIBLE);
			mobileNumber.setVisibility(View.VISIBLE);
			operatorSpinner.setVisibility(View.GONE);
			intNumberRow.setVisibility(View.GONE);
		} else if(prefs.isInternationalRechageVisible()) {
			// International mode reuses the circle row to hold the amount spinner and shows the
			// country-prefix number row; see setupOperatorMode.
			setupOperatorMode();
		} else {
			intNumberRow.setVisibility(View.GONE);
			acharyaCircleRow.setVisibility(View.GONE);
			acharyaOperatorSpinner.setVisibility(View.GONE);
			operatorSpinner.setVisibility(View.VISIBLE);
			mobileNumber.setVisibility(View.VISIBLE);
		}

		((TextView)view.findViewById(R.id.otherPayoutsTV)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				showOtherPayouts(context);
			}
		});
	}

	/**
	 * Adds one plan row to the container and greys it out when the user does not hold enough data.
	 * An empty data_in_mb counts as 0 MB. Integer.parseInt throws NumberFormatException on
	 * non-digits in data_in_mb or in the stored total, and that exception reaches the try block in
	 * showDataPlans.
	 */
	private void addDataPlanRow(final MainFragmentActivity activity, LinearLayout container, final JSONObject plan, final Dialog dialog) {
		View view = activity.getLayoutInflater().inflate(R.layout.custom_data_plan_row, null);
		int dataMb, totalData;
		if(plan.optString("data_in_mb").equals("")) {
			dataMb = 0;
		} else {
			dataMb = Integer.parseInt(plan.optString("data_in_mb"));
		}
		totalData = Integer.parseInt(prefs.getTotalData());
		final TextView dataTV = (TextView)view.findViewById(R.id.dataTV);
		TextView amountTV = (TextView)view.findViewById(R.id.amountTV);
		final TextView redeemTV = (TextView)view.findViewById(R.id.redeemTV);
		dataTV.setText(dataMb+" MB");
		String amountForShow = plan.optString("data_price");
		// A currency code of "mojo" in any letter case, or an empty one, shows the coin icon and
		// the bare price. Any other code is put before the price and passed through Html.fromHtml.
		if(prefs.getCurrencyCode().equalsIgnoreCase("mojo") || prefs.getCurrencyCode().equals("")) {
			amountTV.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.menu_coin), null, null, null);
			amountTV.setText(amountForShow);
		} else {
			amountTV.setText(Html.fromHtml(prefs.getCurrencyCode()+" "+amountForShow));
		}
		// Plans that need more data than the user holds lose their redeem button. For example,
		// data_in_mb "500" with a total of "300" gives a greyed row, while a plan equal to the
		// total stays redeemable.
		if(dataMb>totalData) {
			redeemTV.setVisibility(View.INVISIBLE);
			dataTV.setTextColor(activity.getResources().getColor(R.color.gray_d));
			amountTV.setTextColor(activity.getResources().getColor(R.color.gray_d));
		} else {
			redeemTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					redeemDataPlan(activity, plan.optString("id"), dialog);
				}
			});
		}
		container.addView(view);
	}

	/**
	 * Redeems one data plan. The plan id is posted together with the user id and both tokens. On
	 * status "1" the new main balance and total data from the reply are stored, the balance views
	 * are refreshed and the plan dialog passed in is closed. Status "2" shows the session expired
	 * dialog, and any other status shows the server's message.
	 */
	private void redeemDataPlan(final MainFragmentActivity activity, final String planId, final Dialog dialog) {
		activity.showProgressDialog();
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("userId", prefs.getUserId());
		params.put("token", prefs.getAccessToken());
		params.put("auth_token", prefs.getAuthToken());
		params.put("plan_id", planId);
		final AppPrefs appPrefs = new AppPrefs(activity);

		ApiClient.getInstance(activity).post(appPrefs.getBaseUrl() + appPrefs.getRedeemDataUrl(), params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				if(activity==null) { return; }
				if (response != null) {
					try {
						JSONObject responseObj = new JSONObject(response);
						String status = responseObj.getString("status");
						if(status.equals("1")) {
							appPrefs.setUserBalance(responseObj.optString("main_balance"));
							appPrefs.setTotalData(responseObj.optString("total_data"));
							activity.updateBalanceViews();
							activity.dismissProgressDialog();
							dialog.dismiss();
							Toast.makeText(activity, "Congratulations you have successfully redeemed data to your main balance.", Toast.LENGTH_LONG).show();
						} else if (status.equals("2")) {
							DialogHelper.showSessionExpired(activity);
						} else {
							DialogHelper.showMessage(activity, responseObj.getString("message"), true);
						}
					} catch (Exception e) {
						LogUtil.logError(e.getMessage());
					}
				} else {
					DialogHelper.showNoInternetAlert(activity);
				}
				// Runs on every path, including after a JSON error that was only logged, so the
				// progress dialog never stays open once a reply has arrived.
				activity.dismissProgressDialog();
			}
		});
	}

	/**
	 * First OTP step: posts the mobile number and password to the payout URL. The OTP row is
	 * hidden before any branch runs. Status "1" marks the OTP as sent. Every status except "2" and
	 * "3" then shows the message that the parser stored in prefs. The OK button of that alert
	 * reopens the form at the OTP entry step only if otpSent is true at that time.
	 */
	private void requestOtp(final PayoutGoal goal, Map<String, String> params) {
		((MainFragmentActivity)context).showProgressDialog();
		ApiClient.getInstance(context).post(prefs.getBaseUrl()+prefs.getPayoutUrl(), params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				if(response==null) {
					try {
						DialogHelper.showNoInternetAlert(context);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					final ResponseParser parser = new ResponseParser();
					parser.parse(response, context);
					otpRow.setVisibility(View.GONE);
					if(parser.status.equals("2")) {
						DialogHelper.showSessionExpired(context);
					} else {
						if(parser.status.equals("1")) {
							otpSent = true;
						} else if(parser.status.equals("3")) {
							DialogHelper.showMessage(context, prefs.getMessage(), true);
							// Status "3" clears the stored payout verification. For verification
							// type "1" the picked account name is set to null.
							if(prefs.getPayoutVerificationType().equals("1")) {
								accountPicker.accountName = null;
							} else if(prefs.getPayoutVerificationType().equals("2")) {
								aa.b().c();
							}
						}
						// Status "3" gets only the plain message above, with no alert and no way
						// back to the form.
						if(!parser.status.equals("3")) {
							ArrayList<Object> alertMembers = DialogHelper.showHtmlAlert(context, prefs.getMessage());
							Button okButton = (Button)alertMembers.get(1);
							final Dialog dialog = (Dialog)alertMembers.get(0);
							okButton.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if(otpSent) {
										showOtpForm(goal);
									}
									dialog.dismiss();
								}
							});
						}
					}
				}
				((MainFragmentActivity)context).dismissProgressDialog();
			}
		});
	}

	/**
	 * Adds one gift card block: an image, a name passed through Html.fromHtml, and a horizontal
	 * pager of its payout amounts. The map must hold an ArrayList<PayoutGoal> under "value",
	 * because the cast is unchecked.
	 */
	private void addGiftCardRow(LinkedHashMap<String, Object> card) {
		ArrayList<PayoutGoal> goals = (ArrayList<PayoutGoal>)card.get("value");
		View view = ((Activity)context).getLayoutInflater().inflate(R.layout.custom_giftcard_row, null);
		ViewPager payouts = (ViewPager)view.findViewById(R.id.payoutPager);
		// The gap between pager pages uses the action bar padding dimension, so the cards keep the
		// same spacing as the rest of the UI.
		payouts.setPageMargin((int)context.getResources().getDimension(R.dimen.abc_action_bar_default_padding_material));
		PayoutPagerAdapter adapter = new PayoutPagerAdapter(goals);
		payouts.setAdapter(adapter);
		TextView giftcard = (TextView)view.findViewById(R.id.giftcardNameTV);
		ImageView imageView = (ImageView)view.findViewById(R.id.giftcardImgIV);
		final String imgUrl = (String)card.get("imgUrl");
		ImageLoader.getInstance().displayImage(imgUrl, imageView, imageOptions);
		giftcard.setText(Html.fromHtml((String)card.get("name")));
		giftcardContainer.addView(view);
	}

	/**
	 * Final step shared by the "paypal", "Paytm" and "giftcard" payout dialogs. Status "2" shows
	 * the session expired dialog and status "3" clears the payout verification. Every other
	 * status, "0" included, refreshes the balance views and shows the stored message in an alert
	 * whose OK button only closes it.
	 */
	private void submitPayoutRequest(Map<String, String> params) {
		if(context!=null) {
			((MainFragmentActivity) context).showProgressDialog();
		}
		ApiClient.getInstance(context).post(prefs.getBaseUrl()+prefs.getPayoutUrl(), params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				if(context==null) { return; }
				if(response==null) {
					try {
						DialogHelper.showNoInternetAlert(context);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					final ResponseParser parser = new ResponseParser();
					parser.parse(response, context);
					if(parser.status.equals("2")) {
						DialogHelper.showSessionExpired(context);
					} else if(parser.status.equals("3")) {
						DialogHelper.showMessage(context, prefs.getMessage(), true);
						if(prefs.getPayoutVerificationType().equals("1")) {
							accountPicker.accountName = null;
						} else if(prefs.getPayoutVerificationType().equals("2")) {
							aa.b().c();
						}
					} else {
						// On status 1 the parser has stored the new balance, so the header shows it.
						((MainFragmentActivity) context).updateBalanceViews();
						ArrayList<Object> alertMembers = DialogHelper.showHtmlAlert(context, prefs.getMessage());
						Button okButton = (Button)alertMembers.get(1);
						final Dialog dialog = (Dialog)alertMembers.get(0);
						okButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
				}
				((MainFragmentActivity) context).dismissProgressDialog();
			}
		});
	}

	/**
	 * International recharge layout. The circle label becomes "amount" and the typed-amount row is
	 * hidden, because the amount is picked from rechargeValues. The plain mobile field is swapped
	 * for the country-prefix number row.
	 */
	private void setupOperatorMode() {
		circleLabel.setText(context.getString(R.string.amount));
		acharyaCircleRow.setVisibility(View.VISIBLE);
		operatorSpinner.setVisibility(View.VISIBLE);
		amountRow.setVisibility(View.GONE);
		acharyaOperatorSpinner.setVisibility(View.GONE);
		mobileNumber.setVisibility(View.GONE);
		intNumberRow.setVisibility(View.VISIBLE);
		operatorSpinner.setAdapter(operatorAdapter);
		acharyaCircleSpinner.setAdapter(rechargeValueAdapter);
		operatorSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the "Select Any" placeholder and is ignored. Choosing a real
				// operator empties the amount list and notifies its adapter, so old amounts
				// disappear before the new ones load.
				if (position > 0) {
					rechargeValues.removeAll(rechargeValues);
					rechargeValueAdapter.notifyDataSetChanged();
					loadRechargeValues();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// setupOperatorMode is only called from setupRechargeDialog, right after operators is
		// created empty. Operators are therefore fetched each time an international recharge
		// dialog opens.
		if (operators != null && operators.size()==0) {
			loadOperators();
		}
	}

	/**
	 * Fetches the data plans and shows them in a wallet-style dialog: the total data at the top,
	 * an explanation, and one row per plan built by addDataPlanRow. The JSON plans are copied into
	 * a list first, and the rows are added in the order the server sent them.
	 */
	private void showDataPlans(final MainFragmentActivity activity) {
		activity.showProgressDialog();
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("auth_token", prefs.getAuthToken());
		params.put("token", prefs.getAccessToken());
		params.put("userId", prefs.getUserId());
		final AppPrefs appPrefs = new AppPrefs(activity);

		ApiClient.getInstance(activity).post(appPrefs.getBaseUrl() + appPrefs.getDataRechargePlanUrl(), params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				if(activity==null) { return; }
				if (response != null) {
					try {
						JSONObject obj = new JSONObject(response);
						String status = obj.getString("status");
						if(status.equals("1")) {
							// a failure while building the dialog is ignored
							try {
								JSONArray jArray = obj.optJSONArray("response");
								ArrayList<JSONObject> dataObjArray = new ArrayList<JSONObject>();
								for(int i=0; i<jArray.length(); i++) {
									dataObjArray.add(jArray.getJSONObject(i));
								}
								// 0.78f is passed where the other dialogs pass WRAP_CONTENT or 0.6f.
								CustomDialog payDialog = new CustomDialog(activity, 0.78f, R.color.white, true);
								View view = activity.getLayoutInflater().inflate(R.layout.wallet_layout, null);
								((LinearLayout)payDialog.findViewById(R.id.content_frame)).addView(view);
								// The wallet layout is reused. The warning icon and the recharge
								// button are hidden because each plan row has its own redeem
								// button.
								payDialog.findViewById(R.id.exlamatoryIV).setVisibility(View.GONE);
								payDialog.findViewById(R.id.rechargeBtnRL).setVisibility(View.GONE);
								// The title uses the context field, which showRedeemData set to
								// this activity.
								payDialog.setTitle(context.getString(R.string.data));
								((TextView)view.findViewById(R.id.amountTV)).setText(appPrefs.getTotalData()+" MB");
								TextView walletMsgTV = (TextView)view.findViewById(R.id.walletMsgTV);
								walletMsgTV.setLineSpacing(2, 1);
								walletMsgTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
								walletMsgTV.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
								walletMsgTV.setText("Your data is converted in Rupees here. Once converted it will show in your wallet. You can recharge your number with any amount.");
								LinearLayout dataPlanLL = (LinearLayout)payDialog.findViewById(R.id.dataPlanLL);
								dataPlanLL.setVisibility(View.VISIBLE);
								for(int i=0; i<dataObjArray.size(); i++) {
									addDataPlanRow(activity, dataPlanLL, dataObjArray.get(i), payDialog);
								}
								activity.dismissProgressDialog();
								payDialog.show();
							} catch (Exception e) {
							}
						} else if(status.equals("2")) {
							DialogHelper.showSessionExpired(activity);
						} else {
							DialogHelper.showMessage(activity, obj.getString("message"), true);
						}
					} catch (Exception e) {
						LogUtil.logError(e.getMessage());
					}
				} else {
					DialogHelper.showNoInternetAlert(activity);
				}
				activity.dismissProgressDialog();
			}
		});
	}

	/**
	 * Turns the password-change layout into the OTP form. The old-password field becomes a phone
	 * keypad field capped at 10 characters. The new-password field is hidden until showOtpForm
	 * decides whether it holds a password or an OTP.
	 */
	private void bindDialogViews(View view) {
        dialogTitle = (TextView)view.findViewById(R.id.dialogTitle);
        mobileLabel = (TextView)view.findViewById(R.id.mobileTV);
        oldPassLabel = (TextView)view.findViewById(R.id.tvoldpass);
        oldPassLabel.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        ((LinearLayout)oldPassLabel.getParent()).setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        oldPassField = (EditText)view.findViewById(R.id.etoldPass);
		oldPassField.setInputType(InputType.TYPE_CLASS_PHONE);
		oldPassField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        newPassLabel = (TextView)view.findViewById(R.id.tvnewpass);
        newPassLabel.setVisibility(View.GONE);
        newPassField = (EditText)view.findViewById(R.id.etnewPass);
        newPassField.setVisibility(View.GONE);
        newPassField.setInputType(InputType.TYPE_CLASS_TEXT);
        cancelButton = (Button)view.findViewById(R.id.btCancel);
        changeButton = (Button)view.findViewById(R.id.btChange);
        changeButton.setText(context.getString(R.string.submit));
        cancelButton.setText(context.getString(R.string.cancel));
    }

    /**
     * Second OTP step for goals whose payType is "mrupee". It works like verifyOtp but posts to
     * the payout OTP URL. On success the alert's OK button saves mobileForOtp as the mRupee
     * number, but only when the status is exactly "1". It then resets otpSent, so the next form
     * starts at the mobile-and-password step.
     */
    private void verifyOtpMrupee(Map<String, String> params) {
        ((MainFragmentActivity)context).showProgressDialog();
		ApiClient.getInstance(context).post(prefs.getBaseUrl()+prefs.getPayoutOtpUrl(), params, new ResponseHandler() {

			@Override
			public void onResponse(String response) {
				if (response == null) {
					((MainFragmentActivity)context).dismissProgressDialog();
					try {
						DialogHelper.showNoInternetAlert(context);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					final ResponseParser parser = new ResponseParser();
					parser.parse(response, context);
					otpRow.setVisibility(View.GONE);
					// The progress dialog is dismissed before the session message, the message or
					// the alert.
					if (parser.status.equals("2")) {
						((MainFragmentActivity)context).dismissProgressDialog();
						DialogHelper.showSessionExpired(context);
					} else if (parser.status.equals("3")) {
						((MainFragmentActivity)context).dismissProgressDialog();
						DialogHelper.showMessage(context, prefs.getMessage(), true);
						if(prefs.getPayoutVerificationType().equals("1")) {
							accountPicker.accountName = null;
						} else if(prefs.getPayoutVerificationType().equals("2")) {
							aa.b().c();
						}
					} else {
						((MainFragmentActivity)context).dismissProgressDialog();
						((MainFragmentActivity)context).updateBalanceViews();
						ArrayList<Object> alertMembers = DialogHelper.showHtmlAlert(context, prefs.getMessage());
						Button okButton = (Button) alertMembers.get(1);
						final Dialog dialog = (Dialog) alertMembers.get(0);
						okButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (parser.status.equals("1")) {
									prefs.setMRupeeMobNum(mobileForOtp);
								}
								otpSent = false;
								dialog.dismiss();
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Fetches international operators without a progress dialog. On status "1" it shows the
	 * returned country prefix and rebuilds operators with the placeholder at index 0. Operator
	 * positions in the spinner are therefore the same as list indices, which loadRechargeValues
	 * and submitRecharge rely on.
	 */
	private void loadOperators() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("userId", prefs.getUserId());
		params.put("token", prefs.getAccessToken());
		params.put("auth_token", prefs.getAuthToken());

		ApiClient.getInstance(context).post(prefs.getBaseUrl() + prefs.getRechargeOperatorUrl(), params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				if (context == null) {
					return;
				}
				if (response == null) {
					try {
						DialogHelper.showNoInternetAlert(context);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						JSONObject obj = new JSONObject(response);
						String message = obj.optString("message");
						String status = obj.optString("status");
						if (status.equals("2")) {
							DialogHelper.showSessionExpired(context);
						} else if (status.equals("0")) {
							DialogHelper.showMessage(context, message, false);
						} else if (status.equals("1")) {
							String prefix = obj.optString("prefix");
							intCountryCode.setText(prefix);
							// Only the "+91" prefix sets a 10-character limit on the local number.
							// Other prefixes leave the field without a length filter.
							if(prefix.equals("+91")) {
								intMobileNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
							}
							JSONObject operatorsObj = obj.getJSONObject("operator_data").getJSONObject("response");
							// The outer status can be "1" while the nested operator_data response
							// is not "ok" (compared ignoring case). In that case a toast is shown
							// and the return leaves both lists as they were.
							if (!operatorsObj.getString("status").equalsIgnoreCase("ok")) {
								Toast.makeText(context, "Currently recharge service is not available.", Toast.LENGTH_LONG).show();
								return;
							}
							JSONArray operatorArray = operatorsObj.getJSONArray("operators");
							operators.removeAll(operators);
							// Amounts belong to one operator, so they are cleared together with
							// the operator list.
							rechargeValues.clear();
							Operator selectAny = new Operator();
							selectAny.name = selectAnyLabel;
							operators.add(selectAny);
							for (int i = 0; i < operatorArray.length(); i++) {
								JSONObject operatorObj = operatorArray.getJSONObject(i);
								Operator operator = new Operator();
								operator.id = operatorObj.getString("id");
								operator.name = operatorObj.getString("name");
								operator.countryId = operatorObj.getString("country_id");
								operator.checkMobileAccepted = operatorObj.getString("check_mobile_accepted");
								operators.add(operator);
							}
							operatorAdapter.notifyDataSetChanged();
							rechargeValueAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Second OTP step for every payType other than "mrupee". It posts the OTP to the gift card OTP
	 * URL and handles statuses the same way as verifyOtpMrupee.
	 */
	private void verifyOtp(Map<String, String> params) {
		((MainFragmentActivity)context).showProgressDialog();
		ApiClient.getInstance(context).post(prefs.getBaseUrl()+prefs.getGiftcardOtpUrl(), params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				if(response==null) {
					if(context!=null) {
						((MainFragmentActivity)context).dismissProgressDialog();
						DialogHelper.showNoInternetAlert(context);
					}
				} else {
					final ResponseParser parser = new ResponseParser();
					parser.parse(response, context);
					otpRow.setVisibility(View.GONE);
					if(parser.status.equals("2")) {
						((MainFragmentActivity)context).dismissProgressDialog();
						DialogHelper.showSessionExpired(context);
					} else if(parser.status.equals("3")) {
						((MainFragmentActivity)context).dismissProgressDialog();
						DialogHelper.showMessage(context, prefs.getMessage(), true);
						if(prefs.getPayoutVerificationType().equals("1")) {
							accountPicker.accountName = null;
						} else if(prefs.getPayoutVerificationType().equals("2")) {
							aa.b().c();
						}
					} else {
						((MainFragmentActivity)context).dismissProgressDialog();
						((MainFragmentActivity)context).updateBalanceViews();
						ArrayList<Object> alertMembers = DialogHelper.showHtmlAlert(context, prefs.getMessage());
						Button okButton = (Button) alertMembers.get(1);
						final Dialog dialog = (Dialog) alertMembers.get(0);
						okButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (parser.status.equals("1")) {
									prefs.setMRupeeMobNum(mobileForOtp);
								}
								otpSent = false;
								dialog.dismiss();
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Shows the OTP form in one of two layouts. When otpSent is false, it asks for a mobile number
	 * (filled in from the saved mRupee number) and the payout password. When otpSent is true, it
	 * shows the number the code was sent to and asks for the code. Each call replaces the button
	 * listeners, so the listeners always use the goal passed here.
	 */
	private void showOtpForm(final PayoutGoal goal) {
		otpRow.setVisibility(View.VISIBLE);
		mobileLabel.setVisibility(View.GONE);
		newPassField.setText("");
		oldPassField.setText("");
		if(!otpSent) {
			newPassLabel.setText(context.getString(R.string.mojo_password));
			oldPassField.setHint(context.getString(R.string.ten_digit_mob));
			newPassField.setHint(context.getString(R.string.mojo_password));
			newPassField.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			oldPassField.setText(prefs.getMRupeeMobNum());
			oldPassField.setVisibility(View.VISIBLE);
			oldPassLabel.setVisibility(View.VISIBLE);
			newPassField.setVisibility(View.VISIBLE);
			newPassLabel.setVisibility(View.VISIBLE);
			// The label depends on whether the field still holds the saved number. For example, a
			// saved "9000000000" left as it is shows the enter_mobile_number text, and an empty
			// saved number shows enter_otp_msg.
			if(oldPassField.getText().toString().equals(prefs.getMRupeeMobNum()) && oldPassField.getText().toString().length()>0) {
				oldPassLabel.setText(context.getString(R.string.enter_mobile_number));
			} else {
				oldPassLabel.setText(context.getString(R.string.enter_otp_msg));
			}
			oldPassField.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Unlike the check above, there is no length test here. An empty field counts
					// as matching when the saved number is empty too.
					if(oldPassField.getText().toString().equals(prefs.getMRupeeMobNum())) {
						oldPassLabel.setText(context.getString(R.string.enter_mobile_number));
					} else {
						oldPassLabel.setText(context.getString(R.string.enter_otp_msg));
					}
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			// When payouts are not secured, the password is hidden and set to "1", so the "both
			// fields filled" check on submit passes without user input.
			if(!prefs.isPayoutSecured()) {
				newPassField.setVisibility(View.GONE);
				newPassField.setText("1");
				newPassLabel.setVisibility(View.GONE);
			}
		} else {
			newPassLabel.setText(context.getString(R.string.enter_recieved_otp));
			mobileLabel.setText(context.getString(R.string.mobile_hash)+mobileForOtp);
			newPassField.setHint(context.getString(R.string.six_digit_otp));
			newPassField.setInputType(InputType.TYPE_CLASS_TEXT);
			newPassField.setVisibility(View.VISIBLE);
			newPassLabel.setVisibility(View.VISIBLE);
			mobileLabel.setVisibility(View.VISIBLE);
			oldPassField.setVisibility(View.GONE);
			oldPassLabel.setVisibility(View.GONE);
		}

		// Step 2 needs only the OTP. It goes to verifyOtpMrupee for "mrupee" goals and to
		// verifyOtp for all others. Step 1 needs both fields, and saves mobileForOtp before the
		// request so the label and the step 2 request use the same number.
		changeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(otpSent) {
					if(!newPassField.getText().toString().equals("")) {
						Map<String, String> params = new LinkedHashMap<String, String>();
						params.put("userId", prefs.getUserId());
						params.put("token", prefs.getAccessToken());
						params.put("auth_token", prefs.getAuthToken());
						params.put("mobile", mobileForOtp);
						params.put("otp", newPassField.getText().toString());
						params.put("goalId", ""+goal.goalId);
						params.put("emailVerified", prefs.getPayoutEmailId());
						params.put("mailVerifedCode", prefs.getPayoutEmailUserId());
						params.put("mobile_verified", prefs.getPayoutMobileNum());
						params.put("mobile_code", prefs.getPayoutMobileId());

						if(goal.payType.equals("mrupee")) {
							verifyOtpMrupee(params);
						} else {
							verifyOtp(params);
						}
					} else {
						Toast.makeText(context, context.getString(R.string.fields_compulsary_msg), Toast.LENGTH_LONG).show();
					}
				} else {
					if(!newPassField.getText().toString().equals("") && !oldPassField.getText().toString().equals("")) {
						mobileForOtp = oldPassField.getText().toString();
						Map<String, String> params = new LinkedHashMap<String, String>();
						params.put("userId", prefs.getUserId());
						params.put("token", prefs.getAccessToken());
						params.put("auth_token", prefs.getAuthToken());
						params.put("pay_mode", goal.payType);
						params.put("mobile", oldPassField.getText().toString());
						params.put("password", newPassField.getText().toString());
						params.put("goalId", ""+goal.goalId);
						params.put("emailVerified", prefs.getPayoutEmailId());
						params.put("mailVerifedCode", prefs.getPayoutEmailUserId());
						params.put("mobile_verified", prefs.getPayoutMobileNum());
						params.put("mobile_code", prefs.getPayoutMobileId());

						requestOtp(goal, params);
					} else {
						Toast.makeText(context, context.getString(R.string.fields_compulsary_msg), Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		// Cancel only hides the row. otpSent keeps its value, so if an OTP was already sent, the
		// form reopens at the code entry step.
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				otpRow.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Fetches the amounts for the operator at the spinner's current position. This works because
	 * the spinner's adapter wraps operators, so its position is also the list index. Example: the
	 * first operator from the server sits at position 1 after the placeholder, so
	 * operators.get(1).id is sent.
	 */
	private void loadRechargeValues() {
		((MainFragmentActivity)context).showProgressDialog();
		int selectedOperator = operatorSpinner.getSelectedItemPosition();
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("userId", prefs.getUserId());
		params.put("token", prefs.getAccessToken());
		params.put("auth_token", prefs.getAuthToken());
		params.put("operator_id", operators.get(selectedOperator).id);

		ApiClient.getInstance(context).post(prefs.getBaseUrl() + prefs.getRechargeAmountUrl(), params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				if (context == null) {
					return;
				}
				if (response == null) {
					try {
						DialogHelper.showNoInternetAlert(context);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						JSONObject obj = new JSONObject(response);
						String message = obj.optString("message");
						String status = obj.optString("status");
						if (status.equals("2")) {
							DialogHelper.showSessionExpired(context);
						} else if (status.equals("0")) {
							DialogHelper.showMessage(context, message, false);
						} else if (status.equals("1")) {
							JSONObject valuesObj = obj.getJSONObject("recharge_value").getJSONObject("response");
							if (valuesObj.getString("status").equalsIgnoreCase("ok")) {
								JSONArray valueArray = valuesObj.getJSONArray("values");
								// The list is replaced in full. submitRecharge reads the amount
								// and currency at the amount spinner's position, so positions have
								// to match this order.
								rechargeValues.clear();
								for (int i = 0; i < valueArray.length(); i++) {
									JSONObject valueObj = valueArray.getJSONObject(i);
									RechargeValue rechargeValue = new RechargeValue();
									rechargeValue.operatorId = valueObj.getString("operator_id");
									rechargeValue.checkMobileAccepted = valueObj.getString("check_mobile_accepted");
									rechargeValue.currency = valueObj.getString("operator_currency");
									rechargeValue.value = valueObj.getString("operator_value");
									rechargeValues.add(rechargeValue);
								}
								rechargeValueAdapter.notifyDataSetChanged();
							} else {
								Toast.makeText(context, "Currently recharge service is not available.", Toast.LENGTH_LONG).show();
							}
						}
					} catch (Exception e) {
					}
				}
				((MainFragmentActivity)context).dismissProgressDialog();
			}
		});
	}

	/**
	 * Rebuilds the gift card blocks for the selected country. AppPrefs.planMaps and
	 * AppPrefs.historyMaps are static lists shared outside this object, and historyMaps is emptied
	 * and refilled here as a scratch list. Every entry needs at least one goal, because the first
	 * goal is read without a check.
	 */
	private void refreshGiftCards() {
        AppPrefs.historyMaps.removeAll(AppPrefs.historyMaps);
        for (LinkedHashMap<String, Object> values : AppPrefs.planMaps) {
            // A card is kept only if its country equals the selected one or is "Global", and its
            // first goal's countries do not include the selected country. Example: with "India"
            // selected, a "Global" card whose countries are ["India"] is skipped, and one whose
            // countries are ["US"] is kept.
            if(!values.get("country").equals(countrySpinner.getSelectedItem().toString()) && !values.get("country").equals("Global")) { continue; }
            ArrayList<PayoutGoal> goals = (ArrayList<PayoutGoal>)values.get("value");
            if(!goals.get(0).countries.contains(countrySpinner.getSelectedItem().toString())) {
                AppPrefs.historyMaps.add(values);
            } else {
                continue;
            }
        }
        // Old blocks are removed before new ones are added, so changing country does not stack the
        // blocks of two countries.
        if(giftcardContainer!=null && giftcardContainer.getChildCount()>0) {
            giftcardContainer.removeAllViews();
            giftcardContainer.refreshDrawableState();
        }
        for (LinkedHashMap<String, Object> values : AppPrefs.historyMaps) {
            addGiftCardRow(values);
        }
    }

    /**
     * Applies the same country rules as refreshGiftCards to giftCards and writes the result into
     * filteredGiftCards in place.
     */
    private void refreshProducts() {
        // With no products the adapter is detached; once products are there it is attached again.
        if(giftCards.size()<=0) {
            productRecycler.setAdapter(null);
        } else {
            productRecycler.setAdapter(giftOfferAdapter);
            filteredGiftCards.removeAll(filteredGiftCards);
            for (LinkedHashMap<String, Object> values : giftCards) {
                // Here the spinner item is compared without toString. The adapter holds Strings,
                // so String.equals gives the same result.
                if(!values.get("country").equals(countrySpinner.getSelectedItem()) && !values.get("country").equals("Global")) { continue; }
                ArrayList<PayoutGoal> goals = (ArrayList<PayoutGoal>)values.get("value");
                if(!goals.get(0).countries.contains(countrySpinner.getSelectedItem().toString())) {
                    filteredGiftCards.add(values);
                } else {
                    continue;
                }
            }
            giftOfferAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches the payout countries. The parser receives this object, and the country names are
     * then read back from countryCodes. On status "1" the spinner list is rebuilt from the map's
     * keys in insertion order. A status other than "1" or "2" shows the message stored in prefs,
     * without a retry.
     */
    private void loadCountries() {
		// A local AppPrefs built from the current context shadows the field for this request and
		// its callback.
		final AppPrefs prefs = new AppPrefs(context);
    	Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("userId", prefs.getUserId());
		params.put("token", prefs.getAccessToken());
		params.put("auth_token", prefs.getAuthToken());

        ApiClient.getInstance(context).post(prefs.getBaseUrl() + prefs.getPayoutMainUrl(), params, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
				if(context==null) { return; }
                if (response == null) {
                    DialogHelper.showNoInternetAlert(context);
                } else {
					final ResponseParser parser = new ResponseParser();
					parser.parseCountries(context, response, RechargeManager.this);
                    if(parser.status.equals("2")) {
                        DialogHelper.showSessionExpired(context);
                    } else if(parser.status.equals("1")) {
                        countryNames.removeAll(countryNames);
                        Set<String> countries = countryCodes.keySet();
                        countryNames.addAll(countries);
                        countryAdapter.notifyDataSetChanged();
                    } else {
                        DialogHelper.showMessage(context, prefs.getMessage(), false);
                    }
                }
            }
        });
    }

	/**
	 * Builds and posts a mobile recharge from the open recharge dialog. Values are read according
	 * to the same mode order as setupRechargeDialog. Status "1" stores the new balance from the
	 * reply's "amount" key; statuses "0", "1" and "3" also store the returned verification type.
	 */
	public void submitRecharge() {
		if(context!=null) {
			((MainFragmentActivity)context).showProgressDialog();
			String password = mojoPassword.getText().toString();
			String rechargeAmount = amount.getText().toString();
			String mobileNumber = this.mobileNumber.getText().toString();
			String intCountryCode = this.intCountryCode.getText().toString();
			String intMobileNum = intMobileNumber.getText().toString();
			int operatorSelectedPos = 0, circleSelectedPos = 0, acharyaOperatorSelectedPos = 0;
			if(prefs.isAcharyaRechargeVisible()) {
				acharyaOperatorSelectedPos = acharyaOperatorSpinner.getSelectedItemPosition();
				circleSelectedPos = acharyaCircleSpinner.getSelectedItemPosition();
			} else if(prefs.isInternationalRechageVisible()) {
				circleSelectedPos = acharyaCircleSpinner.getSelectedItemPosition();
				operatorSelectedPos = operatorSpinner.getSelectedItemPosition();
			} else {
				operatorSelectedPos = operatorSpinner.getSelectedItemPosition();
			}

			// check password settings
			if(!prefs.isPayoutSecured()) {
				// With unsecured payouts the password is always sent empty, even if the hidden
				// field holds text.
				password = "";
			} else {
				if (password == null) {
					password = "";
				}
			}

			String operatorCode = "", circleCode = "", currency_code = "";
			if(prefs.isAcharyaRechargeVisible()) {
				// The resource arrays are indexed by spinner position, so each array has to list
				// its codes in the same order as the spinner entries.
				String[] operatorCodes = context.getResources().getStringArray(R.array.acharya_operator_code);
				String[] circleCodes = context.getResources().getStringArray(R.array.acharya_circle_code);
				operatorCode = operatorCodes[acharyaOperatorSelectedPos];
				circleCode = circleCodes[circleSelectedPos];
				if (mobileNumber == null) {
					mobileNumber = "";
				}
			} else if(prefs.isInternationalRechageVisible()) {
				// In international mode the amount, operator and currency come from the chosen
				// list entries instead of the typed fields. The number is the prefix followed by
				// the local digits: "+91" and "9000000000" give "+919000000000".
				operatorCode = operators.get(operatorSelectedPos).id;
				rechargeAmount = rechargeValues.get(circleSelectedPos).value;
				currency_code = rechargeValues.get(circleSelectedPos).currency;
				mobileNumber = (intCountryCode == null ? "" : intCountryCode) + (intMobileNum == null ? "" : intMobileNum);
			} else {
				String[] operatorCodes = context.getResources().getStringArray(R.array.operator_code);
				operatorCode = operatorCodes[operatorSelectedPos];
				if (mobileNumber == null) {
					mobileNumber = "";
				}
			}

			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("userId", prefs.getUserId());
			params.put("token", prefs.getAccessToken());
			params.put("auth_token", prefs.getAuthToken());
			params.put("pay_mode", "recharge");
			params.put("password", password);
			params.put("mobile", mobileNumber);
			params.put("amount", rechargeAmount);
			// Stays empty outside international mode; only the operator amount list carries a
			// currency.
			params.put("currency_code", currency_code);
			params.put("operator", operatorCode);
			params.put("circle", circleCode);
			params.put("emailVerified", prefs.getPayoutEmailId());
			params.put("mailVerifedCode", prefs.getPayoutEmailUserId());
			params.put("mobile_verified", prefs.getPayoutMobileNum());
			params.put("mobile_code", prefs.getPayoutMobileId());

			ApiClient.getInstance(context).post(prefs.getBaseUrl() + prefs.getRechargeMobileUrl(), params, new ResponseHandler() {
				@Override
				public void onResponse(String response) {
					if (context == null) {
						return;
					}
					if (response == null) {
						try {
							DialogHelper.showNoInternetAlert(context);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							JSONObject rechargeObj = new JSONObject(response);
							String message = rechargeObj.optString("message");
							String status = rechargeObj.optString("status");
							if (status.equals("2")) {
								DialogHelper.showSessionExpired(context);
							} else if (status.equals("0")) {
								DialogHelper.showMessage(context, message, false);
								prefs.setPayoutVerificationType(rechargeObj.optString("payoutVerificationType"));
							} else if (status.equals("3")) {
								DialogHelper.showMessage(context, message, true);
								prefs.setPayoutVerificationType(rechargeObj.optString("payoutVerificationType"));
								if (prefs.getPayoutVerificationType().equals("1")) {
									accountPicker.accountName = null;
								} else if (prefs.getPayoutVerificationType().equals("2")) {
									aa.b().c();
								}
							} else {
								DialogHelper.showMessage(context, message, true);
								if (status.equals("1")) {
									prefs.setPayoutVerificationType(rechargeObj.optString("payoutVerificationType"));
									prefs.setUserBalance(rechargeObj.getString("amount"));
									((MainFragmentActivity) context).updateBalanceViews();
								}
							}
						} catch (Exception e) {
						}
					}
					((MainFragmentActivity) context).dismissProgressDialog();
				}
			});
		}
	}

	/**
	 * Handles activity results by request code. 1003 is the contact pick started in onClick. 1000
	 * returns an account name, which is stored in the picker and in prefs as the payout email and
	 * then passed to authenticate. Results for 1001 and 1002 are handed to the picker only when
	 * they succeeded.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1000) {
			if (resultCode == Activity.RESULT_OK) {
				accountPicker.accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				accountPicker.authenticate(context);
				prefs.setPayoutEmailId(accountPicker.accountName);
				((MainFragmentActivity)context).showProgressDialog();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// The account picker dialog closed without selecting an account.
				Toast.makeText(context, "You must pick an account", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 1001 || requestCode == 1002) {
			if (resultCode == Activity.RESULT_OK) {
				accountPicker.onActivityResult(resultCode, data);
			}
		} else if (requestCode == 1003) {
			if (resultCode == Activity.RESULT_OK) {
				// Get the URI that points to the selected contact
				Uri contactUri = data.getData();
				// We only need the NUMBER column
				String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};

				// loadInBackground runs the query on the calling thread and returns the cursor
				// directly, without going through a LoaderManager.
				CursorLoader loader = new CursorLoader(context, contactUri, projection, null, null, null);
				Cursor cursor = loader.loadInBackground();
				// Reads only the first row; a pick without one leaves the field as it is.
				if (!cursor.moveToFirst()) {
					cursor.close();
					return;
				}
				// Retrieve the phone number from the NUMBER column
				int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				String number = cursor.getString(column);
				cursor.close();
				// The number goes into whichever field the current recharge mode shows. In
				// international mode it is normalised against the prefix shown beside the field,
				// and otherwise against an empty prefix.
				if (prefs.isInternationalRechageVisible()) {
					intMobileNumber.setText(FieldEditor.normalize(number, intCountryCode.getText().toString()));
				} else {
					mobileNumber.setText(FieldEditor.normalize(number, ""));
				}
			}
		}
	}

	/**
	 * Opens the gift card and products dialog. The context is stored first because everything
	 * after it uses it. prefs, loginPrompt and accountPicker must exist before initViews, since
	 * initViews attaches listeners that read them.
	 */
	public void showOtherPayouts(Context context) {
		this.context = context;
		CustomDialog payDialog = new CustomDialog(context, 0.6f, R.color.gray_e, true);
		View view = ((Activity)context).getLayoutInflater().inflate(R.layout.other_payout_layout, null);
		((LinearLayout)payDialog.findViewById(R.id.content_frame)).addView(view);
		// prepare() is called only for this dialog; the other dialogs are shown without it.
		payDialog.prepare();
		payDialog.show();

		prefs = new AppPrefs(context);
		loginPrompt = new AppRater(context);
		accountPicker = AuthHelper.getInstance(this);
		initViews(view);
	}

	/**
	 * Opens the recharge dialog. prefs is created before setupRechargeDialog because that method
	 * reads the balance and the mode flags straight away.
	 */
	public void showRecharge(Context context, String dialogTitle) {
		this.context = context;
		// WRAP_CONTENT is passed where showOtherPayouts passes a fraction such as 0.6f.
		CustomDialog rechargeDialog = new CustomDialog(context, LayoutParams.WRAP_CONTENT, R.color.white, true);
		View view = ((Activity)context).getLayoutInflater().inflate(R.layout.recharge_layout, null);
		((LinearLayout)rechargeDialog.findViewById(R.id.content_frame)).addView(view);
		rechargeDialog.show();

		prefs = new AppPrefs(context);
		loginPrompt = new AppRater(context);
		accountPicker = AuthHelper.getInstance(this);
		setupRechargeDialog(view, rechargeDialog);
	}

	/**
	 * Shows either the data balance (in MB) or the wallet balance passed through Html.fromHtml,
	 * each with its own minimum message, chosen by isForData. The recharge button here only closes
	 * the dialog.
	 */
	public void showWallet(Context context, boolean isForData) {
		this.context = context;
		CustomDialog payDialog = new CustomDialog(context, LayoutParams.WRAP_CONTENT, R.color.white, true);
		View view = ((Activity)context).getLayoutInflater().inflate(R.layout.wallet_layout, null);
		((LinearLayout)payDialog.findViewById(R.id.content_frame)).addView(view);
		payDialog.show();

		prefs = new AppPrefs(context);
		loginPrompt = new AppRater(context);
		accountPicker = AuthHelper.getInstance(this);
		TextView amountTV = (TextView)payDialog.findViewById(R.id.amountTV);
		TextView recharge = (TextView)payDialog.findViewById(R.id.rechargeTV);
		TextView walletMsgTV = (TextView)payDialog.findViewById(R.id.walletMsgTV);
		if(isForData) {
			payDialog.setTitle(this.context.getString(R.string.data));
			amountTV.setText(prefs.getTotalData()+" MB");
			walletMsgTV.setText("You must have minimum 100 MB to redeem data balance to your wallet.");
		} else {
			payDialog.setTitle(this.context.getString(R.string.wallet));
			amountTV.setText(Html.fromHtml(prefs.getUserBalance()));
			walletMsgTV.setText("You need to have a minimum balance of Rs."+prefs.getMinRecharge()+" in your wallet to recharge.");
		}
		recharge.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				payDialog.dismiss();
			}
		});
		FontUtils.setTextFont(amountTV, this.context);
	}

	/**
	 * Sets only context and prefs before loading plans. loginPrompt and accountPicker are left as
	 * an earlier dialog set them.
	 */
	public void showRedeemData(MainFragmentActivity activity) {
		this.context = activity;
		prefs = new AppPrefs(activity);
		showDataPlans(activity);
	}

	/**
	 * Opens the payout form that fits the goal after a balance check. The branches are tested in
	 * order: payType "paypal", goalType "Paytm", payType "giftcard", payType "coupon" or "mrupee",
	 * and otherwise an update-the-app message. A goal with payType "giftcard" and goalType "Paytm"
	 * therefore gets the "Paytm" form.
	 */
	public void requestPayout(final PayoutGoal goal) {
		if(context!=null) {
			((MainFragmentActivity) context).dismissProgressDialog();
			// Rewards below the goal amount stop here; an equal amount is allowed. For example, 40
			// rewards against a goal of 50 shows the insufficient-balance message.
			if (prefs.getRewards() < goal.amount) {
				DialogHelper.showMessage(context, context.getString(R.string.sufficient_mojo_msg), false);
				return;
			}
			if(goal.payType.equals("paypal")) {
				final CustomDialog payDialog = new CustomDialog(context, LayoutParams.WRAP_CONTENT, R.color.white, false);
				View view = ((Activity)context).getLayoutInflater().inflate(R.layout.password_change, null);
				((LinearLayout)payDialog.findViewById(R.id.content_frame)).addView(view);
				payDialog.setTitle(context.getString(R.string.payment_details));
				final EditText oldPass = ((EditText)payDialog.findViewById(R.id.etoldPass));
				final EditText newPass = ((EditText)payDialog.findViewById(R.id.etnewPass));
				TextView newPassLabel, oldPassLabel;
				newPassLabel = (TextView)payDialog.findViewById(R.id.tvnewpass);
				oldPassLabel = (TextView)payDialog.findViewById(R.id.tvoldpass);
				oldPassLabel.setText(context.getString(R.string.paypal_email));
				oldPass.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				newPass.setText("");
				oldPass.setText(prefs.getPaypalEmail());
				newPassLabel.setText(context.getString(R.string.mojo_password));
				Button changeButton = (Button)payDialog.findViewById(R.id.btChange);
				Button cancelButton = (Button)payDialog.findViewById(R.id.btCancel);
				changeButton.setText(context.getString(R.string.payout));
				// With unsecured payouts the password row is hidden but left empty, so this form
				// sends an empty password. The "giftcard" forms send "1" instead.
				if(!prefs.isPayoutSecured()) {
					newPassLabel.setVisibility(View.GONE);
					newPass.setVisibility(View.GONE);
				}

				changeButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Map<String, String> params = new LinkedHashMap<String, String>();
						params.put("userId", prefs.getUserId());
						params.put("token", prefs.getAccessToken());
						params.put("auth_token", prefs.getAuthToken());

						params.put("pay_mode", goal.payType);
						params.put("paypal_email", oldPass.getText().toString());
						params.put("password", newPass.getText().toString());
						params.put("goalType", goal.goalType);

						params.put("goalId", ""+goal.goalId);
						params.put("mailVerifedCode", prefs.getPayoutEmailUserId());
						params.put("mobile_verified", prefs.getPayoutMobileNum());
						params.put("emailVerified", prefs.getPayoutEmailId());
						params.put("mobile_code", prefs.getPayoutMobileId());

						submitPayoutRequest(params);
						payDialog.dismiss();
					}
				});

				cancelButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						payDialog.dismiss();
					}
				});

				payDialog.show();
			} else if(goal.goalType.equals("Paytm")) {
				final CustomDialog payDialog = new CustomDialog(context, LayoutParams.WRAP_CONTENT, R.color.white, false);
				View view = ((Activity)context).getLayoutInflater().inflate(R.layout.password_change, null);
				((LinearLayout)payDialog.findViewById(R.id.content_frame)).addView(view);
				payDialog.setTitle(context.getString(R.string.payment_details));
				payDialog.findViewById(R.id.etoldPass).setVisibility(View.GONE);
				// This form has its own number-or-email field, etoldPassPaytm, and hides the
				// shared one. Its value is still sent under the paypal_email key, while pay_mode
				// is fixed to "paytm".
				payDialog.findViewById(R.id.paytmSpl).setVisibility(View.VISIBLE);
				final EditText oldPass = ((EditText)payDialog.findViewById(R.id.etoldPassPaytm));
				final EditText newPass = ((EditText)payDialog.findViewById(R.id.etnewPass));
				TextView newPassLabel, oldPassLabel;
				newPassLabel = (TextView)payDialog.findViewById(R.id.tvnewpass);
				oldPassLabel = (TextView)payDialog.findViewById(R.id.tvoldpass);
				oldPassLabel.setText(context.getString(R.string.paytm_email));
				oldPass.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				newPass.setText("");
				oldPass.setText(prefs.getPaypalEmail());
				newPassLabel.setText(context.getString(R.string.mojo_password));
				Button changeButton = (Button)payDialog.findViewById(R.id.btChange);
				Button cancelButton = (Button)payDialog.findViewById(R.id.btCancel);
				changeButton.setText(context.getString(R.string.payout));
				if(!prefs.isPayoutSecured()) {
					newPassLabel.setVisibility(View.GONE);
					newPass.setVisibility(View.GONE);
				}
				final TextView numberTV = (TextView)payDialog.findViewById(R.id.numberTV);
				oldPass.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
											  int before, int count) {
						if (StringUtils.isNumeric(s)) {
							numberTV.setVisibility(View.VISIBLE);
						} else {
							numberTV.setVisibility(View.GONE);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
												  int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});

				changeButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Map<String, String> params = new LinkedHashMap<String, String>();
						params.put("userId", prefs.getUserId());
						params.put("token", prefs.getAccessToken());
						params.put("auth_token", prefs.getAuthToken());

						params.put("user_id", prefs.getUserId());
						params.put("pay_mode", "paytm");
						params.put("paypal_email", oldPass.getText().toString());
						params.put("password", newPass.getText().toString());
						params.put("goalType", goal.goalType);

						params.put("goalId", ""+goal.goalId);
						params.put("emailVerified", prefs.getPayoutEmailId());
						params.put("mailVerifedCode", prefs.getPayoutEmailUserId());
						params.put("mobile_verified", prefs.getPayoutMobileNum());
						params.put("mobile_code", prefs.getPayoutMobileId());

						submitPayoutRequest(params);
						payDialog.dismiss();
					}
				});

				cancelButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						payDialog.dismiss();
					}
				});

				payDialog.show();
			} else if(goal.payType.equals("giftcard")) {
				final CustomDialog payDialog = new CustomDialog(context, LayoutParams.WRAP_CONTENT, R.color.white, false);
				View view = ((Activity)context).getLayoutInflater().inflate(R.layout.password_change, null);
				((LinearLayout)payDialog.findViewById(R.id.content_frame)).addView(view);
				payDialog.setTitle(context.getString(R.string.payment_details));
				((EditText)payDialog.findViewById(R.id.etoldPass)).setVisibility(View.GONE);
				((TextView)payDialog.findViewById(R.id.tvoldpass)).setVisibility(View.GONE);
				final EditText newPass = ((EditText)payDialog.findViewById(R.id.etnewPass));
				final TextView newPassLabel = (TextView)payDialog.findViewById(R.id.tvnewpass);
				newPassLabel.setText(context.getString(R.string.enter_mojo_password));
				Button changeButton = (Button)payDialog.findViewById(R.id.btChange);
				Button cancelButton = (Button)payDialog.findViewById(R.id.btCancel);
				changeButton.setText(context.getString(R.string.payout));

				changeButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// An empty password is refused here. When payouts are unsecured, the
						// hidden field has been filled with "1", so this check passes.
						if(!newPass.getText().toString().equals("")) {
							Map<String, String> params = new LinkedHashMap<String, String>();
							params.put("userId", prefs.getUserId());
							params.put("token", prefs.getAccessToken());
							params.put("auth_token", prefs.getAuthToken());

							params.put("pay_mode", goal.payType);
							params.put("goalType", goal.goalType);
							params.put("password", newPass.getText().toString());

							params.put("goalId", ""+goal.goalId);
							params.put("emailVerified", prefs.getPayoutEmailId());
							params.put("mailVerifedCode", prefs.getPayoutEmailUserId());
							params.put("mobile_verified", prefs.getPayoutMobileNum());
							params.put("mobile_code", prefs.getPayoutMobileId());

							submitPayoutRequest(params);
							payDialog.dismiss();
						} else {
							Toast.makeText(context, context.getString(R.string.enter_valid_password), Toast.LENGTH_LONG).show();
						}
					}
				});

				cancelButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						payDialog.dismiss();
					}
				});
				// When payouts are unsecured, the same dialog becomes a confirmation: the title
				// becomes "information", the label asks whether to pay out, and the hidden
				// password holds "1".
				if(prefs.isPayoutSecured()) {
					payDialog.show();
				} else {
					((TextView)payDialog.findViewById(R.id.dialogTitle)).setText(context.getString(R.string.information));
					newPassLabel.setText(context.getString(R.string.want_payout));
					newPass.setText("1");
					newPass.setVisibility(View.GONE);
					payDialog.show();
				}
			} else if(goal.payType.equals("coupon") || goal.payType.equals("mrupee")) {
				// Coupon and mRupee wallet payouts reuse the OTP form bound in bindDialogViews. dialogTitle is set
				// only in initViews, so this needs the other payouts dialog to have been opened.
				dialogTitle.setText(context.getString(R.string.coupon_payout));
				showOtpForm(goal);
			} else {
				DialogHelper.showMessage(context, context.getString(R.string.update_app_avail_service_msg), true);
			}
		}
	}

	/**
	 * Gift card payout opened from a product offer. It runs the same balance check and builds the
	 * same dialog as the "giftcard" branch of requestPayout. Every other payType gets the
	 * update-the-app message.
	 */
	public void payWithGiftCard(final PayoutGoal goal) {
		((MainFragmentActivity) context).dismissProgressDialog();
		if (prefs.getRewards() < goal.amount) {
			DialogHelper.showMessage(context, context.getString(R.string.sufficient_mojo_msg), false);
			return;
		}
		if(goal.payType.equals("giftcard")) {
			final CustomDialog payDialog = new CustomDialog(context, LayoutParams.WRAP_CONTENT, R.color.white, false);
			View view = ((Activity)context).getLayoutInflater().inflate(R.layout.password_change, null);
			((LinearLayout)payDialog.findViewById(R.id.content_frame)).addView(view);
			payDialog.setTitle(context.getString(R.string.payment_details));
			((EditText)payDialog.findViewById(R.id.etoldPass)).setVisibility(View.GONE);
			((TextView)payDialog.findViewById(R.id.tvoldpass)).setVisibility(View.GONE);
			final EditText newPass = ((EditText)payDialog.findViewById(R.id.etnewPass));
			final TextView newPassLabel = (TextView)payDialog.findViewById(R.id.tvnewpass);
			newPassLabel.setText(context.getString(R.string.enter_mojo_password));
			Button changeButton = (Button)payDialog.findViewById(R.id.btChange);
			Button cancelButton = (Button)payDialog.findViewById(R.id.btCancel);
			changeButton.setText(context.getString(R.string.payout));

			changeButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!newPass.getText().toString().equals("")) {
						Map<String, String> params = new LinkedHashMap<String, String>();
						params.put("userId", prefs.getUserId());
						params.put("token", prefs.getAccessToken());
						params.put("auth_token", prefs.getAuthToken());

						params.put("pay_mode", goal.payType);
						params.put("goalType", goal.goalType);
						params.put("password", newPass.getText().toString());

						params.put("goalId", ""+goal.goalId);
						params.put("emailVerified", prefs.getPayoutEmailId());
						params.put("mailVerifedCode", prefs.getPayoutEmailUserId());
						params.put("mobile_verified", prefs.getPayoutMobileNum());
						params.put("mobile_code", prefs.getPayoutMobileId());

						submitPayoutRequest(params);
						payDialog.dismiss();
					} else {
						Toast.makeText(context, context.getString(R.string.enter_valid_password), Toast.LENGTH_LONG).show();
					}
				}
			});

			cancelButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					payDialog.dismiss();
				}
			});
			if(prefs.isPayoutSecured()) {
				payDialog.show();
			} else {
				((TextView)payDialog.findViewById(R.id.dialogTitle)).setText(context.getString(R.string.information));
				newPassLabel.setText(context.getString(R.string.want_payout));
				newPass.setText("1");
				newPass.setVisibility(View.GONE);
				payDialog.show();
			}
		} else {
			DialogHelper.showMessage(context, context.getString(R.string.update_app_avail_service_msg), true);
		}
	}

	/**
	 * Handles the recharge button and the contact picker. The tapped view is disabled for 3000 ms,
	 * so repeated taps cannot send the same request twice.
	 */
	@Override
	public void onClick(final View view) {
		view.setEnabled(false);
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(view!=null) {
					view.setEnabled(true);
				}
			}
		}, 3000);
		switch (view.getId()) {
			case R.id.rechargeTV:
				// Recharge is blocked until the rating flag in prefs is set, unless
				// MainFragmentActivity has turned the rating prompt off.
				if (!prefs.isReviewGiven() && !MainFragmentActivity.ratingPromptDisabled) {
					loginPrompt.tryShowRating(true);
				} else {
					if (prefs.isInternationalRechageVisible()) {
						// International checks run in this order: number, operator, then password.
						// Only the first failure is shown, next to the tapped view.
						if(intMobileNumber.getText().length()==0) {
							FieldEditor.showError(context, view, context.getString(R.string.enter_valid_number));
						} else if(operatorSpinner.getSelectedItemPosition()==0) {
							FieldEditor.showError(context, view, context.getString(R.string.select_valid_operator));
						} else {
							if (prefs.isPayoutSecured() && mojoPassword.getText().length()<=0) {
								FieldEditor.showError(context, view, context.getString(R.string.enter_valid_password));
							} else {
								// The action is recorded before the gate runs, and the recharge is
								// sent here only when verify returns 0.
								pendingAction = 1;
								int result = VerificationGate.verify(context, prefs, this);
								if (result == 0) {
									submitRecharge();
								}
							}
						}
					} else if (mobileNumber.getText().length() != 10) {
						FieldEditor.showError(context, view, context.getString(R.string.enter_valid_number));
					} else if (amount.getText().length() <= 0) {
						FieldEditor.showError(context, view, context.getString(R.string.enter_valid_amount));
					} else if (prefs.isPayoutSecured() && mojoPassword.getText().length() <= 0) {
						FieldEditor.showError(context, view, context.getString(R.string.enter_valid_password));
					} else {
						pendingAction = 1;
						int result = VerificationGate.verify(context, prefs, this);
						if (result == 0) {
							submitRecharge();
						}
					}
				}
				break;
			case R.id.pickContactIV:
				try {
					// Starts the phone contact picker with request code 1003, which
					// handleActivityResult reads. If the intent cannot be started, the
					// no_data_found error is shown.
					Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
					intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
					((Activity) context).startActivityForResult(intent, 1003);
				} catch (Exception ex) {
					FieldEditor.showError(context, view, context.getString(R.string.no_data_found));
				}
				break;
		}
	}

	/**
	 * One amount option for an international operator. value is shown in the amount spinner and
	 * sent as the recharge amount, and currency is sent as currency_code.
	 */
	class RechargeValue {
		String operatorId = "";
		String checkMobileAccepted = "";
		String currency = "";
		String value = "";
	}

	class Operator {
		String id = "";
		String name = "";
		String countryId = "";
		String checkMobileAccepted = "";
	}

	/**
	 * Spinner adapter over the shared operators list. It reads that list live, so calls to
	 * notifyDataSetChanged after loadOperators refill it are enough. getItemId returns 0 for every
	 * row.
	 */
	class OperatorAdapter extends BaseAdapter {
		private ArrayList<Operator> operators;

		public OperatorAdapter(ArrayList<Operator> operators) {
			this.operators = operators;
		}

		public Operator getOperator(int pos) {
			return operators.get(pos);
		}

		@Override
		public int getCount() {
			return operators.size();
		}

		@Override
		public Object getItem(int position) {
			return getOperator(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// The text is set only when a new view is inflated. A view passed back in is returned
			// as it is.
			if (view == null) {
				view = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_spinner, null);
				Operator operator = getOperator(position);
				TextView tv = (TextView) view.findViewById(R.id.text1);
				tv.setPadding(7, 7, 7, 7);
				tv.setText(operator.name);
			}
			return view;
		}

		@Override
		public View getDropDownView(int position, View view, ViewGroup parent) {
			// Each dropdown row is inflated again on every call; views are not reused.
			view = ((Activity)context).getLayoutInflater().inflate(android.R.layout.simple_spinner_dropdown_item, null);
			Operator operator = getOperator(position);
			TextView tv = (TextView)view.findViewById(android.R.id.text1);
			tv.setPadding(7, 7, 7, 7);
			tv.setText(operator.name);
			return view;
		}
	}

	/**
	 * Spinner adapter over the shared rechargeValues list. It shows each option's value string and
	 * works like OperatorAdapter.
	 */
	class RechargeValueAdapter extends BaseAdapter {
		private ArrayList<RechargeValue> rechargeValues;

		public RechargeValueAdapter(ArrayList<RechargeValue> rechargeValues) {
			this.rechargeValues = rechargeValues;
		}

		public RechargeValue getRechargeValue(int pos) {
			return rechargeValues.get(pos);
		}

		@Override
		public int getCount() {
			return rechargeValues.size();
		}

		@Override
		public Object getItem(int position) {
			return getRechargeValue(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_spinner, null);
				RechargeValue value = getRechargeValue(position);
				TextView tv = (TextView) view.findViewById(R.id.text1);
				tv.setPadding(7, 7, 7, 7);
				tv.setText(value.value);
			}
			return view;
		}

		@Override
		public View getDropDownView(int position, View view, ViewGroup parent) {
			view = ((Activity)context).getLayoutInflater().inflate(android.R.layout.simple_spinner_dropdown_item, null);
			RechargeValue value = getRechargeValue(position);
			TextView tv = (TextView)view.findViewById(android.R.id.text1);
			tv.setPadding(7, 7, 7, 7);
			tv.setText(value.value);
			return view;
		}
	}

	/**
	 * Holds the image and description views of one product row, so binding does not look them up
	 * again.
	 */
	static class GiftOfferViewHolder extends ViewHolder {
        ImageView offerImage;
        TextView offerDesc;

        public GiftOfferViewHolder(View view) {
            super(view);
            offerImage = (ImageView)view.findViewById(R.id.offerIV);
            offerDesc = (TextView)view.findViewById(R.id.descTV);
        }
    }

    /**
     * Shows the filtered product offers. Tapping an offer's image opens a payout options dialog
     * for that offer.
     */
    class GiftOfferAdapter extends RecyclerView.Adapter {
        private ArrayList<LinkedHashMap<String,Object>> offerItems;

        public GiftOfferAdapter(ArrayList<LinkedHashMap<String,Object>> items) {
            // Writes the outer imageOptions field. initViews creates this adapter before building
            // its own options, so the later assignment in initViews is the one that stays.
            imageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(300))
                    .build();
            offerItems = items;
        }

        @Override
        public int getItemCount() {
            return offerItems.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder myHolder, int index) {
            bindOfferRow((GiftOfferViewHolder) myHolder, index);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateOfferRow(parent, viewType);
        }

        public GiftOfferViewHolder inflateOfferRow(ViewGroup parent, int viewType) {
            View row = ((Activity)context).getLayoutInflater().inflate(R.layout.gift_pager_row, parent, false);
            return new GiftOfferViewHolder(row);
        }

        public void bindOfferRow(GiftOfferViewHolder myViewHolder, int index) {
            final LinkedHashMap<String, Object> offer = offerItems.get(index);
            myViewHolder.offerImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showOfferDialog((ArrayList<PayoutGoal>) offer.get("value"), offer);
                }
            });

            // The description is the first goal's goalType passed through Html.fromHtml, so every
            // offer needs at least one goal.
            myViewHolder.offerDesc.setText(Html.fromHtml(((ArrayList<PayoutGoal>)offer.get("value")).get(0).goalType));
            final String imgUrl = (String)offer.get("imgUrl");
            // A null or blank URL skips the image request.
            if(imgUrl!=null && imgUrl.trim().length()>0) {
                ImageLoader.getInstance().displayImage(imgUrl, myViewHolder.offerImage, imageOptions);
            }
        }

        /**
         * Reuses the settings dialog layout and hides three of its entries. Its two remaining
         * buttons pay for the first and the second goal of the offer; the labels come from
         * get_this_free and fifty_off. Tapping the image opens the first goal's url with
         * ACTION_VIEW.
         */
        private void showOfferDialog(final ArrayList<PayoutGoal> goals, final LinkedHashMap<String, Object> offer) {
            final CustomDialog payDialog = new CustomDialog(context, LayoutParams.WRAP_CONTENT, R.color.white, false);
            View view = ((Activity)context).getLayoutInflater().inflate(R.layout.settings_dialog, null);
            ((LinearLayout)payDialog.findViewById(R.id.content_frame)).addView(view);
            ((TextView)payDialog.findViewById(R.id.tvChangePassword)).setVisibility(View.GONE);
            ((TextView)payDialog.findViewById(R.id.tvChangeName)).setVisibility(View.GONE);
            ((TextView)payDialog.findViewById(R.id.tvSecurePayout)).setVisibility(View.GONE);
            payDialog.setTitle(context.getString(R.string.payout_options));
            final TextView textTitle = (TextView)payDialog.findViewById(R.id.textTitle);
            final ImageView dialogImage = (ImageView)payDialog.findViewById(R.id.dialogIV);
            final TextView updateAge = (TextView)payDialog.findViewById(R.id.tvUpdateAge);
            final TextView updateReferer = (TextView)payDialog.findViewById(R.id.tvUpdateReferer);

            ((TableRow)payDialog.findViewById(R.id.tr)).setVisibility(View.VISIBLE);
            final AppPrefs appPrefs = new AppPrefs(context);

            updateAge.setText(context.getString(R.string.get_this_free));
            updateReferer.setText(context.getString(R.string.fifty_off));
            dialogImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String proUrl = goals.get(0).url;
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(proUrl));
                        context.startActivity(intent);
                        payDialog.dismiss();
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            final String imgUrl = (String)offer.get("imgUrl");
            if(imgUrl!=null && imgUrl.trim().length()>0) {
                ImageLoader.getInstance().displayImage(imgUrl, dialogImage, imageOptions);
            }
            textTitle.setText(Html.fromHtml(goals.get(0).goalTitle));
            updateAge.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no goals the button only closes the dialog. When a goal is chosen, the
                    // button is disabled for 5000 ms against repeated taps, and the gift card form
                    // opens only if the gate returns 0.
                    if(goals.size()>0) {
                        final PayoutGoal goal = goals.get(0);
                        updateAge.setEnabled(false);
                        updateAge.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateAge.setEnabled(true);
                            }
                        }, 5000);
                        pendingAction = 3;
                        selectedGoal = goal;
                        int result = VerificationGate.verify(context, appPrefs, RechargeManager.this);
                        if (result == 0) {
                            payWithGiftCard(goal);
                        }
                    }
                    payDialog.dismiss();
                }
            });

            updateReferer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The second button needs at least two goals; with only one, it just closes
                    // the dialog.
                    if(goals.size()>1) {
                        final PayoutGoal goal = goals.get(1);
                        updateReferer.setEnabled(false);
                        updateReferer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateReferer.setEnabled(true);
                            }
                        }, 5000);
                        pendingAction = 3;
                        selectedGoal = goal;
                        int result = VerificationGate.verify(context, appPrefs, RechargeManager.this);
                        if (result == 0) {
                            payWithGiftCard(goal);
                        }
                    }
                    payDialog.dismiss();
                }
            });

            payDialog.show();
        }
    }
	/**
	 * Pager of payout amount cards for one gift card. Each page is 0.3 of the pager width, so
	 * about three cards show at a time. Tapping a card records pendingAction 2 and the goal, then
	 * opens requestPayout if the gate returns 0.
	 */
	class PayoutPagerAdapter extends PagerAdapter {
		private ArrayList<PayoutGoal> payoutGoals;

		public PayoutPagerAdapter(ArrayList<PayoutGoal> payoutGoals) {
			this.payoutGoals = payoutGoals;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View)object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final PayoutGoal goal = payoutGoals.get(position);
			CardView cardView = new CardView(context);
			// The position stored as the tag is what getItemPosition reads back when the pager
			// checks its pages.
			cardView.setTag(String.valueOf(position));
			LinearLayout layout = new LinearLayout(context);
			layout.setGravity(Gravity.CENTER);
			TextView amountView = new TextView(context);
			amountView.setGravity(Gravity.CENTER);
			amountView.setSingleLine();
			amountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.abc_text_size_eleven));
			amountView.setCompoundDrawablePadding(8);
			// A "mojo" or empty currency code shows the coin icon and the bare amount. Otherwise
			// the goal's own prefix goes before the amount, or, when that prefix is empty, the
			// currency code in big text.
			if (prefs.getCurrencyCode().equalsIgnoreCase("mojo") || prefs.getCurrencyCode().equals("")) {
				amountView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.menu_coin), null, null, null);
				amountView.setText(""+goal.amount);
			} else {
				if (goal.prefix.length() > 0) {
					amountView.setText(Html.fromHtml(goal.prefix + goal.amount));
				} else {
					amountView.setText(Html.fromHtml("<big>" + prefs.getCurrencyCode() + "</big> " + goal.amount));
				}
			}
			FontUtils.setTextFont(amountView, context);

			layout.addView(amountView);
			cardView.addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pendingAction = 2;
					selectedGoal = goal;
					int result = VerificationGate.verify(context, prefs, RechargeManager.this);
					if(result==0) {
						requestPayout(goal);
					}
				}
			});

			((ViewPager)container).addView(cardView, 0);
			return cardView;
		}

		@Override
		public float getPageWidth(int position) {
			return 0.3f;
		}

		@Override
		public int getCount() {
			return payoutGoals.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}

		/**
		 * Returns the position stored in the tag, so existing cards stay where they are when the
		 * data changes. A card without a tag, or with a negative number, returns POSITION_NONE and
		 * is rebuilt.
		 */
		@Override
		public int getItemPosition(Object object) {
			int index = POSITION_NONE;
			String tag = (String)((View)object).getTag();
			if (tag != null) {
				index = Integer.parseInt(tag);
				if (index < 0) {
					index = POSITION_NONE;
				}
			}
			return index;
		}
	}
}

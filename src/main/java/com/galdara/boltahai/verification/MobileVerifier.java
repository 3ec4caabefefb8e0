/*
 * Posts the stored user id, tokens and payout mobile number and id to the mobile confirmation
 * endpoint, then acts on the status field of the response. A null response or a body that fails to
 * parse shows the no-internet alert. Status 2 shows session expiry, 0 shows the server message, 3
 * shows a sign-up notice and then the server message a second later, and 1 opens the main screen.
 * Any other or missing status does nothing.
 */
package com.galdara.boltahai.verification;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.digits.sdk.android.aa;
import com.galdara.boltahai.MainFragmentActivity;
import com.galdara.boltahai.R;
import com.galdara.boltahai.services.ApiClient;
import com.galdara.boltahai.services.ResponseHandler;
import com.galdara.boltahai.utils.AppPrefs;
import com.galdara.boltahai.utils.DialogHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class MobileVerifier
{

	public void verifyMobile(final Context context)
	{

		final AppPrefs prefs=new AppPrefs(context);
		Map<String, String> params = new LinkedHashMap<>();
		params.put("userId", prefs.getUserId());
		params.put("token", prefs.getAccessToken());
		params.put("auth_token",prefs.getAuthToken());
		params.put("mobile_verified",prefs.getPayoutMobileNum());
		params.put("mobile_code",prefs.getPayoutMobileId());




		ApiClient.getInstance(context).post(prefs.getBaseUrl() + prefs.getMobileConfirmationUrl(), params, new ResponseHandler()
		{
			@Override public void onResponse(String response)
			{
				if(context!=null)
				{
					if (response == null)
					{
						try
						{
							DialogHelper.showNoInternetAlert(context);
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					} else
					{
						try
						{
							final JSONObject jsonObject = new JSONObject(response);
							final String message = jsonObject.optString("message");
							String status = jsonObject.optString("status");
							if (status.equals("2"))
							{
								DialogHelper.showSessionExpired(context);
							} else if (status.equals("0"))
							{
								DialogHelper.showMessage(context, message, false);

							} else if (status.equals("3"))
							{
								aa.b().c();

								DialogHelper.showHtmlAlert(context, null, context.getString(R.string.mobile_verificaton_signup_msg));

								// The Handler binds to the looper of the thread running onResponse
								// and shows the server message 1000 ms after the sign-up alert
								// instead of at the same moment.
								new Handler().postDelayed(new Runnable()
								{
									@Override public void run()
									{
										DialogHelper.showMessage(context, message, false);

									}
								}, 1000);



							} else if (status.equals("1"))
							{
								// The sign-up check is done: later starts go on to the main screen.
								prefs.setReferalUser(false);
								Intent intent = new Intent(context, MainFragmentActivity.class);
								context.startActivity(intent);
							}


						} catch (Exception e)
						{
							// This catch covers both JSON parsing and the dialog calls, so either
							// failure shows the no-internet alert.
							DialogHelper.showNoInternetAlert(context);
						}
					}

				}

			}
		});
	}
}

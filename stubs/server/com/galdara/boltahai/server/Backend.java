// Stand-in for the app's backend server: its state and the answers of its endpoints (mojo/<name>.json).
package com.galdara.boltahai.server;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend: the in-memory state and the answer of every endpoint the app
 * calls, computed from that state and the request. Seeded from seed.json.
 * Users are JSONObjects; keys the app never sees (password, blocked, balance as a number...)
 * stay inside and only the keys the app reads go out.
 */
class Backend {

	static final long DAY = 86400000L;
	/** User keys sent as they are stored; the rest of the user object is computed in profile(). */
	static final String[] USER_KEYS = {"userId", "token", "auth_token", "email", "userName", "age", "mobile",
			"profileImage", "referralCode", "currencyCode", "minRecharge", "referalUser", "referer", "passwordSet",
			"payoutSecured", "acharyaRecharge", "internationalRecharge", "paypalEmail", "payoutVerificationType",
			"additionalCountry"};

	final String base;
	final JSONObject seed;
	final JSONObject config;
	final Map<String, JSONObject> users = new LinkedHashMap<>();
	final JSONArray clicks = new JSONArray();
	final JSONArray reports = new JSONArray();
	final JSONArray otps = new JSONArray();
	final Set<String> requestTokens = new HashSet<>();
	final Map<String, byte[]> uploads = new LinkedHashMap<>();
	final SecureRandom random = new SecureRandom();
	long shift;
	int nextUser = 101, nextRow = 1;
	/** The user of the last request with a valid session: check_update carries none, so it answers for this one. */
	String deviceUser;

	/** Parses the seed text ({base} replaced by the server's address) and creates the seeded users. */
	Backend(String base, String seedText) throws JSONException {
		this.base = base;
		seed = new JSONObject(seedText.replace("{base}", base));
		config = seed.getJSONObject("config");
		JSONArray seeded = seed.optJSONArray("users");
		for (int i = 0; seeded != null && i < seeded.length(); i++) {
			JSONObject s = seeded.getJSONObject(i);
			JSONObject u = newUser(s.getString("email"));
			for (String k : keys(s)) {
				u.put(k, s.get(k));
			}
			u.put("token", randomHex(24));
			u.put("auth_token", randomHex(24));
		}
	}

	// ---------------------------------------------------------------- dispatch

	/** The endpoints (mojo/<name>.json), as the app's code names them. */
	static final Set<String> ENDPOINTS = new HashSet<>(java.util.Arrays.asList("request_token", "login", "check_update",
			"forgotPass", "userData", "dmob", "offerwall_master", "special_camp", "click_app_list", "about", "registerDevice",
			"changeStatus", "inProgress", "check_local", "delete_camp", "check_retention", "missing_mojo", "giftcard_otp", "payout_otp",
			"data_offers", "start_data", "data_hit", "shop_data", "content_data", "payout_option", "payout", "rechargePage",
			"operator_value", "data_plan", "data_redeem", "missing_recharge", "complete_details", "payout_detail",
			"data_history", "update_profile", "paypalEmail_update", "passwordUpdate", "isSecure", "change_picture",
			"shareReferral", "mojoCoupon", "social_share", "user_social", "socialPost"));

	/**
	 * Answers mojo/<name>.json (null for a name that is not an endpoint); params merges query and
	 * body, files holds uploaded parts.
	 */
	synchronized JSONObject answer(String name, Map<String, String> p, Map<String, byte[]> files) throws Exception {
		if (!ENDPOINTS.contains(name)) {
			return null;
		}
		switch (name) {
			case "request_token": return requestToken();
			case "login": return login(p);
			case "check_update": return checkUpdate(p);
			case "forgotPass": return forgotPass(p);
			default: break;
		}
		JSONObject u = session(p);
		if (u == null) {
			// To the app a "2" from the user details means a blocked user, so a stale session gets "0" there.
			return result(name.equals("userData") ? "0" : "2", "Your session has expired. Please sign in again.");
		}
		switch (name) {
			case "userData": return userData(u);
			case "dmob": return verifyMobile(u, p);
			case "offerwall_master": return offers(u);
			case "special_camp": return specialCamp(u, p);
			case "click_app_list": return clickApp(u, p);
			case "about": return about(p);
			case "registerDevice": return registerDevice(u, p);
			case "changeStatus": return changeStatus(u, p);
			case "inProgress": return inProgress(u);
			case "check_local": return checkLocal(u, p);
			case "delete_camp": return deleteCamp(u, p);
			case "check_retention": return checkRetention(u, p);
			case "missing_mojo": return missingMojo(u, p);
			case "giftcard_otp": return verifyOtp(u, p);
			case "payout_otp": return verifyOtp(u, p);
			case "data_offers": return dataOffers(u);
			case "start_data": return startData(u, p);
			case "data_hit": return dataHit(u, p);
			case "shop_data": return list("shops");
			case "content_data": return list("sections");
			case "payout_option": return payoutOptions();
			case "payout": return payout(u, p);
			case "rechargePage": return operators();
			case "operator_value": return operatorValues(p);
			case "data_plan": return list("dataPlans");
			case "data_redeem": return dataRedeem(u, p);
			case "missing_recharge": return missingRecharge(u, p);
			case "complete_details": return history(u, "earnings");
			case "payout_detail": return history(u, "payouts");
			case "data_history": return dataHistory(u);
			case "update_profile": return updateProfile(u, p);
			case "paypalEmail_update": return paypalEmail(u, p);
			case "passwordUpdate": return passwordUpdate(u, p);
			case "isSecure": return secureMode(u, p);
			case "change_picture": return changePicture(u, p, files);
			case "shareReferral": return shareReferral(u);
			case "mojoCoupon": return coupon(u, p);
			case "social_share": return socialTasks(p);
			case "user_social": return socialUser(u, p);
			case "socialPost": return socialPost(u, p);
			default: return null;
		}
	}

	// ---------------------------------------------------------------- sign-in and user

	/** Issues a one-time token that the login request that follows must carry. */
	JSONObject requestToken() throws JSONException {
		String t = randomHex(24);
		requestTokens.add(t);
		return result("1", "").put("token", t);
	}

	/**
	 * Finds the user by e-mail or makes one (linking the referrer whose code is in referralUser),
	 * and issues a new token pair. The one-time token is read from request_token (or token).
	 */
	JSONObject login(Map<String, String> p) throws JSONException {
		String t = first(p, "request_token", "token");
		if (!requestTokens.remove(t)) {
			return result("0", "Your sign-in request has expired. Please try again.");
		}
		String email = p.getOrDefault("email", "").trim();
		if (email.isEmpty() || !email.contains("@")) {
			return result("0", "Please choose a Google account to sign in.");
		}
		JSONObject u = byEmail(email);
		if (u != null && u.optBoolean("blocked")) {
			return result("0", "Your account has been blocked. Please contact support for help.");
		}
		if (u == null) {
			u = newUser(email);
			JSONObject referrer = referrerIn(p.get("referralUser"));
			if (referrer != null) {
				u.put("referrerId", referrer.getString("userId"));
				u.put("referalUser", true);
				u.put("referer", true);
			}
			double bonus = config.optDouble("signupBonus", 0);
			if (bonus > 0) {
				credit(u, bonus, "Sign-up bonus");
			}
		} else {
			// A referred user is sent to the phone check at every sign-in until it is done.
			u.put("referalUser", u.has("referrerId") && !u.optBoolean("mobileVerified"));
		}
		u.put("parseid", p.getOrDefault("parseid", ""));
		if (p.containsKey("additional_country")) {
			u.put("additionalCountry", p.get("additional_country"));
		}
		u.put("token", randomHex(24));
		u.put("auth_token", randomHex(24));
		deviceUser = u.getString("userId");
		return profile(u);
	}

	/** The user details: the whole user object, or "2" for a blocked user. */
	JSONObject userData(JSONObject u) throws JSONException {
		if (u.optBoolean("blocked")) {
			return result("2", "Your account has been blocked.");
		}
		return profile(u);
	}

	/** The latest version and its force flag, "2" when the device's user is blocked; records the location. */
	JSONObject checkUpdate(Map<String, String> p) throws JSONException {
		JSONObject u = session(p);
		if (u == null) {
			u = users.get(deviceUser);
		}
		if (u != null) {
			u.put("country", p.getOrDefault("country", ""));
			u.put("state", p.getOrDefault("state", ""));
			u.put("city", p.getOrDefault("city", ""));
			u.put("imei", p.getOrDefault("imei", ""));
			if (u.optBoolean("blocked")) {
				return result("2", "Your account has been blocked.");
			}
		}
		return result("1", "").put("version", config.optInt("version", 1)).put("force", config.optInt("force", 0));
	}

	/** Binds the verified phone number; the first verification pays the referral bonuses. */
	JSONObject verifyMobile(JSONObject u, Map<String, String> p) throws JSONException {
		String mobile = p.getOrDefault("mobile_verified", "").trim();
		if (mobile.isEmpty() || mobile.equals("null")) {
			return result("0", "The phone number could not be verified.");
		}
		for (JSONObject other : users.values()) {
			if (other != u && mobile.equals(other.optString("mobile"))) {
				return result("3", "This phone number is already registered with another account.");
			}
		}
		u.put("mobile", mobile);
		u.put("mobileCode", p.getOrDefault("mobile_code", ""));
		u.put("mobileVerified", true);
		u.put("referalUser", false);
		payReferral(u);
		return result("1", "Your phone number has been verified.");
	}

	/** The user object that sign-in and the user details answer, with status "1". */
	JSONObject profile(JSONObject u) throws JSONException {
		JSONObject o = result("1", "");
		for (String k : USER_KEYS) {
			o.put(k, u.opt(k));
		}
		o.put("balance", money(u, u.optDouble("balance")));
		o.put("rewards", (int) Math.floor(u.optDouble("balance")));
		o.put("totalData", String.valueOf((long) Math.floor(u.optDouble("totalDataMb"))));
		o.put("referralReward", money(u, u.optDouble("referralEarned")));
		o.put("dataUsage", fmt(u.optDouble("dataEarnedMb")) + " MB");
		o.put("tabs", seed.getJSONArray("tabs"));
		o.put("tcUrl", base + "pages/tc.html");
		o.put("ppUrl", base + "pages/privacy.html");
		o.put("about", config.optString("about"));
		return o;
	}

	// ---------------------------------------------------------------- offers

	/**
	 * The offer list's rows (response) and, keyed by row index, the app offers under a row
	 * (sections): a section row lists its campaigns the user has not completed and is left out
	 * when none is left; the other rows are offer sources opened by their count code.
	 */
	JSONObject offers(JSONObject u) throws JSONException {
		JSONArray rows = new JSONArray();
		JSONObject sections = new JSONObject();
		JSONArray sources = seed.getJSONArray("offerSources");
		JSONArray camps = seed.getJSONArray("campaigns");
		for (int i = 0; i < sources.length(); i++) {
			JSONObject source = new JSONObject(sources.getJSONObject(i).toString());
			if (source.has("section")) {
				JSONArray offers = new JSONArray();
				for (int j = 0; j < camps.length(); j++) {
					JSONObject c = camps.getJSONObject(j);
					JSONObject row = row(u, c.getString("campaignKey"));
					if (c.optInt("section") == source.optInt("section") && (row == null || !row.optString("status").equals("complete"))) {
						offers.put(offer(c));
					}
				}
				if (offers.length() == 0) {
					continue;
				}
				sections.put(String.valueOf(rows.length()), offers);
				source.remove("section");
			}
			rows.put(source);
		}
		return result("1", "").put("response", rows).put("sections", sections);
	}

	/** A campaign by its campId, as the push sends it: "3" when the user already completed it. */
	JSONObject specialCamp(JSONObject u, Map<String, String> p) throws JSONException {
		JSONObject c = campaign(p.get("campId"));
		if (c == null) {
			return result("0", "This offer is no longer available.");
		}
		JSONObject row = row(u, c.getString("campaignKey"));
		if (row != null && row.optString("status").equals("complete")) {
			return result("3", "You have already completed this offer.");
		}
		JSONObject o = offer(c);
		o.put("status", "1").put("name", c.optString("appName")).put("description", c.optString("appDesc"))
				.put("points", c.optString("reward")).put("icon", c.optString("imageUrl"))
				.put("link", c.optString("clientTrackingUrl").isEmpty() ? "market://details?id=" + c.optString("packageName") : c.optString("clientTrackingUrl"))
				.put("title", c.optString("title")).put("subtitle", c.optString("subtitle")).put("message", c.optString("message"));
		return o;
	}

	/** Logs a tap on an offer row. */
	JSONObject clickApp(JSONObject u, Map<String, String> p) throws JSONException {
		clicks.put(new JSONObject().put("userId", u.getString("userId")).put("type", p.getOrDefault("type", "")).put("time", now()));
		return result("1", "");
	}

	/** The offer screen's details of one campaign. */
	JSONObject about(Map<String, String> p) throws JSONException {
		JSONObject c = campaign(p.get("campId"));
		if (c == null) {
			return result("0", "This offer is no longer available.");
		}
		JSONObject o = offer(c).put("status", "1").put("message", "");
		JSONArray days = new JSONArray();
		JSONArray rd = c.optJSONArray("retention_data");
		for (int i = 0; rd != null && i < rd.length(); i++) {
			JSONObject d = rd.getJSONObject(i);
			days.put(new JSONObject().put("id", d.optString("id")).put("day", d.optString("day")).put("text", d.optString("text")).put("mojo", d.optString("mojo")));
		}
		o.put("retention", days.length() > 0 ? "1" : "0").put("retention_data", days);
		return o;
	}

	/** Starts (or restarts) the user's task on a campaign; the row is what inProgress lists. */
	JSONObject registerDevice(JSONObject u, Map<String, String> p) throws JSONException {
		JSONObject c = campaign(p.get("campId"));
		if (c == null) {
			return result("0", "This offer is no longer available.");
		}
		JSONObject row = row(u, c.getString("campaignKey"));
		if (row != null && row.optString("status").equals("complete")) {
			return result("0", "You have already completed this offer.");
		}
		row = new JSONObject().put("status", "start").put("created", now()).put("deviceTracId", String.valueOf(nextRow++))
				.put("clickId", p.getOrDefault("uniqueId", "")).put("device", p.getOrDefault("deviceName", "") + " " + p.getOrDefault("deviceModel", ""))
				.put("location", p.getOrDefault("location", "")).put("imei", p.getOrDefault("imei", "")).put("claimed", new JSONArray());
		u.getJSONObject("camps").put(c.getString("campaignKey"), row);
		return result("1", "");
	}

	/** "fail" drops a started task; "complete" completes it and credits the campaign's reward once. */
	JSONObject changeStatus(JSONObject u, Map<String, String> p) throws JSONException {
		String key = p.getOrDefault("campId", "");
		JSONObject row = row(u, key);
		if (row == null) {
			return result("0", "No task was started for this offer.");
		}
		if (p.getOrDefault("status", "").equals("fail")) {
			if (!row.optString("status").equals("complete")) {
				u.getJSONObject("camps").remove(key);
			}
			return result("1", "The task was cancelled.");
		}
		if (p.getOrDefault("status", "").equals("complete")) {
			return complete(u, key) ? result("1", "Your reward has been credited.") : result("0", "This offer was already credited.");
		}
		return result("0", "Unknown status.");
	}

	/** The user's started tasks, and completed retention tasks with days left to claim. */
	JSONObject inProgress(JSONObject u) throws JSONException {
		JSONArray items = new JSONArray();
		JSONObject camps = u.getJSONObject("camps");
		for (String key : keys(camps)) {
			JSONObject row = camps.getJSONObject(key);
			JSONObject c = campaign(key);
			if (c == null) {
				continue;
			}
			JSONArray rd = c.optJSONArray("retention_data");
			boolean retention = rd != null && rd.length() > 0;
			boolean complete = row.optString("status").equals("complete");
			JSONArray days = new JSONArray();
			if (complete && retention) {
				JSONArray claimed = row.getJSONArray("claimed");
				boolean open = false;
				for (int i = 0; i < rd.length(); i++) {
					JSONObject d = rd.getJSONObject(i);
					boolean done = contains(claimed, d.optString("id"));
					boolean reached = daysSince(row.optLong("completed")) >= d.optInt("day");
					open |= !done;
					days.put(new JSONObject().put("id", d.optString("id")).put("day", d.optString("day")).put("reward", d.optString("mojo"))
							.put("status", done ? "complete" : "start").put("isClaim", !done && reached ? "1" : "0"));
				}
				if (!open) {
					continue;
				}
			} else if (complete) {
				continue;
			}
			items.put(new JSONObject().put("appName", c.optString("appName")).put("createDate", date(row.optLong("created"), "yyyy-MM-dd"))
					.put("imageUrl", c.optString("imageUrl")).put("historyType", complete ? "1" : "0").put("reward", c.optString("reward"))
					.put("campaignKey", key).put("category", c.optString("category")).put("clientTrackingUrl", c.optString("clientTrackingUrl"))
					.put("packageName", c.optString("packageName")).put("totalReward", c.optString("totalReward"))
					.put("timeOpenedApp", c.optString("timeOpenedApp", "0")).put("postBack", c.optString("postBack", "0"))
					.put("deviceTracId", row.optString("deviceTracId")).put("totalMojo", c.optString("reward")).put("retention_data", days));
		}
		return result("1", "").put("response", items);
	}

	/** Verify of a started task: installed on or after the click day completes and credits it ("1"), else "3". */
	JSONObject checkLocal(JSONObject u, Map<String, String> p) throws JSONException {
		String key = p.getOrDefault("campId", "");
		JSONObject row = row(u, key);
		if (row == null) {
			return result("0", "No task was started for this offer.");
		}
		if (row.optString("status").equals("complete")) {
			return result("0", "This offer was already credited.");
		}
		String installed = p.getOrDefault("appInstalledDate", "");
		if (p.getOrDefault("isAppInstalled", "0").equals("1") && !installed.isEmpty()
				&& installed.compareTo(date(row.optLong("created"), "yyyy-MM-dd")) >= 0) {
			complete(u, key);
			return result("1", "The installation was found and your reward has been credited.");
		}
		return result("3", "We could not find an installation made through this offer.");
	}

	/** Removes a started task so that it can be started again. */
	JSONObject deleteCamp(JSONObject u, Map<String, String> p) throws JSONException {
		String key = p.getOrDefault("campId", "");
		JSONObject row = row(u, key);
		if (row == null || row.optString("status").equals("complete") || !row.optString("deviceTracId").equals(p.getOrDefault("id", ""))) {
			return result("0", "This task cannot be retried.");
		}
		u.getJSONObject("camps").remove(key);
		return result("1", "You can try this offer again.");
	}

	/** Claims retention days: reached, not yet claimed, and the app kept since the install was credited. */
	JSONObject checkRetention(JSONObject u, Map<String, String> p) throws JSONException {
		String key = p.getOrDefault("campId", "");
		JSONObject row = row(u, key);
		JSONObject c = campaign(key);
		if (row == null || c == null || !row.optString("status").equals("complete")) {
			return result("0", "Complete the install of this offer first.");
		}
		JSONArray claims = new JSONArray(p.getOrDefault("rArray", "[]"));
		double total = 0;
		for (int i = 0; i < claims.length(); i++) {
			JSONObject claim = claims.getJSONObject(i);
			JSONObject d = retentionDay(c, claim.optString("id"));
			String installed = claim.optString("lastInstall");
			if (d == null || contains(row.getJSONArray("claimed"), d.optString("id")) || daysSince(row.optLong("completed")) < d.optInt("day")
					|| installed.isEmpty() || installed.compareTo(date(row.optLong("completed"), "yyyy-MM-dd")) > 0) {
				continue;
			}
			row.getJSONArray("claimed").put(d.optString("id"));
			double reward = Double.parseDouble(d.optString("mojo", "0"));
			credit(u, reward, c.optString("appName") + " day " + d.optString("day"));
			total += reward;
		}
		if (total <= 0) {
			return result("0", "This day cannot be claimed yet, or the app was installed again.");
		}
		return result("1", money(u, total) + " has been added to your wallet.");
	}

	/** Stores a report of a reward that did not arrive. */
	JSONObject missingMojo(JSONObject u, Map<String, String> p) throws JSONException {
		JSONObject r = new JSONObject(p).put("kind", "missing_mojo").put("userId", u.getString("userId")).put("time", now());
		r.remove("token");
		r.remove("auth_token");
		reports.put(r);
		return result("1", "Your report was submitted. Ticket number " + reports.length() + ".");
	}

	// ---------------------------------------------------------------- free data

	/** The free-data offers with the user's start_camp and use_data. */
	JSONObject dataOffers(JSONObject u) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray offers = seed.getJSONArray("dataOffers");
		for (int i = 0; i < offers.length(); i++) {
			JSONObject o = new JSONObject(offers.getJSONObject(i).toString());
			JSONObject st = u.getJSONObject("deals").optJSONObject(o.getString("campaignKey"));
			o.put("start_camp", st == null ? 0 : 1).put("use_data", st == null ? 0 : st.optDouble("use_data"));
			out.put(o);
		}
		return result("1", "").put("response", out);
	}

	/** Starts a free-data offer for the user. */
	JSONObject startData(JSONObject u, Map<String, String> p) throws JSONException {
		String key = p.getOrDefault("campId", "");
		if (dataOffer(key) == null) {
			return result("0", "This offer is no longer available.");
		}
		if (!u.getJSONObject("deals").has(key)) {
			u.getJSONObject("deals").put(key, new JSONObject().put("use_data", 0).put("started", now()));
		}
		return result("1", "");
	}

	/**
	 * Decrypts the usage records as AesCipher encrypts them and credits each started offer up to
	 * what is left; the upload as sent is kept in the user's lastDataHit.
	 */
	JSONObject dataHit(JSONObject u, Map<String, String> p) throws Exception {
		u.put("lastDataHit", p.getOrDefault("rArraydata", ""));
		JSONArray records = decrypt(u, p.getOrDefault("rArraydata", ""));
		for (int i = 0; i < records.length(); i++) {
			JSONObject r = records.optJSONObject(i);
			if (r == null) {
				continue;
			}
			String key = r.optString("campaignKey");
			JSONObject offer = dataOffer(key);
			JSONObject st = u.getJSONObject("deals").optJSONObject(key);
			double mb = number(r.opt("data"));
			if (offer == null || st == null || mb <= 0) {
				continue;
			}
			double credit = Math.min(mb, offer.optDouble("data_size") - st.optDouble("use_data"));
			if (credit <= 0) {
				continue;
			}
			st.put("use_data", round2(st.optDouble("use_data") + credit));
			u.put("totalDataMb", round2(u.optDouble("totalDataMb") + credit));
			u.put("dataEarnedMb", round2(u.optDouble("dataEarnedMb") + credit));
			u.getJSONArray("dataHistory").put(new JSONObject().put("time", now()).put("app_name", offer.optString("appName")).put("data", fmt(credit)));
		}
		return result("1", "").put("total_data", String.valueOf((long) Math.floor(u.optDouble("totalDataMb"))));
	}

	/** The plaintext JSON array: hex AES/CBC/NoPadding with key token[0,16) and IV auth_token[0,16), space padded; or plain JSON, or "". */
	JSONArray decrypt(JSONObject u, String s) throws Exception {
		s = s.trim();
		if (s.isEmpty()) {
			return new JSONArray();
		}
		if (s.length() % 32 == 0 && s.matches("[0-9a-fA-F]+")) {
			byte[] in = new byte[s.length() / 2];
			for (int i = 0; i < in.length; i++) {
				in[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
			}
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(u.getString("token").substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
					new IvParameterSpec(u.getString("auth_token").substring(0, 16).getBytes(StandardCharsets.UTF_8)));
			s = new String(cipher.doFinal(in), StandardCharsets.UTF_8).trim();
		}
		return new JSONArray(s);
	}

	/** Turns megabytes into balance at a data plan's price. */
	JSONObject dataRedeem(JSONObject u, Map<String, String> p) throws JSONException {
		JSONObject plan = find(seed.getJSONArray("dataPlans"), "id", p.getOrDefault("plan_id", ""));
		if (plan == null) {
			return result("0", "This data plan is not available.");
		}
		double mb = Double.parseDouble(plan.getString("data_in_mb"));
		if (u.optDouble("totalDataMb") < mb) {
			return result("0", "You don't have enough data for this plan.");
		}
		u.put("totalDataMb", round2(u.optDouble("totalDataMb") - mb));
		credit(u, Double.parseDouble(plan.getString("data_price")), "Data redeemed: " + plan.getString("data_in_mb") + " MB");
		return result("1", "").put("main_balance", money(u, u.optDouble("balance")))
				.put("total_data", String.valueOf((long) Math.floor(u.optDouble("totalDataMb"))));
	}

	// ---------------------------------------------------------------- wallet and payouts

	/** The payout countries (ordered), gift cards and products. */
	JSONObject payoutOptions() throws JSONException {
		return result("1", "").put("countries", seed.getJSONArray("countries")).put("giftcards", seed.getJSONArray("giftcards"))
				.put("products", seed.getJSONArray("products"));
	}

	/**
	 * payout.json for every pay_mode: checks the password (secure mode), the verification and the
	 * balance, then deducts and records the payout; a coupon or wallet goal only sends an OTP.
	 */
	JSONObject payout(JSONObject u, Map<String, String> p) throws JSONException {
		String mode = p.getOrDefault("pay_mode", "");
		JSONObject refusal = checkPayout(u, p);
		if (refusal != null) {
			return refusal;
		}
		if (mode.equals("recharge")) {
			double amount = number(p.get("amount"));
			String mobile = p.getOrDefault("mobile", "").trim();
			if (mobile.isEmpty() || mobile.equals("null")) {
				return payoutResult(u, "0", "Please enter a mobile number.");
			}
			if (amount < u.optInt("minRecharge")) {
				return payoutResult(u, "0", "The minimum recharge is " + money(u, u.optInt("minRecharge")) + ".");
			}
			if (amount > u.optDouble("balance")) {
				return payoutResult(u, "0", "You don't have enough balance for this recharge.");
			}
			u.put("balance", round2(u.optDouble("balance") - amount));
			record(u, "recharge", mobile, amount);
			// The row also keeps the operator, circle and currency codes the recharge was sent with.
			u.getJSONArray("payouts").getJSONObject(u.getJSONArray("payouts").length() - 1).put("operator", p.getOrDefault("operator", ""))
					.put("circle", p.getOrDefault("circle", "")).put("currency", p.getOrDefault("currency_code", ""));
			return payoutResult(u, "1", "Your recharge of " + money(u, amount) + " to " + mobile + " was successful.");
		}
		JSONObject goal = goal(p.get("goalId"));
		if (goal == null) {
			return payoutResult(u, "0", "This payout is not available.");
		}
		if (u.optDouble("balance") < goal.optDouble("amount")) {
			return payoutResult(u, "0", "You don't have enough balance for this payout.");
		}
		if (mode.equals("coupon") || mode.equals("mrupee")) {
			String mobile = p.getOrDefault("mobile", "").trim();
			if (mobile.isEmpty()) {
				return payoutResult(u, "0", "Please enter a mobile number.");
			}
			String otp = String.valueOf(100000 + random.nextInt(900000));
			otps.put(new JSONObject().put("userId", u.getString("userId")).put("goalId", goal.optString("goalId")).put("mobile", mobile).put("otp", otp));
			return payoutResult(u, "1", "An OTP was sent to " + mobile + ": " + otp);
		}
		String account = p.getOrDefault("paypal_email", "").trim();
		if ((mode.equals("paypal") || mode.equals("paytm")) && account.isEmpty()) {
			return payoutResult(u, "0", "Please enter your " + (mode.equals("paytm") ? "Paytm number" : "PayPal e-mail") + ".");
		}
		u.put("balance", round2(u.optDouble("balance") - goal.optDouble("amount")));
		record(u, mode, account.isEmpty() ? goal.optString("title") : account, goal.optDouble("amount"));
		String message = "Your request for " + goal.optString("title") + " was received.";
		if (mode.equals("giftcard")) {
			message += " Your gift card code: " + randomHex(12).toUpperCase(Locale.US);
		}
		return payoutResult(u, "1", message);
	}

	/** A refusal for a wrong payout password ("0") or a missing verification ("3"), or null. */
	JSONObject checkPayout(JSONObject u, Map<String, String> p) throws JSONException {
		if (u.optBoolean("payoutSecured") && !u.optString("password").equals(p.getOrDefault("password", ""))) {
			return payoutResult(u, "0", "The payout password is wrong.");
		}
		String type = u.optString("payoutVerificationType");
		if (type.equals("1") && !u.optString("email").equalsIgnoreCase(p.getOrDefault("emailVerified", ""))) {
			return payoutResult(u, "3", "Please verify your Google account again.");
		}
		// A user without a number on record passes with any phone number Digits verified.
		if (type.equals("2") && (p.getOrDefault("mobile_verified", "").isEmpty()
				|| !u.optString("mobile").isEmpty() && !p.get("mobile_verified").equals(u.optString("mobile")))) {
			return payoutResult(u, "3", "Please verify your phone number again.");
		}
		return null;
	}

	/** A payout answer: status, message, the verification type and the new balance (amount, balance, rewards). */
	JSONObject payoutResult(JSONObject u, String status, String message) throws JSONException {
		return result(status, message).put("payoutVerificationType", u.optString("payoutVerificationType"))
				.put("amount", money(u, u.optDouble("balance"))).put("balance", money(u, u.optDouble("balance")))
				.put("rewards", (int) Math.floor(u.optDouble("balance")));
	}

	/** The OTP of a coupon or wallet payout: deducts, records and gives the coupon code. */
	JSONObject verifyOtp(JSONObject u, Map<String, String> p) throws JSONException {
		for (int i = 0; i < otps.length(); i++) {
			JSONObject o = otps.getJSONObject(i);
			if (o.getString("userId").equals(u.getString("userId")) && o.getString("otp").equals(p.getOrDefault("otp", "").trim())
					&& o.getString("goalId").equals(p.getOrDefault("goalId", o.getString("goalId")))) {
				JSONObject goal = goal(o.getString("goalId"));
				if (u.optDouble("balance") < goal.optDouble("amount")) {
					return payoutResult(u, "0", "You don't have enough balance for this payout.");
				}
				otps.remove(i);
				u.put("balance", round2(u.optDouble("balance") - goal.optDouble("amount")));
				u.put("mobile", u.optString("mobile").isEmpty() ? o.getString("mobile") : u.optString("mobile"));
				record(u, goal.optString("payType"), goal.optString("title"), goal.optDouble("amount"));
				return payoutResult(u, "1", goal.optString("title") + ": your code is " + randomHex(10).toUpperCase(Locale.US));
			}
		}
		return payoutResult(u, "0", "The OTP is wrong.");
	}

	/** The recharge operators of the international mode. */
	JSONObject operators() throws JSONException {
		JSONObject rc = seed.getJSONObject("recharge");
		JSONArray ops = new JSONArray();
		JSONArray all = rc.getJSONArray("operators");
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			ops.put(new JSONObject().put("id", o.getString("id")).put("name", o.getString("name")).put("country_id", o.getString("country_id"))
					.put("check_mobile_accepted", o.getString("check_mobile_accepted")));
		}
		return result("1", "").put("prefix", rc.optString("prefix"))
				.put("operator_data", new JSONObject().put("response", new JSONObject().put("status", "ok").put("operators", ops)));
	}

	/** The recharge amounts of one operator. */
	JSONObject operatorValues(Map<String, String> p) throws JSONException {
		JSONObject o = find(seed.getJSONObject("recharge").getJSONArray("operators"), "id", p.getOrDefault("operator_id", ""));
		if (o == null) {
			return result("0", "This operator is not available.");
		}
		JSONArray values = new JSONArray();
		for (int i = 0; i < o.getJSONArray("values").length(); i++) {
			values.put(new JSONObject().put("operator_id", o.getString("id")).put("check_mobile_accepted", o.getString("check_mobile_accepted"))
					.put("operator_currency", o.getString("currency")).put("operator_value", o.getJSONArray("values").getString(i)));
		}
		return result("1", "").put("recharge_value", new JSONObject().put("response", new JSONObject().put("status", "ok").put("values", values)));
	}

	/** Stores a report on one of the user's recharges. */
	JSONObject missingRecharge(JSONObject u, Map<String, String> p) throws JSONException {
		JSONObject payout = find(u.getJSONArray("payouts"), "id", p.getOrDefault("id", ""));
		if (payout == null || !payout.optString("type").equals("recharge")) {
			return result("0", "This recharge was not found.");
		}
		reports.put(new JSONObject().put("kind", "missing_recharge").put("userId", u.getString("userId")).put("id", payout.getString("id")).put("time", now()));
		return result("1", "Your report was submitted. Ticket number " + reports.length() + ".");
	}

	// ---------------------------------------------------------------- histories and profile

	/** A history list, newest first, with its dates formatted as the app reads them. */
	JSONObject history(JSONObject u, String which) throws JSONException {
		JSONArray rows = u.getJSONArray(which);
		JSONArray out = new JSONArray();
		for (int i = rows.length() - 1; i >= 0; i--) {
			JSONObject r = new JSONObject(rows.getJSONObject(i).toString());
			long t = r.optLong("time");
			r.remove("time");
			if (which.equals("earnings")) {
				r.put("date", date(t, "dd-MM-yyyy HH:mm:ss"));
			} else if (which.equals("payouts")) {
				r.put("date", date(t, "yyyy-MM-dd HH:mm:ss"));
			} else {
				r.put("create_date", date(t, "dd-MM-yyyy HH:mm:ss"));
			}
			out.put(r);
		}
		return result("1", "").put("response", out);
	}

	/** The earned-data list together with the user object (the profile refresh reads it). */
	JSONObject dataHistory(JSONObject u) throws JSONException {
		return profile(u).put("response", history(u, "dataHistory").getJSONArray("response"));
	}

	/** Changes the age or the name, or links a referrer by its code (crediting both once the phone is verified). */
	JSONObject updateProfile(JSONObject u, Map<String, String> p) throws JSONException {
		if (p.containsKey("referral")) {
			JSONObject referrer = byCode(p.get("referral").trim());
			if (referrer == null) {
				return result("0", "This referral code does not exist.").put("referal_updated", "0");
			}
			if (referrer == u) {
				return result("0", "You cannot use your own referral code.").put("referal_updated", "0");
			}
			if (u.has("referrerId")) {
				return result("0", "You have already added a referrer.").put("referal_updated", "1");
			}
			u.put("referrerId", referrer.getString("userId"));
			u.put("referer", true);
			if (u.optBoolean("mobileVerified")) {
				payReferral(u);
			}
			return result("1", "Your referrer has been added.").put("referal_updated", "1");
		}
		if (p.containsKey("userName")) {
			if (p.get("userName").trim().isEmpty()) {
				return result("0", "Please enter your name.");
			}
			u.put("userName", p.get("userName").trim());
		}
		if (p.containsKey("age")) {
			u.put("age", p.get("age").trim());
		}
		return result("1", "Your profile has been updated.").put("referal_updated", u.has("referrerId") ? "1" : "0");
	}

	/** Changes the PayPal e-mail; in secure mode only with the payout password. */
	JSONObject paypalEmail(JSONObject u, Map<String, String> p) throws JSONException {
		if (u.optBoolean("payoutSecured") && !u.optString("password").equals(p.getOrDefault("password", ""))) {
			return result("0", "The payout password is wrong.");
		}
		String email = p.getOrDefault("paypalEmail", "").trim();
		if (!email.contains("@")) {
			return result("0", "Please enter a valid e-mail.");
		}
		u.put("paypalEmail", email);
		return result("1", "Your PayPal e-mail has been updated.");
	}

	/** Sets the payout password; once one is set the old one must match (passwordSet tells the app to ask for it). */
	JSONObject passwordUpdate(JSONObject u, Map<String, String> p) throws JSONException {
		if (u.optBoolean("passwordSet") && !u.optString("password").equals(p.getOrDefault("oPass", ""))) {
			return result("0", "The old password is wrong.");
		}
		String pass = first(p, "newPass", "password");
		if (pass == null || pass.isEmpty()) {
			return result("0", "Please enter a password.");
		}
		u.put("password", pass);
		u.put("passwordSet", true);
		return result("1", "Your password has been changed.").put("passwordSet", true);
	}

	/** Resets the payout password of the user found by e-mail (the stand-in shows it instead of mailing it). */
	JSONObject forgotPass(Map<String, String> p) throws JSONException {
		JSONObject u = byEmail(p.getOrDefault("email", ""));
		if (u == null || !u.optString("token").equals(p.get("token")) || !u.optString("auth_token").equals(p.get("auth_token"))) {
			return result("2", "Your session has expired. Please sign in again.");
		}
		String pass = String.valueOf(100000 + random.nextInt(900000));
		u.put("password", pass);
		u.put("passwordSet", true);
		return result("1", "A new password was sent to " + u.getString("email") + ": " + pass).put("passwordSet", true);
	}

	/** Turns secure mode on (setting the password if none) or off (password must match). */
	JSONObject secureMode(JSONObject u, Map<String, String> p) throws JSONException {
		String pass = p.getOrDefault("password", "");
		boolean set = u.optBoolean("passwordSet");
		if (u.optBoolean("payoutSecured")) {
			if (!u.optString("password").equals(pass)) {
				return result("0", "The password is wrong.");
			}
			u.put("payoutSecured", false);
			return result("1", "Secure mode is off.");
		}
		if (set && !pass.isEmpty() && !u.optString("password").equals(pass)) {
			return result("0", "The password is wrong.");
		}
		if (!set && pass.isEmpty()) {
			return result("0", "Please set a password first.");
		}
		if (!set) {
			u.put("password", pass);
			u.put("passwordSet", true);
		}
		u.put("payoutSecured", true);
		return result("1", "Secure mode is on.");
	}

	/** Stores the uploaded picture (any file part, or base64 in image) and answers its address. */
	JSONObject changePicture(JSONObject u, Map<String, String> p, Map<String, byte[]> files) throws JSONException {
		byte[] image = files.isEmpty() ? null : files.values().iterator().next();
		if (image == null && p.containsKey("image")) {
			try {
				image = java.util.Base64.getMimeDecoder().decode(p.get("image"));
			} catch (IllegalArgumentException e) {
				image = null;
			}
		}
		if (image == null || image.length == 0) {
			return result("0", "No picture was received.");
		}
		String name = "u" + u.getString("userId") + "_" + (uploads.size() + 1) + ".jpg";
		uploads.put(name, image);
		u.put("profileImage", base + "uploads/profile/" + name);
		return result("1", "Your picture has been changed.").put("profileImage", u.getString("profileImage"));
	}

	/** An uploaded picture by its file name, or null. */
	synchronized byte[] upload(String name) {
		return uploads.get(name);
	}

	// ---------------------------------------------------------------- referral, coupon, social

	/** The share link and text and the counts of the user's referrals. */
	JSONObject shareReferral(JSONObject u) throws JSONException {
		int active = 0, inactive = 0;
		for (JSONObject other : users.values()) {
			if (u.getString("userId").equals(other.optString("referrerId"))) {
				if (other.optBoolean("referralPaid")) {
					active++;
				} else {
					inactive++;
				}
			}
		}
		return result("1", "").put("shareLink", config.optString("shareLink")).put("shareText", config.optString("shareText"))
				.put("friendReferred", String.valueOf(active + inactive)).put("earnedReferrals", money(u, u.optDouble("referralEarned")))
				.put("inactiveFriend", String.valueOf(inactive)).put("referralReward", money(u, u.optDouble("referralEarned")));
	}

	/** Credits a coupon once per user while it is unexpired and has uses left. */
	JSONObject coupon(JSONObject u, Map<String, String> p) throws JSONException {
		String code = p.getOrDefault("code", "").trim();
		JSONObject c = null;
		JSONArray all = seed.getJSONArray("coupons");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("code").equalsIgnoreCase(code)) {
				c = all.getJSONObject(i);
			}
		}
		if (c == null) {
			return result("0", "This coupon code is not valid.");
		}
		if (c.getString("expires").compareTo(date(now(), "yyyy-MM-dd")) < 0) {
			return result("0", "This coupon has expired.");
		}
		if (contains(u.getJSONArray("coupons"), c.getString("code"))) {
			return result("0", "You have already used this coupon.");
		}
		if (c.optInt("used") >= c.optInt("maxUses")) {
			return result("0", "This coupon has been used up.");
		}
		c.put("used", c.optInt("used") + 1);
		u.getJSONArray("coupons").put(c.getString("code"));
		credit(u, c.optDouble("points"), "Coupon " + c.getString("code"));
		return result("1", money(u, c.optDouble("points")) + " has been added to your wallet.");
	}

	/** The social tasks of a network (all when type is empty). */
	JSONObject socialTasks(Map<String, String> p) throws JSONException {
		String type = p.getOrDefault("type", "");
		JSONArray out = new JSONArray();
		JSONArray all = seed.getJSONArray("socialTasks");
		for (int i = 0; i < all.length(); i++) {
			JSONObject t = all.getJSONObject(i);
			if (type.isEmpty() || type.equals("null") || t.optString("type").equalsIgnoreCase(type)) {
				out.put(t);
			}
		}
		return result("1", "").put("response", out);
	}

	/** Stores the social profile the user signed in with. */
	JSONObject socialUser(JSONObject u, Map<String, String> p) throws JSONException {
		JSONObject profile = new JSONObject();
		for (String k : new String[] {"fullName", "email", "friendsCount", "gender", "location", "dob"}) {
			profile.put(k, p.getOrDefault(k, ""));
		}
		u.getJSONObject("social").put(p.getOrDefault("socialType", ""), profile);
		return result("1", "");
	}

	/** Credits a shared social task once. */
	JSONObject socialPost(JSONObject u, Map<String, String> p) throws JSONException {
		JSONObject t = find(seed.getJSONArray("socialTasks"), "id", p.getOrDefault("id", ""));
		if (t == null) {
			return result("0", "This task is no longer available.");
		}
		if (contains(u.getJSONArray("shares"), t.getString("id"))) {
			return result("0", "You have already completed this task.");
		}
		u.getJSONArray("shares").put(t.getString("id"));
		credit(u, t.optDouble("reward"), t.optString("title"));
		return result("1", money(u, t.optDouble("reward")) + " has been added to your wallet.");
	}

	// ---------------------------------------------------------------- pages the app is sent to

	/** The deals feed in the form DealsFragment parses (desc2 is a JSON string). */
	synchronized JSONObject dealsFeed() throws JSONException {
		JSONArray offers = new JSONArray();
		JSONArray deals = seed.getJSONArray("deals");
		for (int i = 0; i < deals.length(); i++) {
			JSONObject d = deals.getJSONObject(i);
			JSONObject desc2 = new JSONObject().put("merchant_name", d.optString("merchant_name")).put("off_percent", d.optString("off_percent"))
					.put("original_price", d.optString("original_price")).put("current_price", d.optString("current_price")).put("detail", d.optString("detail"));
			offers.put(new JSONObject().put("image_url", d.optString("image_url")).put("desc1", d.optString("desc1"))
					.put("updated_at", d.optString("updated_at")).put("click_url", d.optString("click_url")).put("desc2", desc2.toString()));
		}
		return new JSONObject().put("success", true).put("offers", offers);
	}

	/**
	 * A plain page, or null for an unknown path: /pages/<name>.html of the seed, support (the FAQ,
	 * also /support/ for the help desk), the offer and task walls (also the partner walls under
	 * /offers/), tracking, deal, shop, section and referral pages.
	 */
	synchronized String page(String path, Map<String, String> p) throws JSONException {
		StringBuilder b = new StringBuilder();
		String name = path.replaceAll("^/pages/(.*)\\.html$", "$1");
		if (config.getJSONObject("pages").has(name)) {
			b.append(config.getJSONObject("pages").getString(name));
		} else if (path.equals("/pages/support.html") || path.startsWith("/support/")) {
			b.append("<h2>Help</h2>");
			JSONArray faq = config.getJSONArray("faq");
			for (int i = 0; i < faq.length(); i++) {
				b.append("<h3>").append(faq.getJSONObject(i).optString("q")).append("</h3><p>").append(faq.getJSONObject(i).optString("a")).append("</p>");
			}
		} else if (path.startsWith("/mojo/offerWallView") || path.startsWith("/mojo/taskwall") || path.startsWith("/offers/")) {
			String uid = first(p, "uid", "sub_id", "sub1");
			uid = (uid != null ? uid : path.substring(path.lastIndexOf('/') + 1).replaceAll("^[^0-9]*", "")).split("-")[0];
			JSONObject u = users.get(uid);
			b.append("<h2>Offers</h2><ul>");
			JSONArray camps = seed.getJSONArray("campaigns");
			for (int i = 0; i < camps.length(); i++) {
				JSONObject c = camps.getJSONObject(i);
				JSONObject row = u == null ? null : row(u, c.getString("campaignKey"));
				if (c.optInt("section") >= 0 && (row == null || !row.optString("status").equals("complete"))) {
					b.append("<li><a href=\"").append(base).append("track?camp=").append(c.getString("campaignKey")).append("&click_id=").append(uid)
							.append("\">").append(c.optString("appName")).append("</a> ").append(money(u, c.optDouble("reward"))).append("</li>");
				}
			}
			b.append("</ul>");
		} else if (path.equals("/track")) {
			JSONObject c = campaign(p.get("camp"));
			clicks.put(new JSONObject().put("click_id", p.getOrDefault("click_id", "")).put("camp", p.getOrDefault("camp", "")).put("time", now()));
			b.append(c == null ? "<p>Unknown offer.</p>" : "<p><a href=\"market://details?id=" + c.optString("packageName") + "\">Install " + c.optString("appName") + "</a></p>");
		} else if (path.startsWith("/deal/") || path.startsWith("/shop/") || path.startsWith("/section/")) {
			String kind = path.startsWith("/deal/") ? "deals" : path.startsWith("/shop/") ? "shops" : "sections";
			JSONObject item = seed.getJSONArray(kind).optJSONObject(intOf(path.substring(path.lastIndexOf('/') + 1)));
			if (item == null) {
				return null;
			}
			b.append("<h2>").append(item.optString("desc1", item.optString("name"))).append("</h2><img src=\"").append(item.optString("image_url")).append("\">");
		} else if (path.startsWith("/r/")) {
			b.append("<p>Your friend invites you to Boltahai with the code ").append(path.substring(3)).append(".</p>");
		} else {
			return null;
		}
		return "<html><body>" + b + "</body></html>";
	}

	// ---------------------------------------------------------------- helpers

	/** A new user with zero balances and the default settings of the seed's config. */
	JSONObject newUser(String email) throws JSONException {
		String id = String.valueOf(nextUser++);
		String code;
		do {
			code = String.valueOf(100000 + random.nextInt(900000));
		} while (byCode(code) != null);
		JSONObject u = new JSONObject().put("userId", id).put("email", email).put("userName", email.substring(0, Math.max(0, email.indexOf('@'))))
				.put("age", "").put("mobile", "").put("profileImage", base + "img/profile.png").put("paypalEmail", "").put("password", "")
				.put("passwordSet", false).put("payoutSecured", false).put("referralCode", code).put("referalUser", false).put("referer", false)
				.put("blocked", false).put("balance", 0).put("totalDataMb", 0).put("dataEarnedMb", 0).put("referralEarned", 0)
				.put("currencyCode", config.optString("currencyCode")).put("minRecharge", config.optInt("minRecharge"))
				.put("acharyaRecharge", config.optBoolean("acharyaRecharge")).put("internationalRecharge", config.optBoolean("internationalRecharge"))
				.put("payoutVerificationType", config.optString("payoutVerificationType", "0")).put("additionalCountry", "")
				.put("camps", new JSONObject()).put("deals", new JSONObject()).put("social", new JSONObject())
				.put("earnings", new JSONArray()).put("payouts", new JSONArray()).put("dataHistory", new JSONArray())
				.put("coupons", new JSONArray()).put("shares", new JSONArray());
		users.put(id, u);
		return u;
	}

	/** The user whose session the request carries (userId, user_id or ciruserId with token and auth_token), or null. */
	JSONObject session(Map<String, String> p) {
		JSONObject u = users.get(first(p, "userId", "user_id", "ciruserId"));
		if (u == null || !u.optString("token").equals(p.get("token")) || !u.optString("auth_token").equals(p.get("auth_token"))) {
			return null;
		}
		deviceUser = u.optString("userId");
		return u;
	}

	/** Pays the referral bonuses of a referred user once. */
	void payReferral(JSONObject u) throws JSONException {
		JSONObject referrer = users.get(u.optString("referrerId"));
		if (referrer == null || u.optBoolean("referralPaid")) {
			return;
		}
		u.put("referralPaid", true);
		double bonus = config.optDouble("referralBonus", 0);
		credit(referrer, bonus, "Referral: " + u.optString("email"));
		referrer.put("referralEarned", referrer.optDouble("referralEarned") + bonus);
		credit(u, config.optDouble("refereeBonus", 0), "Referral sign-up bonus");
	}

	/** Completes a started task and credits the campaign's reward; false when it was already complete. */
	boolean complete(JSONObject u, String key) throws JSONException {
		JSONObject row = row(u, key);
		JSONObject c = campaign(key);
		if (row == null || c == null || row.optString("status").equals("complete")) {
			return false;
		}
		row.put("status", "complete").put("completed", now());
		credit(u, Double.parseDouble(c.optString("reward", "0")), c.optString("appName") + " install");
		return true;
	}

	/** Adds to the balance and writes an earnings row. */
	void credit(JSONObject u, double amount, String label) throws JSONException {
		if (amount <= 0) {
			return;
		}
		u.put("balance", round2(u.optDouble("balance") + amount));
		u.getJSONArray("earnings").put(new JSONObject().put("time", now()).put("type", label).put("value", fmt(amount)));
	}

	/** Writes a payout-history row. */
	void record(JSONObject u, String type, String appName, double amount) throws JSONException {
		u.getJSONArray("payouts").put(new JSONObject().put("id", String.valueOf(nextRow++)).put("type", type).put("app_name", appName)
				.put("mojo", fmt(amount)).put("time", now()));
	}

	/** The referrer whose code appears in the install-referrer text, or null. */
	JSONObject referrerIn(String referrer) {
		if (referrer == null) {
			return null;
		}
		for (String part : referrer.split("[^0-9]+")) {
			JSONObject u = part.isEmpty() ? null : byCode(part);
			if (u != null) {
				return u;
			}
		}
		return null;
	}

	JSONObject byEmail(String email) {
		for (JSONObject u : users.values()) {
			if (u.optString("email").equalsIgnoreCase(email.trim())) {
				return u;
			}
		}
		return null;
	}

	JSONObject byCode(String code) {
		for (JSONObject u : users.values()) {
			if (u.optString("referralCode").equals(code)) {
				return u;
			}
		}
		return null;
	}

	JSONObject row(JSONObject u, String key) {
		return u == null || key == null ? null : u.optJSONObject("camps").optJSONObject(key);
	}

	JSONObject campaign(String key) throws JSONException {
		return find(seed.getJSONArray("campaigns"), "campaignKey", key);
	}

	JSONObject dataOffer(String key) throws JSONException {
		return find(seed.getJSONArray("dataOffers"), "campaignKey", key);
	}

	JSONObject retentionDay(JSONObject c, String id) throws JSONException {
		return find(c.optJSONArray("retention_data"), "id", id);
	}

	/** A payout goal of any gift card or product by its id. */
	JSONObject goal(String id) throws JSONException {
		for (String kind : new String[] {"giftcards", "products"}) {
			JSONArray cards = seed.getJSONArray(kind);
			for (int i = 0; i < cards.length(); i++) {
				JSONObject g = find(cards.getJSONObject(i).getJSONArray("value"), "goalId", id);
				if (g != null) {
					return g;
				}
			}
		}
		return null;
	}

	/** A campaign as an offer row and about.json read it (web_link an int, category an integer string). */
	JSONObject offer(JSONObject c) throws JSONException {
		JSONObject o = new JSONObject(c.toString());
		o.remove("section");
		o.remove("retention_data");
		o.put("retention", c.optJSONArray("retention_data") != null && c.optJSONArray("retention_data").length() > 0 ? "1" : "0");
		return o;
	}

	/** A seed list answered as response. */
	JSONObject list(String kind) throws JSONException {
		return result("1", "").put("response", seed.getJSONArray(kind));
	}

	static JSONObject find(JSONArray a, String key, String value) throws JSONException {
		for (int i = 0; a != null && value != null && i < a.length(); i++) {
			if (a.getJSONObject(i).optString(key).equals(value)) {
				return a.getJSONObject(i);
			}
		}
		return null;
	}

	static boolean contains(JSONArray a, String value) {
		for (int i = 0; i < a.length(); i++) {
			if (a.optString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	static Iterable<String> keys(JSONObject o) {
		java.util.List<String> l = new java.util.ArrayList<>();
		o.keys().forEachRemaining(l::add);
		return l;
	}

	static JSONObject result(String status, String message) throws JSONException {
		return new JSONObject().put("status", status).put("message", message);
	}

	static String first(Map<String, String> p, String... names) {
		for (String n : names) {
			if (p.get(n) != null) {
				return p.get(n);
			}
		}
		return null;
	}

	/** A number sent as text ("2.5", "2,5", "Rs 12") or as a number; 0 when none. */
	static double number(Object o) {
		String s = o == null ? "" : String.valueOf(o).replace(',', '.').replaceAll("[^0-9.]", "");
		try {
			return s.isEmpty() ? 0 : Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static int intOf(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static double round2(double d) {
		return Math.round(d * 100) / 100.0;
	}

	/** 12 → "12", 2.5 → "2.5". */
	static String fmt(double d) {
		d = round2(d);
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}

	/** An amount as the app shows it: "Rs 12", or "12" for the mojo currency. */
	static String money(JSONObject u, double d) {
		String cur = u == null ? "" : u.optString("currencyCode");
		return cur.isEmpty() || cur.equalsIgnoreCase("mojo") ? fmt(d) : cur + " " + fmt(d);
	}

	long now() {
		return System.currentTimeMillis() + shift;
	}

	long daysSince(long time) {
		return (now() - time) / DAY;
	}

	static String date(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
	}

	String randomHex(int length) {
		StringBuilder b = new StringBuilder();
		while (b.length() < length) {
			b.append(Integer.toHexString(random.nextInt(16)));
		}
		return b.toString();
	}
}

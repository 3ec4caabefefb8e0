package com.galdara.boltahai.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.galdara.boltahai.DealsFragment3;
import com.galdara.boltahai.RechargeManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    private final AppPrefs prefs = new AppPrefs(context);

    // Sign-in stores the whole session; a refusal stores only its message; no answer stores nothing.
    @Test
    public void loginStoresSessionOrMessage() {
        ResponseParser parser = new ResponseParser();
        assertTrue(parser.parseLoginResponse("{\"status\":\"1\",\"message\":\"\",\"userId\":\"42\","
                + "\"token\":\"tok0123456789abcdef\",\"auth_token\":\"aut0123456789abcdef\",\"userName\":\"Asha\","
                + "\"mobile\":\"98765\",\"profileImage\":\"http://x/p.jpg\",\"balance\":\"Rs 120\",\"rewards\":300,"
                + "\"totalData\":\"150\",\"referralCode\":\"777\",\"currencyCode\":\"Rs\",\"minRecharge\":10,"
                + "\"tabs\":[{\"id\":\"1\",\"name\":\"NEW\"}],\"tcUrl\":\"http://x/tc\",\"ppUrl\":\"http://x/pp\","
                + "\"referalUser\":true,\"passwordSet\":true,\"payoutSecured\":false,\"internationalRecharge\":true,"
                + "\"payoutVerificationType\":\"2\"}", context));
        assertEquals("42", prefs.getUserId());
        assertEquals("tok0123456789abcdef", prefs.getAccessToken());
        assertEquals("aut0123456789abcdef", prefs.getAuthToken());
        assertEquals("98765", prefs.getUserMobileNum());
        assertEquals("Rs 120", prefs.getUserBalance());
        assertEquals(300, prefs.getRewards());
        assertEquals(10, prefs.getMinRecharge());
        assertEquals("Rs", prefs.getCurrencyCode());
        assertEquals("[{\"id\":\"1\",\"name\":\"NEW\"}]", prefs.getTabsArray());
        assertEquals("http://x/pp", prefs.getPpUrl());
        assertTrue(prefs.getReferalUser());
        assertTrue(prefs.isPasswordSet() && prefs.isInternationalRechageVisible());
        assertEquals("2", prefs.getPayoutVerificationType());

        assertFalse(parser.parseLoginResponse("{\"status\":\"0\",\"message\":\"Account blocked\"}", context));
        assertEquals("Account blocked", prefs.getMessage());
        assertEquals("42", prefs.getUserId());
        parser = new ResponseParser();
        assertFalse(parser.parseLoginResponse(null, context));
        assertEquals("", parser.status);
    }

    // User details refresh the balances; an expired session ("2") changes nothing but the status.
    @Test
    public void userDetailsRefreshBalancesUnlessExpired() {
        ResponseParser parser = new ResponseParser();
        parser.parse("{\"status\":\"1\",\"balance\":\"Rs 80\",\"totalData\":\"120\",\"referralReward\":\"Rs 5\"}", context);
        assertEquals("Rs 80", prefs.getUserBalance());
        assertEquals("120", prefs.getTotalData());

        parser.parse("{\"status\":\"2\",\"message\":\"Session expired\",\"balance\":\"Rs 0\"}", context);
        assertEquals("2", parser.status);
        assertEquals("Rs 80", prefs.getUserBalance());
        assertEquals("Session expired", prefs.getMessage());
    }

    // History and social lists are refilled in place (adapters hold them); an expired answer keeps them.
    @Test
    public void listsAreRefilledInPlace() {
        ArrayList<AppItem> earnings = AppPrefs.appList;
        earnings.add(new AppItem("", "old", "", "", "1", ""));
        new ResponseParser().parseEarnings("{\"status\":\"1\",\"response\":[{\"date\":\"01-02-2024 10:00:00\","
                + "\"type\":\"Install\",\"value\":\"5\"}]}", activity);
        assertSame(earnings, AppPrefs.appList);
        assertEquals(1, earnings.size());
        assertEquals("Install", earnings.get(0).getType());

        ResponseParser parser = new ResponseParser();
        parser.parseRecharges("{\"status\":\"1\",\"response\":[{\"id\":\"9\",\"type\":\"recharge\",\"app_name\":\"98765\","
                + "\"mojo\":\"50\",\"date\":\"2024-02-01 10:00:00\"}]}", activity);
        AppItem payout = AppPrefs.selectedAppList.get(0);
        assertEquals("9/98765/50", payout.getId() + "/" + payout.getAppName() + "/" + payout.getMojo());
        parser.parseRecharges("{\"status\":\"2\",\"message\":\"Session expired\"}", activity);
        assertEquals("2", parser.status);
        assertEquals(1, AppPrefs.selectedAppList.size());

        new ResponseParser().parse(activity, "{\"status\":\"1\",\"response\":[{\"id\":\"3\",\"title\":\"Share\","
                + "\"reward\":\"10\",\"shareUrl\":\"http://x/s\"}]}");
        assertEquals("3", AppPrefs.goalList.get(0).id);
        assertEquals("http://x/s", AppPrefs.goalList.get(0).shareUrl);
    }

    // Offer rows go to campaignList, each section's offers to sectionItems under the row's index.
    @Test
    public void offersFillRowsAndSections() {
        new ResponseParser().parseOffers("{\"status\":\"1\",\"response\":[{\"count\":13,\"title\":\"Wall\"},"
                + "{\"count\":0,\"title\":\"Apps\"}],\"sections\":{\"1\":[{\"campaignKey\":\"c1\",\"appName\":\"Game\","
                + "\"reward\":\"5\",\"category\":\"2\"}]}}", activity);
        assertEquals(2, AppPrefs.campaignList.size());
        assertEquals(13, AppPrefs.campaignList.get(0).getCount());
        OfferData offer = (OfferData) AppPrefs.sectionItems.get(1).get(0);
        assertEquals("c1/Game/5/2", offer.campaignKey + "/" + offer.appName + "/" + offer.reward + "/" + offer.category);
        assertEquals("", offer.clientTrackingUrl);

        ResponseParser failed = new ResponseParser();
        failed.parseOffers("{\"status\":\"0\",\"message\":\"No offers\"}", activity);
        assertEquals("No offers", prefs.getMessage());
        assertEquals(2, AppPrefs.campaignList.size());
    }

    // In-progress rows keep every key as text and retention_data as a JSONArray.
    @Test
    public void inProgressRowsKeepRetentionArray() {
        DealsFragment3 fragment = new DealsFragment3();
        fragment.items = new ArrayList<>();
        assertTrue(new ResponseParser().parse(activity, "{\"status\":\"1\",\"message\":\"\",\"response\":[{"
                + "\"appName\":\"Game\",\"historyType\":0,\"retention_data\":[{\"day\":\"1\"}]}]}", fragment));
        LinkedHashMap<String, Object> row = fragment.items.get(0);
        assertEquals("1", fragment.status);
        assertEquals("0", row.get("historyType"));
        assertTrue(row.get("retention_data") instanceof JSONArray);

        assertFalse(new ResponseParser().parse(null, null, fragment));
    }

    // A special campaign opens (1) with its values stored, is already done (3), or failed (0).
    @Test
    public void specialCampTellsWhatToDo() {
        ResponseParser parser = new ResponseParser();
        assertEquals(1, parser.parseSpecialCamp("{\"status\":\"1\",\"name\":\"Camp\",\"points\":\"25\","
                + "\"link\":\"http://x/c\",\"title\":\"T\"}", activity));
        assertEquals("Camp", prefs.getSpecialCampName());
        assertEquals("25", prefs.getSpecialCampPoints());
        assertEquals("http://x/c", prefs.getSpecialCampLink());
        assertEquals("T", AppPrefs.pendingTitle);
        assertEquals(3, parser.parseSpecialCamp("{\"status\":\"3\",\"message\":\"done\"}", activity));
        assertEquals(0, parser.parseSpecialCamp(null, activity));
    }

    // Payout options fill the country spinner's map, the gift cards and the products with their goals.
    @Test
    public void payoutOptionsFillCountriesAndCards() {
        RechargeManager manager = new RechargeManager();
        manager.countryCodes = new LinkedHashMap<>();
        manager.giftCards = new ArrayList<>();
        String card = "{\"name\":\"Amazon\",\"country\":\"India\",\"imgUrl\":\"http://x/a.png\",\"value\":[{\"goalId\":7,"
                + "\"amount\":100,\"payType\":\"giftcard\",\"goalTitle\":\"Rs 100\",\"url\":\"http://x/g\",\"countries\":[\"US\"]}]}";
        new ResponseParser().parseCountries(context, "{\"status\":\"1\",\"countries\":[{\"name\":\"India\",\"code\":\"IN\"},"
                + "{\"name\":\"Global\",\"code\":\"\"}],\"giftcards\":[" + card + "],\"products\":[" + card + "," + card + "]}", manager);
        assertEquals("[India, Global]", manager.countryCodes.keySet().toString());
        assertEquals(1, AppPrefs.planMaps.size());
        assertEquals(2, manager.giftCards.size());
        PayoutGoal goal = ((ArrayList<PayoutGoal>) AppPrefs.planMaps.get(0).get("value")).get(0);
        assertEquals(7, goal.goalId);
        assertEquals(100, goal.amount);
        assertEquals("Rs 100", goal.goalTitle);
        assertTrue(goal.countries.contains("US"));
    }
}

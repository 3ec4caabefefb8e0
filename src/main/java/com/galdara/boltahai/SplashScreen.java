package com.galdara.boltahai;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.galdara.boltahai.utils.AppPrefs;
import com.galdara.boltahai.utils.FragmentRouter;

import java.util.List;

/**
 * The launcher and the target of every notification. It shows nothing: it sends a signed-in user
 * (one with a stored email and user id) to MainFragmentActivity and anyone else to LoginActivity,
 * handing on the notification's "campId" and "deepLinkUrl" extras.
 */
public class SplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creating AppPrefs stores the base URL from the base_url resource.
        AppPrefs prefs = new AppPrefs(this);
        String campId = getIntent().getStringExtra("campId");
        String deepLinkUrl = getIntent().getStringExtra("deepLinkUrl");
        // The router is a process-wide singleton, so the page is still chosen when
        // MainFragmentActivity opens after a sign-in.
        if (deepLinkUrl != null) {
            FragmentRouter.getInstance().currentUrl = deepLinkUrl;
            FragmentRouter.getInstance().setPageType(pageTypeOf(deepLinkUrl));
        }
        Intent next;
        // Sign-out blanks the email; a failed sign-in keeps it but has cleared the user id. A
        // referred user signs in again until the phone check is done.
        if (prefs.getEmail().length() > 0 && prefs.getUserId().length() > 0 && !prefs.getReferalUser()) {
            // LoginActivity is skipped, so what it does with campId is done here: the special
            // campaign is loaded once the front page's offers tab shows.
            if (campId != null) {
                // These are static fields, so the values last as long as the process and are seen
                // by MainFragmentActivity once it opens.
                LoginActivity.campId = campId;
                MainFragmentActivity.preferFirstFragment = true;
            }
            next = new Intent(this, MainFragmentActivity.class);
        } else {
            // LoginActivity gets campId as an Intent extra instead of through the static fields.
            next = new Intent(this, LoginActivity.class);
            if (campId != null) {
                next.putExtra("campId", campId);
            }
        }
        startActivity(next);
        // Finishing means back from the next screen leaves the app instead of returning to this
        // empty activity.
        finish();
    }

    /**
     * A deep link names its page type in the first segment of its path, as in
     * "http://app.example/5" (history) or "http://app.example/13/7" (the offer list, opening
     * task 7: FragmentRouter reads the task index from the last path segment). A link whose
     * first segment is missing or not a number gives 0: no page, so the front page shows.
     */
    static int pageTypeOf(String url) {
        List<String> segments = Uri.parse(url).getPathSegments();
        if (segments.isEmpty()) {
            return 0;
        }
        try {
            // parseInt also accepts a sign, so "/-3" gives -3 and "/+3" gives 3.
            return Integer.parseInt(segments.get(0));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

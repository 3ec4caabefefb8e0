package com.galdara.boltahai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.TextView;

import com.galdara.boltahai.utils.OfferData;
import com.galdara.boltahai.utils.PageState;
import com.levelupstudio.recyclerview.ExpandableRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskListAdapterTest {

    // The offers list shows a row per campaign; a tap opens a campaign's section of app offers, and
    // a campaign without a section (an offer source) opens through openOffer.
    @Test
    public void opensGroupAndOpensSourceIntoOpenOffer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<PageState> campaigns = new ArrayList<>(Arrays.asList(row("Apps"), row("Wall")));
        ArrayList<OfferData> apps = new ArrayList<>(Arrays.asList(offer("Game"), offer("Shop")));
        LinkedHashMap<Integer, ArrayList<?>> sections = new LinkedHashMap<>();
        sections.put(0, apps);
        final ArrayList<Object> opened = new ArrayList<>();
        TaskListAdapter adapter = new TaskListAdapter(new TaskFragment() {
            @Override
            public void openOffer(ArrayList<PageState> items, int position) {
                opened.add(items);
                opened.add(position);
            }
        }, campaigns, sections);
        ExpandableRecyclerView list = new ExpandableRecyclerView(activity, null);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setExpandableAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());

        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, list.getChildCount());
        assertEquals(0, adapter.clickedPosition);
        assertEquals("Shop", ((TextView) list.getChildAt(2).findViewById(R.id.taskTitleTV)).getText().toString());

        list.getChildAt(3).performClick();
        assertSame(campaigns, opened.get(0));
        assertEquals(1, opened.get(1));

        adapter.reset();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
    }

    private static OfferData offer(String appName) {
        OfferData offer = new OfferData();
        offer.appName = appName;
        return offer;
    }

    private static PageState row(String title) {
        PageState state = new PageState();
        state.title = title;
        return state;
    }
}

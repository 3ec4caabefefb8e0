/*
 * Shows one history list, chosen by the "position" argument: 0 earnings, 1 recharges, 2 earned
 * data. onCreateView builds the layout in code, a RecyclerView with an empty-state card over it.
 * onViewCreated attaches the matching adapter and, for earnings, starts a load at once, while
 * setMenuVisibility runs the tab's load check once the view exists. Each fetch posts the user id
 * and two tokens to a URL built from AppPrefs, then checks the list its adapter holds, notifies
 * the adapter and switches between the list and the empty card. Earnings and recharges live in
 * static AppPrefs lists shared across instances, so a recreated fragment can reuse them, while
 * data-usage rows belong to this instance only.
 */
package com.galdara.boltahai;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.galdara.boltahai.services.ApiClient;
import com.galdara.boltahai.services.ResponseHandler;
import com.galdara.boltahai.utils.AppItem;
import com.galdara.boltahai.utils.AppPrefs;
import com.galdara.boltahai.utils.BaseFragment;
import com.galdara.boltahai.utils.DialogHelper;
import com.galdara.boltahai.utils.LogUtil;
import com.galdara.boltahai.utils.ResponseParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * History list fragment
 *
 */
public class HistoryListFragment extends BaseFragment {


    /**
     * Rows of the earned-data tab. The field is null until showDataList runs, and fetchDataUsage
     * refills it in place so dataAdapter sees the new rows.
     */
    private ArrayList<JSONObject> dataItems;
    /**
     * Static, so code outside this class can force the next earnings check to refetch even when
     * AppPrefs.appList already has items; loadEarningsIfNeeded clears it before fetching.
     */
    public static boolean refreshNeeded;
    /**
     * Which list this instance shows, read from the "position" argument; it stays 0 when no
     * arguments were given.
     */
    private int tabPosition;
    /**
     * Shown instead of the list when a fetch ends with no rows.
     */
    private CardView emptyCard;
    private TextView emptyText;
    private AppPrefs preferences;
    private DisplayImageOptions imageOptions;
    private RecyclerView recyclerView;
    private HistoryRowAdapter dataAdapter;
    private EarningsAdapter earningsAdapter;
    private RechargeAdapter rechargeAdapter;

    /**
     * Wraps the shared AppPrefs.selectedAppList directly, so items left by an earlier fetch appear
     * at once and fetchRecharges only has to notify the adapter.
     */
    private void showRechargeList(){
        rechargeAdapter = new RechargeAdapter(AppPrefs.selectedAppList);
        recyclerView.setAdapter(rechargeAdapter);

    }


    private void showEarningsList(){
        // Wraps AppPrefs.appList itself; the parser and fetchEarnings fill and empty it in place.
        earningsAdapter = new EarningsAdapter(AppPrefs.appList);
        recyclerView.setAdapter(earningsAdapter);
    }

    /**
     * Starts with an empty list each time; rows arrive only through fetchDataUsage, which
     * setMenuVisibility triggers.
     */
    private void showDataList(){
        dataItems = new ArrayList<JSONObject>();
        dataAdapter = new HistoryRowAdapter(dataItems);
        recyclerView.setAdapter(dataAdapter);

    }


    /**
     * Posts the user id and tokens to the earnings history URL, hands the reply to
     * ResponseParser.parseEarnings, then reads AppPrefs.appList to choose the list or the empty
     * card. earningsAdapter must already exist; showEarningsList creates it on tab 0.
     */
    private void fetchEarnings(){
        ((MainFragmentActivity)getActivity()).showProgressDialog();
        Map<String,String> params = new LinkedHashMap<String,String>();
        params.put("userId",preferences.getUserId());
        params.put("token",preferences.getAccessToken());
        params.put("auth_token",preferences.getAuthToken());
        ApiClient.getInstance(getActivity())
                .post(preferences.getBaseUrl()+preferences.getCampHistUrl(), params, new ResponseHandler() {
                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the fragment has left its activity; in that
                        // case everything is skipped, including dismissing the progress dialog.
                        if(getActivity()!=null){
                            // A null reply is treated as no connection; the alert is wrapped so a
                            // failure to show it does not stop the dialog from being dismissed
                            // below.
                            if(response==null) {
                                try {
                                    DialogHelper.showNoInternetAlert(getActivity()
                                    );
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            } else {
                                ResponseParser parser = new ResponseParser();
                                if(getActivity()!=null){
                                    parser.parseEarnings(response, getActivity());
                                    // Status "2" means the session expired and leaves the list and
                                    // card untouched; any other status falls through to the list
                                    // check.
                                    if (parser.status.equals("2")) {
                                        DialogHelper.showSessionExpired(getActivity());
                                    } else {
                                        // Example: if appList holds three items after parsing, the
                                        // list shows three rows; if it holds none, the empty card
                                        // shows the earnings message.
                                        if(AppPrefs.appList.size()>0){
                                            recyclerView.setVisibility(View.VISIBLE);
                                            emptyCard.setVisibility(View.GONE);
                                            earningsAdapter.notifyDataSetChanged();
                                        } else {
                                            // Empties the list in place, so earningsAdapter keeps
                                            // the list that later fetches fill.
                                            AppPrefs.appList.clear();
                                            earningsAdapter.notifyDataSetChanged();
                                            recyclerView.setVisibility(View.GONE);
                                            emptyCard.setVisibility(View.VISIBLE);
                                            emptyText.setText("You have not earned till now.");
                                        }

                                    }

                                }

                            }
                            ((MainFragmentActivity)getActivity()).dismissProgressDialog();
                        }

                    }
                });
    }

    /**
     * Same flow as fetchEarnings, but against the payout history URL and the list
     * AppPrefs.selectedAppList, which rechargeAdapter wraps. Here one branch handles a usable
     * reply, which needs both a reply and an activity, and the other handles everything else.
     */
    private void fetchRecharges(){
        ((MainFragmentActivity)getActivity()).showProgressDialog();
        Map<String,String> params = new LinkedHashMap<String,String>();
        // This endpoint takes the key user_id, unlike the userId sent by the other two requests.
        params.put("user_id",preferences.getUserId());
        params.put("token",preferences.getAccessToken());
        params.put("auth_token",preferences.getAuthToken());
        ApiClient.getInstance(getActivity()).post(preferences.getBaseUrl()+preferences.getPayoutHistoryUrl(),params,new ResponseHandler() {


            @Override
            public void onResponse(String response) {
                ResponseParser parser = new ResponseParser();
                // If the reply is null or the activity is gone, the else branch runs; with no
                // activity, the alert or the cast throws there and the exception is only printed.
                if(response!=null && getActivity()!=null){
                    if(getActivity()!=null){
                        parser.parseRecharges(response, getActivity());
                        if (parser.status.equals("2")) {
                            DialogHelper.showSessionExpired(getActivity()
                            );
                        } else {
                            if (AppPrefs.selectedAppList.size() > 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyCard.setVisibility(View.GONE);
                               rechargeAdapter.notifyDataSetChanged();
                            } else {
                                // Emptying the list in place keeps rechargeAdapter bound to the
                                // same list object that later fetches refill.
                                AppPrefs.selectedAppList.removeAll(AppPrefs.selectedAppList);
                              rechargeAdapter.notifyDataSetChanged();
                                recyclerView.setVisibility(View.GONE);
                                emptyCard.setVisibility(View.VISIBLE);
                                emptyText.setText("You have not recharged till now.");
                            }
                        }

                    }
                    ((MainFragmentActivity)getActivity()).dismissProgressDialog();

                } else {

                    try {
                        DialogHelper.showNoInternetAlert(getActivity());
                        ((MainFragmentActivity)getActivity()).dismissProgressDialog();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                }
            }
        });

    }

    /**
     * Unlike the other fetches, it opens no progress dialog and only dismisses one once the reply
     * is handled. It parses the JSON itself instead of going through ResponseParser.
     */
    private void fetchDataUsage(){
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("userId", preferences.getUserId());
        params.put("token", preferences.getAccessToken());
        params.put("auth_token", preferences.getAuthToken());
        ApiClient.getInstance(getActivity()).post(preferences.getBaseUrl()+preferences.getDataHistoryUrl(), params, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                if (getActivity()!=null){
                    if (response != null) {
                        try {
                            // The constructor throws on text that is not JSON, and getString
                            // throws when "status" is missing. Both land in the catch below, which
                            // only logs, so the list and card stay as they were.
                            JSONObject objResponse = new JSONObject(response);
                            String responseStatus = objResponse.getString("status");

                            if(responseStatus.equals("1")) {
                                // With no "response" array the previous rows are kept; with one,
                                // its objects replace them in order, e.g. an array of two objects
                                // leaves exactly two rows.
                                if(objResponse.optJSONArray("response")!=null){
                                    JSONArray dataArray = objResponse.getJSONArray("response");
                                    // Emptied in place, because dataAdapter holds this same list
                                    // object.
                                    dataItems.removeAll(dataItems);
                                    for(int i = 0; i< dataArray.length(); i++){
                                        JSONObject dataObj = dataArray.getJSONObject(i);
                                        dataItems.add(dataObj);
                                    }
                                }
                                // Example: status "1" with an empty array leaves zero rows, so the
                                // empty card with the data message replaces the list.
                                if(dataItems.size()==0){
                                    recyclerView.setVisibility(View.GONE);
                                    emptyCard.setVisibility(View.VISIBLE);
                                    emptyText.setText("You have not started any data earning till now.");

                                } else {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    emptyCard.setVisibility(View.GONE);
                                }
                                dataAdapter.notifyDataSetChanged();

                            } else if(responseStatus.equals("2")){
                                DialogHelper.showSessionExpired(getActivity());
                            } else {
                                // Any status other than 1 or 2 shows the server's "message" text,
                                // or an empty string when the reply has none.
                                DialogHelper.showMessage(getActivity(), objResponse.optString("message"),true);
                            }

                        } catch (Exception ex) {
                            LogUtil.logError(ex.getMessage());
                        }
                    } else {
                        DialogHelper.showNoInternetAlert(getActivity()
                        );
                    }
                    ((MainFragmentActivity) getActivity()).dismissProgressDialog();
                }

            }
        });

    }

    @Override
    public void releaseResources() {
    }

    /**
     * Fetches only while the shared recharge list is empty, so returning to the tab reuses rows
     * already loaded.
     */
    public void loadRechargesIfEmpty(){
        if(AppPrefs.selectedAppList.size()<1){
            fetchRecharges();
        }
    }

    public void loadEarningsIfNeeded(){

        // Example: with refreshNeeded false and five items in appList, nothing is fetched. With
        // refreshNeeded true, one fetch runs and the flag is reset first, so later calls skip
        // again.
        if(refreshNeeded || AppPrefs.appList.size()<1){
            refreshNeeded = false;
            fetchEarnings();
        }
    }

    public void loadDataIfEmpty(){
        // Requires showDataList to have run, since dataItems is null before that; the data tab
        // refetches only while it has no rows.
        if(dataItems.size()<1){
            fetchDataUsage();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Without arguments the screen backs out, but the view is still built and tabPosition
        // keeps 0.
        Bundle arguments = getArguments();
        if(arguments!=null){
            tabPosition = arguments.getInt("position");
        } else {
            getActivity().onBackPressed();
        }

        // The caption text-size dimension is reused as the pixel spacing around the list and the
        // card.
        int spacing = (int) getResources().getDimension(R.dimen.abc_text_size_caption_material);

        RelativeLayout parentLayout = new RelativeLayout(getActivity());


        recyclerView = new RecyclerView(getActivity());
        recyclerView.setBackgroundColor(Color.WHITE);
        recyclerView.setPadding(spacing,spacing,spacing,0);

        RelativeLayout.LayoutParams recListParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        // The RecyclerView fills the parent; the card added after it is drawn on top when visible.
        parentLayout.addView(recyclerView, recListParams);

        emptyCard = new CardView(getActivity());
        emptyCard.setCardElevation(4f);


        int textPadding = (int) getResources().getDimension(R.dimen.abc_text_size_caption_material);
        emptyText = new TextView(getActivity());
        emptyText.setGravity(Gravity.CENTER);
        // Horizontal padding is raw pixels; vertical padding uses the same dimension as the
        // spacing.
        emptyText.setPadding(8,textPadding,8,textPadding);
        emptyText.setTextColor(getResources().getColor(R.color.gray_9));
        emptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP,14f);
        LinearLayout.LayoutParams emptyTVParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        emptyCard.addView(emptyText, emptyTVParams);
        // Hidden until a fetch finds no rows.
        emptyCard.setVisibility(View.GONE);
        RelativeLayout.LayoutParams emptyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        emptyParams.setMargins(spacing,spacing,spacing,0);
        parentLayout.addView(emptyCard,emptyParams);


        return  parentLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        preferences = new AppPrefs(getActivity());


        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_logo)
                .showImageForEmptyUri(R.drawable.ic_logo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300)).build();

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));


        // Only the earnings tab loads here; tabs 1 and 2 just attach their adapter, and their
        // fetch comes from setMenuVisibility.
        switch (tabPosition){
            case 0:
                showEarningsList();
                loadEarningsIfNeeded();
                break;
            case 1:
                showRechargeList();
                break;
            case 2:
                showDataList();
                break;
        }

    }



    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // recyclerView is set in onCreateView, so calls made before the view exists are ignored.
        // After that, the tab's load check runs whether menuVisible is true or false.
        if(recyclerView!=null){
            switch (tabPosition){
                case 0:
                    loadEarningsIfNeeded();
                    break;
                case 1:
                   loadRechargesIfEmpty();
                    break;
                case 2:
                    loadDataIfEmpty();
                    break;
            }
        }
    }

    /**
     * Binds the raw JSON objects from the data-usage reply, one per row, into the pay_hist_row
     * layout.
     */
    public class HistoryRowAdapter extends RecyclerView.Adapter {

        ArrayList<JSONObject> items;
        public HistoryRowAdapter(ArrayList<JSONObject> items) {
            this.items = items;
        }

        public HistoryRowHolder createRowHolder(ViewGroup parent, int viewType) {
            View row = getActivity().getLayoutInflater().inflate(R.layout.pay_hist_row,
                    parent, false);
            return new HistoryRowHolder(row);
        }


        public void bindRow(HistoryRowHolder holder, int position) {
            JSONObject rowItem = items.get(position);
            // The date is read as dd-MM-yyyy HH:mm:ss and shown in 12-hour form with an AM/PM
            // marker; for example, a time of 14:30:00 becomes 02:30 PM in an English locale. Text
            // that fails to parse is shown as received.
            String itemDate = rowItem.optString("create_date");
            try{
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
                Date parsedDate = sdf.parse(itemDate);
                String formattedDate = "";
                sdf.applyPattern("dd-MM-yyyy hh:mm aaa");
                formattedDate = sdf.format(parsedDate);
                itemDate = formattedDate;
            } catch(Exception ex){
            }

            holder.dateText.setText(itemDate);
            holder.modeText.setText(rowItem.optString("app_name"));
            String strAmount = items.get(position).optString("data");
            // Example: a "data" value of 250 shows as "250 MB"; a missing key gives an empty
            // string, so only " MB" appears.
            holder.amountText.setText(strAmount+" MB");
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRow((HistoryRowHolder)holder,position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRowHolder(parent,viewType);
        }


        class HistoryRowHolder extends RecyclerView.ViewHolder {
            TextView modeText, amountText, dateText;

            public HistoryRowHolder(View itemView) {
                super(itemView);
                modeText = (TextView) itemView.findViewById(R.id.tvMode);
                amountText = (TextView) itemView.findViewById(R.id.tvAmount);
                dateText = (TextView) itemView.findViewById(R.id.tvDate);
            }
        }
    }

    /**
     * Binds AppItem entries from the shared earnings list, reading dates with the same dd-MM-yyyy
     * input pattern as the data rows.
     */
    public class EarningsAdapter extends RecyclerView.Adapter {

        ArrayList<AppItem> items;
        public EarningsAdapter(ArrayList<AppItem> items) {
            this.items = items;
        }

        public EarningsHolder createRowHolder(ViewGroup parent, int viewType) {
            View row = getActivity().getLayoutInflater().inflate(R.layout.pay_hist_row,
                    parent, false);
            return new EarningsHolder(row);
        }


        public void bindRow(EarningsHolder holder, int position) {
            String itemDate = items.get(position).getDate();
            try{
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
                Date parsedDate = sdf.parse(itemDate);
                String formattedDate = "";
                sdf.applyPattern("dd-MM-yyyy hh:mm aaa");
                formattedDate = sdf.format(parsedDate);
                itemDate = formattedDate;
            } catch(Exception ex){
            }

            holder.dateText.setText(itemDate);
            holder.modeText.setText(items.get(position).getType());
            String strAmount = items.get(position).getValue();
            // A currency code that is neither empty nor mojo (in any case) is printed before the
            // amount through Html.fromHtml, so the code may contain HTML entities. Otherwise a
            // coin icon sits to the left of the bare amount.
            if(!preferences.getCurrencyCode().equalsIgnoreCase("mojo") && !preferences.getCurrencyCode().equals("")){
                holder.amountText.setText(Html.fromHtml(preferences.getCurrencyCode()+" "+strAmount));
            } else {
                holder.amountText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.menu_coin), null, null, null);
                holder.amountText.setText(strAmount);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRow((EarningsHolder)holder,position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRowHolder(parent,viewType);
        }


        class EarningsHolder extends RecyclerView.ViewHolder {
            TextView modeText, amountText, dateText;

            public EarningsHolder(View itemView) {
                super(itemView);
                modeText = (TextView) itemView.findViewById(R.id.tvMode);
                amountText = (TextView) itemView.findViewById(R.id.tvAmount);
                dateText = (TextView) itemView.findViewById(R.id.tvDate);
            }
        }
    }

    /**
     * Binds the shared recharge list. Unlike the other adapters, it reads dates as yyyy-MM-dd
     * HH:mm:ss and adds a report link to rows whose type is recharge.
     */
    public class RechargeAdapter extends RecyclerView.Adapter {

        ArrayList<AppItem> items;
        public RechargeAdapter(ArrayList<AppItem> items) {
            this.items = items;
        }

        public RechargeHolder createRowHolder(ViewGroup parent, int viewType) {
            View row = getActivity().getLayoutInflater().inflate(R.layout.pay_hist_row,
                    parent, false);
            return new RechargeHolder(row);
        }


        public void bindRow(final RechargeHolder holder, final int position) {
            String itemDate = items.get(position).getDate();
            try{
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date parsedDate = sdf.parse(itemDate);
                String formattedDate = "";
                sdf.applyPattern("dd-MM-yyyy hh:mm aaa");
                formattedDate = sdf.format(parsedDate);
                itemDate = formattedDate;
            } catch(Exception ex){
            }

            // Final copy, so the click listener can send the date exactly as displayed.
            final String formattedDate = itemDate;
            holder.dateText.setText(itemDate);
            String strAmount = items.get(position).getMojo();
            if(!preferences.getCurrencyCode().equalsIgnoreCase("mojo") && !preferences.getCurrencyCode().equals("")){
                holder.amountText.setText(Html.fromHtml(preferences.getCurrencyCode()+" "+strAmount));
            } else {
                holder.amountText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.menu_coin), null, null, null);
                holder.amountText.setText(strAmount);
            }

            // Rows that are not recharges hide the report link; this matters because holders are
            // reused across rows.
            if(!items.get(position).getType().equals("recharge")){
                holder.modeText.setText(items.get(position).getType());
                holder.reportText.setVisibility(View.GONE);
            } else {
                // The app name is added after the type in small text.
                holder.modeText.setText(Html.fromHtml(items.get(position).getType()+"\n<small>"+items.get(position).getAppName()+"</small>"));
                holder.reportText.setVisibility(View.VISIBLE);
                // Assigned on every bind, replacing any listener a reused holder already had.
                holder.reportText.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        // Block repeated taps for three seconds
                        holder.reportText.setEnabled(false);
                        holder.reportText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                holder.reportText.setEnabled(true);
                            }
                        },3000);
                        // The report dialog receives the app name, amount, displayed date and item
                        // id, read from the row at the position captured when this row was bound.
                        LinkedHashMap<String,String> detailMap = new LinkedHashMap<String,String>();
                        detailMap.put("app_name",items.get(position).getAppName());
                        detailMap.put("mojo",items.get(position).getMojo());
                        detailMap.put("date",formattedDate);
                        detailMap.put("id",items.get(position).getId());

                        DialogHelper.showReportDialog(getActivity(), detailMap,true);
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRow((RechargeHolder)holder,position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRowHolder(parent,viewType);
        }


        class RechargeHolder extends RecyclerView.ViewHolder {
            TextView modeText, amountText, dateText, reportText;

            public RechargeHolder(View itemView) {
                super(itemView);
                modeText = (TextView) itemView.findViewById(R.id.tvMode);
                amountText = (TextView) itemView.findViewById(R.id.tvAmount);
                dateText = (TextView) itemView.findViewById(R.id.tvDate);
                reportText = (TextView) itemView.findViewById(R.id.reportTV);
            }
        }
    }





}

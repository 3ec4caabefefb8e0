/*
 * Binds the activity's title-bar icons and its wallet, data and referral rows to one click
 * listener that forwards each tap to the activity, its offer manager or a popup menu. create must
 * run after the activity's layout holding these ids is set, because the views are looked up once
 * and a missing one fails when its listener is set. The show and hide methods only switch view
 * visibility to give default, edit, back-button or emptied title-bar states.
 */
package com.galdara.boltahai.utils;

import android.support.design.widget.AppBarLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.galdara.boltahai.MainFragmentActivity;
import com.galdara.boltahai.R;
import com.galdara.boltahai.RechargeManager;
import com.galdara.boltahai.ReferralFragment;

public class MainMenuController {
    private ImageView menuIcon;
    private ImageView subMenuIcon;
    private ImageView editIcon;
    private ImageView backIcon;
    private TableRow walletRow;
    private TableRow dataRow;
    private TableRow referralRow;
    /**
     * The activity whose views are bound; its offerManager field is created lazily by the wallet
     * and data rows.
     */
    private MainFragmentActivity activity;

    /**
     * The title layout of the bound activity, held by this controller alone so that it goes with
     * the activity.
     */
    public RelativeLayout titleLayout;

    /** Static factory — creates and fully initializes a MainMenuController. */
    public static MainMenuController create(MainFragmentActivity activity) {
        MainMenuController controller = new MainMenuController();
        controller.activity = activity;
        controller.bindViews();
        return controller;
    }

    private void showPopupMenu(View view) {
        PopupMenu popup = new PopupMenu(activity, view);
        popup.getMenuInflater().inflate(R.menu.menu_main, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The activity decides what each item does, and its return value tells the menu
                // whether the click was handled.
                return activity.handleMenuItem(item);
            }
        });
        popup.show();
    }

    private void bindViews() {
        // Each lookup is a plain cast, so an id bound to another view type throws
        // ClassCastException here.
        titleLayout = (RelativeLayout)activity.findViewById(R.id.llTitle);
        menuIcon = (ImageView) activity.findViewById(R.id.menuIV);
        walletRow = (TableRow) activity.findViewById(R.id.walletTR);
        dataRow = (TableRow) activity.findViewById(R.id.dataTR);
        referralRow = (TableRow) activity.findViewById(R.id.referralTR);
        subMenuIcon = (ImageView) activity.findViewById(R.id.subMenuIV);
        editIcon = (ImageView) activity.findViewById(R.id.editIV);
        backIcon = (ImageView) activity.findViewById(R.id.backIV);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are told apart by view identity; the edit icon is not among them and takes
                // its listener from setEditClickListener.
                if (view == menuIcon){
                    activity.drawerFragment.toggleDrawer();
                }
                else if (view == walletRow){
                    // offerManager is created on the first tap and kept on the activity for later
                    // ones.
                    if(activity.offerManager == null) activity.offerManager = new RechargeManager();
                    // Above the data threshold the wallet row opens recharge; otherwise the wallet
                    // opens with its flag false, while the data row opens it with true.
                    if (activity.isDataAboveThreshold()){
                        activity.offerManager.showRecharge(activity,null);
                    }
                    else {
                        activity.offerManager.showWallet(activity,false);
                    }
                }
                else if (view == dataRow){
                    if(activity.offerManager == null) activity.offerManager = new RechargeManager();
                    if (activity.hasFullBalance()){
                        activity.offerManager.showRedeemData(activity);
                    }
                    else {
                        activity.offerManager.showWallet(activity,true);
                    }
                }
                else if (view == referralRow){
                    activity.showFragment(new ReferralFragment(), true);
                }
                else if (view == subMenuIcon){
                    showPopupMenu(view);
                }
                else if (view == backIcon){
                    activity.onBackPressed();
                }
            }
        };

        menuIcon.setOnClickListener(clickListener);
        walletRow.setOnClickListener(clickListener);
        dataRow.setOnClickListener(clickListener);
        referralRow.setOnClickListener(clickListener);
        subMenuIcon.setOnClickListener(clickListener);
        backIcon.setOnClickListener(clickListener);
        // The back icon starts hidden; showBackButton and showMenuButton swap it with the menu
        // icon.
        backIcon.setVisibility(View.GONE);
    }

    /**
     * The back and menu icons are left alone here; only showBackButton and showMenuButton switch
     * them.
     */
    public void showEditMode() {
        walletRow.setVisibility(View.GONE);
        dataRow.setVisibility(View.GONE);
        referralRow.setVisibility(View.GONE);
        editIcon.setVisibility(View.VISIBLE);
        subMenuIcon.setVisibility(View.VISIBLE);
    }

    public void setEditClickListener(View.OnClickListener listener) {
        editIcon.setOnClickListener(listener);
    }

    /**
     * The menu and back icons are left as they are, so the navigation icon stays usable.
     */
    public void hideAll() {
        walletRow.setVisibility(View.GONE);
        dataRow.setVisibility(View.GONE);
        referralRow.setVisibility(View.GONE);
        subMenuIcon.setVisibility(View.GONE);
        editIcon.setVisibility(View.GONE);
    }

    public void showDefaultMenu() {
        walletRow.setVisibility(View.VISIBLE);
        dataRow.setVisibility(View.VISIBLE);
        referralRow.setVisibility(View.VISIBLE);
        subMenuIcon.setVisibility(View.VISIBLE);
        editIcon.setVisibility(View.GONE);
    }

    /**
     * Collapses the activity's app bar (id appbar), the opposite of
     * MainFragmentActivity.adjustScrollBehavior; web pages use it to get the full height.
     */
    public void collapse() {
        ((AppBarLayout) activity.findViewById(R.id.appbar)).setExpanded(false);
    }

    public void showBackButton() {
        backIcon.setVisibility(View.VISIBLE);
        menuIcon.setVisibility(View.GONE);
    }

    public void showMenuButton() {
        backIcon.setVisibility(View.GONE);
        menuIcon.setVisibility(View.VISIBLE);
    }
}

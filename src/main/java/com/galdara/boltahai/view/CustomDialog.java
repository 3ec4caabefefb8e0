package com.galdara.boltahai.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.galdara.boltahai.R;

/**
 * The app's dialog. Its own layout (custom_dialog) holds a title (dialogTitle) and a
 * LinearLayout (content_frame) that every caller adds its content to; show, dismiss and
 * setCancelable are the plain Dialog ones.
 */
public class CustomDialog extends Dialog {

    /**
     * Dim behind the dialogs. It is read when a dialog is constructed, so a new value holds for
     * every CustomDialog created afterwards.
     */
    public static float dimAmount = 0.6f;

    /**
     * size is LayoutParams.WRAP_CONTENT (-2) or a fraction of the screen height; bgColorRes is the
     * dialog's background colour. sheet is true for the payout sheets, which span the screen
     * width; alerts (false) take 90% of it.
     */
    public CustomDialog(Context context, float size, int bgColorRes, boolean sheet) {
        super(context);
        // Must come before setContentView; Android throws when a window feature is requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        Window window = getWindow();
        window.setBackgroundDrawableResource(bgColorRes);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example on a 1080x1920 screen: an alert is 972 px wide, and size 0.5 gives 960 px high.
        // Any size of 0 or below, such as WRAP_CONTENT (-2), wraps the content.
        window.setLayout(sheet ? LayoutParams.MATCH_PARENT : (int) (metrics.widthPixels * 0.9f),
                size > 0 ? (int) (metrics.heightPixels * size) : LayoutParams.WRAP_CONTENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(dimAmount);
        // Outside taps close the dialog only after prepare is called.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Writes the title into dialogTitle as HTML, so callers can pass markup such as
     * "Recharge<br><big>…</big>".
     */
    @Override
    public void setTitle(CharSequence title) {
        ((TextView) findViewById(R.id.dialogTitle)).setText(Html.fromHtml(String.valueOf(title)));
    }

    /**
     * Lets a tap outside the dialog close it (and makes it cancelable); other dialogs must be
     * answered with their buttons.
     */
    public void prepare() {
        setCanceledOnTouchOutside(true);
    }
}

/*
 * Sets up a screen's top bar. It loads the brand logo URL from AppPreferences into the logo view,
 * or a bundled drawable when that URL is empty, and makes the notification and add icons open
 * their activities. A private method builds a small dialog with scan and share entries, placed at
 * the top end of the window, and scan asks for camera permission before opening the scanner. The
 * Context given to the constructor is used for image loading, for inflating and for every
 * startActivity call.
 */
package com.valvirex.android.enterprise2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.log.L;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.enterprise.MessageNewsActivity;
import com.valvirex.android.activity.business.actions.RecommendDownloadActivity;
import com.valvirex.android.activity.business.actions.ScanQrCodeActivity;
import com.valvirex.android.preferences.AppPreferences;
import com.valvirex.android.utils.PermissionUtils;
import com.valvirex.android.utils.DisplayUtil;
import com.bumptech.glide.Glide;
import com.jalrovik.common.widget.toast.ToastUtils;
import com.jalrovik.net.util.StringUtils;

public class ActionBarHelper {

    /**
     * Used for Glide, for inflation and to start every activity, so it must be able to start
     * activities; the scan entry also needs it to be a FragmentActivity.
     */
    private Context context;

    public ActionBarHelper(Context context) {
        this.context = context;
    }

    /**
     * Expects root to hold views with ids tv_title, main_logo_iv, action_item_add and
     * action_item_notification; titleText is looked up but not changed here.
     */
    public void initActionBar(View root) {
        L.i("fragment initActionBar.");

        TextView titleText = root.findViewById(R.id.tv_title);
        ImageView logoImg = root.findViewById(R.id.main_logo_iv);
        ImageView addImg = root.findViewById(R.id.action_item_add);
        ImageView notificationImg = root.findViewById(R.id.action_item_notification);
        String logoStr = AppPreferences.getInstance().getBrandLogoUrl();
        L.i("fragment", "logo:" + logoStr);
        // The remote logo is used only when the stored URL is not empty; otherwise ic_main_page
        // fills the same ImageView.
        if (StringUtils.isNotEmpty(logoStr)) {
            Glide.with(context)
                    .load(logoStr)
                    .into(logoImg);
        } else {
            Glide.with(context)
                    .load(R.drawable.ic_main_page)
                    .into(logoImg);
        }


        notificationImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MessageNewsActivity.class);
                context.startActivity(intent);
            }
        });

        // The add icon opens the QR scanner directly, with no permission request first.
        addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.i("fragment", "onclick scan");
                Intent intent = new Intent(context, ScanQrCodeActivity.class);
                context.startActivity(intent);
            }
        });


    }

    /**
     * The dialog's content is fixed at 165 by 111 dp, converted with DisplayUtil.dp2px, and the
     * share row is forced visible whatever the layout file sets.
     */
    private void showMoreDialog(Context context) {

        Dialog moreDialog = new Dialog(context, R.style.action_more_dialog);

        View v = LayoutInflater.from(context).inflate(R.layout.dialog_action_more, null);

        int width = DisplayUtil.dp2px(context, 165);
        LinearLayout shareLayout = v.findViewById(R.id.more_share);
        shareLayout.setVisibility(View.VISIBLE);

        int height = DisplayUtil.dp2px(context, 111);

        moreDialog.setContentView(v, new ViewGroup.LayoutParams(width, height));

        Window window = moreDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // With END and TOP gravity the window sits in the top end corner, and params.y then moves
        // it down by 46 dp from the top edge.
        params.gravity = Gravity.END | Gravity.TOP;
        params.y = DisplayUtil.dp2px(context, 46);

        window.setAttributes(params);

        v.findViewById(R.id.more_scan).setOnClickListener(v1 -> {
            L.i("more_scan", "onclick scan");
            // The cast throws ClassCastException when context is not a FragmentActivity; the
            // scanner opens only if the permission result is true.
            PermissionUtils.requestCameraPermission((FragmentActivity) context, false).subscribe(granted -> {
                try {
                    if (granted) {
                        Intent intent = new Intent(context, ScanQrCodeActivity.class);
                        context.startActivity(intent);
                    } else {
                        ToastUtils.show(context, R.string.permission_camera_and_audio_tips, Toast.LENGTH_LONG);
                    }
                    // The dialog is closed after either result, so a refused permission shows the
                    // toast and still closes the menu.
                    if (moreDialog != null) {
                        moreDialog.dismiss();
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                    ToastUtils.show(context, R.string.permission_camera_and_audio_tips, Toast.LENGTH_LONG);
                    if (moreDialog != null) {
                        moreDialog.dismiss();
                    }
                }
            });

        });
        //share
        shareLayout.setOnClickListener(shareView -> {
            L.i("moreShare", "onclick share");
            Intent intent = new Intent(context, RecommendDownloadActivity.class);
            context.startActivity(intent);
            // The share screen is started first, then the menu is closed.
            moreDialog.dismiss();
        });

        moreDialog.show();
    }
}

/*
 * App recommendation screen: shows a QR code for a fixed download page and three share buttons
 * whose messages carry the download URL from NetManager. The QR code pixel size is computed from
 * screen density in onCreate. The code itself is drawn in onViewAndServiceReady, after the current
 * user profile is requested from the service, so the size must be set before that callback runs.
 */
package com.valvirex.android.activity.business.actions;

import android.content.ActivityNotFoundException;
import android.log.L;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.utils.QRCodeUtil;
import android.view.View;
import android.widget.ImageView;

import app.remote.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.thirdparty.ShareUtils;
import com.google.zxing.WriterException;
import com.jalrovik.net.manager.NetManager;

/**
 * 软件推荐二维码下载页面
 */

public class RecommendDownloadActivity extends BaseMobileActivity {

    private static final String TAG = "RecommendDownloadActivi";

    private ImageView mProfileQRCodePicture;
    private QRCodeUtil qrcodeUtil = new QRCodeUtil();

    private UserProfile loginUser;
    /**
     * Base size scaled once by density in onCreate; at density 2.0 the code is 460 px square.
     */
    private int dimension = 230;
    private float density;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_download);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mProfileQRCodePicture = findViewById(R.id.user_profile_qrcode);
        // fix dimension by screen size
        density = getResources().getDisplayMetrics().density;
        // At 3.0 the size is 690 px, and 2.75 gives 632 px. The size is set here, before the
        // service callback draws the code.
        dimension = (int) (dimension * density);

        // Both share buttons call the same helper and differ in the boolean flag passed after the
        // icon. The friend button passes the title before the description; the circle button
        // passes the description first.
        findViewById(R.id.share_wx_friend).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareUtils.shareWebpageToWeixin(RecommendDownloadActivity.this, R.drawable.ic_weixin_share, false,
                        NetManager.getInstance().getAppDownloadUrl(),
                        getString(R.string.app_share_title),
                    getString(R.string.app_share_to_friend_desc));
            }
        });

        findViewById(R.id.share_wx_circle).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareUtils.shareWebpageToWeixin(RecommendDownloadActivity.this, R.drawable.ic_weixin_share, true,
                        NetManager.getInstance().getAppDownloadUrl(),
                        getString(R.string.app_share_to_circle_desc),
                    getString(R.string.app_share_title));
            }
        });

        findViewById(R.id.share_msg).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The SMS body is the share text followed by the download URL and goes out with an
                // empty recipient. If no app can handle it, the ActivityNotFoundException is
                // printed and nothing else happens.
                String content = getResources().getString(R.string.app_share_to_msg)
                        + NetManager.getInstance().getAppDownloadUrl();
                try {
                    ShareUtils.sendSms(RecommendDownloadActivity.this, "",
                            content);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL service) {
        // A RemoteException is ignored; loginUser stays null and the QR code is still drawn.
        try {
            loginUser = service.getUserProfileCurrent();
        } catch (RemoteException e) {
        }
        loadAppDownloadQrCode();
    }

    private void loadAppDownloadQrCode() {
        try {
            // Encodes a constant URL at the density-scaled size; on a WriterException the error is
            // logged and the image view keeps whatever it showed before.
            mProfileQRCodePicture.setImageBitmap(qrcodeUtil.encodeString(
                    "http://download.example/APPxiazai.html", dimension));

        } catch (WriterException e) {
            L.e(TAG, e);
        }
    }

}

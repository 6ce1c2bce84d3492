/*
 * Receives WeChat SDK callbacks for a sign-in or a share that started elsewhere in the app. Both
 * onCreate and onNewIntent hand the delivered intent to the SDK, which calls onReq or onResp on
 * this activity. A false return from handleIntent and each callback all end in finish().
 */
package com.valvirex.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valvirex.android.activity.login.LoginActivity;
import com.valvirex.android.thirdparty.weixin.WXShareManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat answers the app here: a sign-in hands its code back to LoginActivity as the "code"
 * extra, a share hands its result to WXShareManager.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The true flag asks the SDK to check the WeChat app's signature.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // When the SDK cannot handle the intent, the activity closes itself instead of staying
        // open empty.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the newest delivery, not the one that first
        // created the activity.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not acted on; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            // Only a successful sign-in goes on to LoginActivity. A cancelled or denied one just
            // closes this activity, and LoginActivity gets nothing.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("code", ((SendAuth.Resp) resp).code);
                // CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already in the task, closes
                // what lies above it and delivers the code through its onNewIntent instead of
                // starting a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        } else if (resp instanceof SendMessageToWX.Resp) {
            // Unlike sign-in, a share also reports failure: WXShareManager gets false for any
            // errCode other than ERR_OK.
            WXShareManager.getInstance().onResult(resp.errCode == BaseResp.ErrCode.ERR_OK);
        }
        // Reached for every response type, including ones that are neither sign-in nor share.
        finish();
    }
}

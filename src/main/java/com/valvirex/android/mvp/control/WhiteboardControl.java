/*
 * Forwards whiteboard actions for a call to the remote call service: sharing, requesting and
 * releasing by call index, and sending protocol JSON data. Each action is skipped while no service
 * is set. A RemoteException only has its stack trace printed and is not rethrown. The constructor
 * casts the context straight to JalrovikCallActivity, so any other Context fails there. The
 * adapter, presenter, document URL and page index are only stored by their setters; no method here
 * reads them.
 */
package com.valvirex.android.mvp.control;

import android.content.Context;
import android.os.RemoteException;

import com.valvirex.android.activity.call.JalrovikCallActivity;
import com.valvirex.android.adapter.JalrovikCallAdapter;
import com.valvirex.android.call.presenter.CallPresenter;
import app.remote.IServiceAIDL;

public class WhiteboardControl {

    private static final String TAG = "JalrovikWhiteboardControl";



    private IServiceAIDL callService;
    private int pageIndex;
    private String documentUrl;

    private CallPresenter presenter;

    private JalrovikCallActivity callActivity;

    private JalrovikCallAdapter callAdapter;


    public WhiteboardControl(Context context) {
        this.callActivity = (JalrovikCallActivity) context;

    }


    public void shareWhiteboard(int callIndex) {
        if (callService != null) {
            try {
                // The share flag is always true; nothing here passes false.
                callService.shareWhiteboard(callIndex, true);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void requestWhiteboard(int callIndex) {
        if (callService != null) {
            try {
                callService.requestWhiteboard(callIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void releaseWhiteboard(int callIndex) {
        if (callService != null) {
            try {
                callService.releaseWhiteboard(callIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    public void sendWhiteboardData(String protocolJson) {
        if (callService != null) {
            try {
                callService.sendWhiteboardData(protocolJson);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    public void setCallAdapter(JalrovikCallAdapter callAdapter) {
        this.callAdapter = callAdapter;
    }

    public void setCallService(IServiceAIDL callService) {
        this.callService = callService;
    }

    public void setDocumentUrl(String documentUrl) {
        this.documentUrl = documentUrl;
    }

    public void setPresenter(CallPresenter presenter) {
        this.presenter = presenter;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

}

/*
 * Forwards sign and vote actions to the bound remote service: a sign status, starting or stopping
 * a vote of a given type, and an answer string. Each call is skipped when BasePresenter has no
 * service, and RemoteException is caught, so callers get no result or error back.
 */
package com.valvirex.android.remote;

import android.os.RemoteException;

import app.remote.IServiceAIDL;
import com.valvirex.android.call.presenter.BasePresenter;

public class RemoteSignPresenter extends BasePresenter {
    public RemoteSignPresenter() {
    }

    public void sendSignStatus(int status) {
        if (null != getService()) {
            try {
                // The second argument is always true from this presenter.
                getService().notifySignStatus(status, true);
            } catch (RemoteException e) {

            }
        }
    }

    public void startVote(int voteType) {
        // Read once into a local so the null check and the call use the same service reference.
        IServiceAIDL service = getService();
        if (null != service) {
            try {
                service.requestStartVote(voteType);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopVote(int voteType) {
        IServiceAIDL service = getService();
        if (null != service) {
            try {
                service.requestStopVote(voteType);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void sendAnswer(String answer) {
        if (null != getService()) {
            try {
                getService().submitAnswer(answer);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}

/*
 * Stand-in for RxPermissions (no registry serves it): request(...) answers true at once when
 * every permission is already granted; otherwise it asks through the Activity, with a fragment
 * that has no view, and answers whether the user granted them all.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;

public class RxPermissions {

    private static final String TAG = "RxPermissions";

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * With no permissions at all this answers true, where RxPermissions throws
     * IllegalArgumentException for an empty request.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(() -> {
            if (isGranted(permissions)) {
                return Observable.just(true);
            }
            FragmentManager manager = activity.getSupportFragmentManager();
            RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new RequestFragment();
                manager.beginTransaction().add(fragment, TAG).commitNow();
            }
            return fragment.request(permissions);
        });
    }

    private boolean isGranted(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static class RequestFragment extends Fragment {

        private static final int REQUEST_CODE = 42;

        private ReplaySubject<Boolean> result;

        /**
         * The answer is kept for a later subscriber, as Android may answer before this returns.
         */
        Observable<Boolean> request(String[] permissions) {
            ReplaySubject<Boolean> answer = ReplaySubject.create();
            // A second request made before the first is answered replaces this subject, so the
            // first never emits; RxPermissions keeps a subject for each permission instead.
            result = answer;
            requestPermissions(permissions, REQUEST_CODE);
            return answer;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || result == null) {
                return;
            }
            boolean granted = grantResults.length > 0;
            for (int grantResult : grantResults) {
                granted &= grantResult == PackageManager.PERMISSION_GRANTED;
            }
            ReplaySubject<Boolean> answer = result;
            result = null;
            answer.onNext(granted);
            answer.onComplete();
        }
    }
}

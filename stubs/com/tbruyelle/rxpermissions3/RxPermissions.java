/*
 * Stand-in for the RxPermissions library (not served by Maven Central): asks for runtime
 * permissions through the activity's result registry and answers with an Observable.
 */
package com.tbruyelle.rxpermissions3;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import io.reactivex.rxjava3.core.Observable;

public class RxPermissions {

    private static int nextKey;

    private final Supplier<FragmentActivity> activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = () -> activity;
    }

    public RxPermissions(Fragment fragment) {
        this.activity = fragment::requireActivity;
    }

    /**
     * Emits true only when every permission is granted, asking for those not yet granted.
     */
    public Observable<Boolean> request(String... permissions) {
        // Each subscription registers its own launcher under a fresh key and unregisters it on the
        // answer, rather than using the library's hidden fragment. A cancelled request, which
        // returns fewer entries than were asked for, emits false.
        return Observable.create(emitter -> {
            FragmentActivity host = activity.get();
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(host, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                emitter.onNext(true);
                emitter.onComplete();
                return;
            }
            List<ActivityResultLauncher<String[]>> launcher = new ArrayList<>();
            launcher.add(host.getActivityResultRegistry().register("rxpermissions_" + nextKey++,
                    new ActivityResultContracts.RequestMultiplePermissions(), granted -> {
                        launcher.get(0).unregister();
                        emitter.onNext(!granted.containsValue(false) && granted.size() == missing.size());
                        emitter.onComplete();
                    }));
            launcher.get(0).launch(missing.toArray(new String[0]));
        });
    }
}

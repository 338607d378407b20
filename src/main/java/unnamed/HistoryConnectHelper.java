/*
 * Handles permission checks before reconnecting a stored device: the Bluetooth set leads to the
 * page's requestBtPermission, and the location set leads to reconnectHistory. dispatch checks each
 * set in turn. Permissions already held run the success callback at once; a set that needs a
 * rationale goes to the page's rationale method together with the Request; otherwise the Request
 * asks straight away. Asking adds a ResultFragment child to the page, which receives the system
 * answer, removes itself and calls the page's granted, denied or never-ask-again callback.
 */
package unnamed;

import android.Manifest;
import android.os.Build;

import androidx.fragment.app.Fragment;

import com.velratia.earjoy.bean.device.HistoryDevice;
import com.velratia.earjoy.view.main.home.NoneDeviceFragment;

import java.util.function.Consumer;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Permission dispatch for reconnecting a stored device from NoneDeviceFragment, in the form
 * PermissionsDispatcher generates: the Bluetooth permissions, then location. The page does not
 * forward permission results, so each request goes through a headless child fragment that gets them.
 */
public final class HistoryConnectHelper {
    /**
     * BLUETOOTH_CONNECT and BLUETOOTH_SCAN exist from Android 12 (API 31) onwards; below that this
     * set is empty.
     */
    private static final String[] PERMISSION_BT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}
            : new String[0];
    private static final String[] PERMISSION_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};

    private HistoryConnectHelper() {
    }

    public static void requestConnectPermission(NoneDeviceFragment target, HistoryDevice device) {
        dispatch(new Request(target, PERMISSION_BT, () -> target.requestBtPermission(device),
                target::onBtDenied, target::onBtNeverAskAgain), target::showRationaleForBtPermission);
    }

    public static void connectHistory(NoneDeviceFragment target, HistoryDevice device) {
        dispatch(new Request(target, PERMISSION_LOCATION, () -> target.reconnectHistory(device),
                target::onLocationDenied, target::onLocationNeverAskAgain), target::showRationaleForLocationPermission);
    }

    private static void dispatch(Request request, Consumer<PermissionRequest> rationale) {
        if (PermissionUtils.hasSelfPermissions(request.target.requireContext(), request.permissions)) {
            request.granted.run();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(request.target, request.permissions)) {
            // The page shows its rationale and must then call proceed or cancel on the request.
            rationale.accept(request);
        } else {
            request.proceed();
        }
    }

    private static final class Request implements PermissionRequest {
        final Fragment target;
        final String[] permissions;
        final Runnable granted, denied, neverAskAgain;

        Request(Fragment target, String[] permissions, Runnable granted, Runnable denied, Runnable neverAskAgain) {
            this.target = target;
            this.permissions = permissions;
            this.granted = granted;
            this.denied = denied;
            this.neverAskAgain = neverAskAgain;
        }

        @Override
        public void proceed() {
            ResultFragment asker = new ResultFragment();
            asker.request = this;
            // commitNow attaches the fragment synchronously; Fragment.requestPermissions throws if
            // the fragment is not yet attached to its host.
            target.getChildFragmentManager().beginTransaction().add(asker, null).commitNow();
            // Request code 1 is not checked in the answer; each ResultFragment serves exactly one
            // request.
            asker.requestPermissions(permissions, 1);
        }

        @Override
        public void cancel() {
            // Cancelling from the rationale counts as a plain denial, never as never-ask-again.
            denied.run();
        }
    }

    /** Receives the answer of one request and hands it to the page. */
    public static class ResultFragment extends Fragment {
        /**
         * Not saved with the fragment: a ResultFragment re-created by the framework has this null
         * and drops the answer.
         */
        Request request;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The helper removes itself before handling the answer; commitAllowingStateLoss avoids
            // the exception a commit after onSaveInstanceState would raise.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (request == null || !request.target.isAdded()) {
                return;
            }
            // A denial where the system no longer offers a rationale is treated as
            // never-ask-again; a denial with a rationale still available is a plain denial.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                request.granted.run();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(request.target, request.permissions)) {
                request.neverAskAgain.run();
            } else {
                request.denied.run();
            }
        }
    }
}

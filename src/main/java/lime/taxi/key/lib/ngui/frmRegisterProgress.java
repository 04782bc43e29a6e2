/*
 * Progress screen shown while registration is working. Once a second it reads the shared
 * RegistrationProcess step and sets a step counter and a status label, separately from the host
 * activity's own poll, which decides when this fragment is replaced. Selecting the action bar home
 * item reports cancellation through the host's ICallback, which onAttach requires the activity to
 * implement. onDestroy stops the refresh loop.
 */
package lime.taxi.key.lib.ngui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.service.asynctask.RegistrationProcess;

public class frmRegisterProgress extends AbstractBaseFragment {
    public interface ICallback {
        void onCanceledProgress();
    }

    /**
     * No-op callback in effect before attach and after detach.
     */
    ICallback nullCallback = new ICallback() {
        @Override
        public void onCanceledProgress() {
        }
    };

    ICallback callback = nullCallback;

    private Handler handlerUpdateDialog = new Handler();
    private boolean isActivityThisDestroyed = false;
    private static int INTERVAL_UPDATE = 1000; // ms

    private TextView tvProgressDetails;
    private TextView tvProgressStep;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = (ICallback) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = nullCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View res = inflater.inflate(R.layout.frmregister_progress, container,
                false);
        tvProgressDetails = (TextView) res.findViewById(R.id.tvProgressDetails);
        tvProgressStep = (TextView) res.findViewById(R.id.tvProgressStep);

        // The first fill runs at once, so the labels are set before the first second passes.
        updateDisplayData();
        // Each run reschedules itself until onDestroy sets the flag and drops the pending run.
        scheduleUpdateDisplayData();

        // prevent softkeyboard popup
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return res;
    }

    private void scheduleUpdateDisplayData() {
        handlerUpdateDialog.postDelayed(new Runnable() {
            public void run() {
                logger.trace();
                updateDisplayData();

                if (!isActivityThisDestroyed) {
                    scheduleUpdateDisplayData();
                }
            }
        }, INTERVAL_UPDATE);
    }

    @Override
    public void onDestroy() {
        // The flag is set and pending runs are removed before super, so no scheduled update
        // touches the views after destruction begins.
        isActivityThisDestroyed = true;
        handlerUpdateDialog.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void updateDisplayData() {
        RegistrationProcess regProc = getSession().getAppState().REGISTERING
                .getRegistrationProccess();

        // Steps with no case (0, 3, 5, 10) leave the previous text. Step 11 reuses the last step
        // number with a finished label.
        switch (regProc.getCurrentStep()) {
            // Five displayed steps cover the process steps: for example, STEP_6, STEP_7 and STEP_8
            // all show step 4, and STEP_4_REGISTERINGPIN shows step 3.
            case RegistrationProcess.STEP_1_REQUESTINGPIN:
                tvProgressStep.setText("Шаг 1 из 5");
                tvProgressDetails.setText("Регистрация");
                break;
            case RegistrationProcess.STEP_2_AWAITINGSMS:
                tvProgressStep.setText("Шаг 2 из 5");
                tvProgressDetails.setText("Ожидание SMS с PIN-кодом");
                break;
            case RegistrationProcess.STEP_4_REGISTERINGPIN:
                tvProgressStep.setText("Шаг 3 из 5");
                tvProgressDetails.setText("Регистрация PIN-кода");
                break;
            case RegistrationProcess.STEP_6_INPUTPROMO:
            case RegistrationProcess.STEP_7_REGISTERINGPROMO:
            case RegistrationProcess.STEP_8_ERRORREGISTERPROMO:
                tvProgressStep.setText("Шаг 4 из 5");
                tvProgressDetails.setText("Регистрация Промо-кода");
                break;
            case RegistrationProcess.STEP_9_AWAITINGLOADADB:
                tvProgressStep.setText("Шаг 5 из 5");
                tvProgressDetails.setText("Загрузка адресной базы");
                break;
            case RegistrationProcess.STEP_11_FINISH:
                tvProgressStep.setText("Шаг 5 из 5");
                tvProgressDetails.setText("Готово!");
            break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled here; every other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            callback.onCanceledProgress();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}

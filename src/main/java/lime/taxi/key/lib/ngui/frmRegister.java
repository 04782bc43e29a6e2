/*
 * Hosts the registration flow by watching the step of the session's shared RegistrationProcess. It
 * polls that step every second and, only when the step changes, swaps in the phone, PIN,
 * promo-code or progress fragment and shows any error dialog. The fragments report user input
 * through their ICallback interfaces, which this activity implements by forwarding the input to
 * RegistrationProcess and then re-checking the step at once. An SMS receiver, registered in
 * onCreate and unregistered in onDestroy, feeds a received PIN into the same path as typed input.
 * prevStep survives recreation, so the dialog for a step already handled is not shown again.
 */
package lime.taxi.key.lib.ngui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.service.IPinSmsReceivedCallback;
import lime.taxi.key.lib.service.SMSReceiver;
import lime.taxi.key.lib.service.asynctask.RegistrationProcess;

public class frmRegister extends AbstractBaseActionBarActivity
        implements frmRegisterPhone.ICallback, frmRegisterPinCode.ICallback, frmRegisterProgress.ICallback,
        frmRegisterPromoCode.ICallback {
    /**
     * Error code taken from the launching intent's extras in onCreate and handed to the alert
     * check in onResume; Bundle.getString leaves it null when the extras lack the key.
     */
    private String errcode = null;
    private SMSReceiver smsReceiver;
    /**
     * Sends a PIN taken from an incoming SMS through onPinCodeEntered, so it is registered exactly
     * as if the user had typed it.
     */
    private IPinSmsReceivedCallback mSmsCallback = new IPinSmsReceivedCallback() {
        @Override
        public void onSMSWithPincodeReceived(String pinCode) {
            onPinCodeEntered(pinCode);
        }
    };

    private static int INTERVAL_UPDATE_STATE = 1000; // ms
    private Handler handlerUpdateDialog = new Handler();
    /**
     * Set in onDestroy and checked by both the polling runnable and updateDisplayState, so no
     * fragment transaction or dialog is started on a destroyed activity.
     */
    private boolean isActivityThisDestroyed = false;

    /**
     * Last step that updateDisplayState acted on; a step is handled only when it differs from this
     * value, and the starting value of -10 lets the first check act on the process's current step.
     */
    private int prevStep = -10;

    /**
     * Called when the activity is created, hoorah!
     *
     * @param savedInstanceState state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frmregister);

        // register sms reciever sms
        smsReceiver = new SMSReceiver(mSmsCallback);
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // A high priority places this receiver ahead of lower-priority receivers of the ordered
        // SMS broadcast.
        filter.setPriority(999);
        registerReceiver(smsReceiver, filter);

        // On recreation the fragment manager has already restored the shown fragment, so only
        // prevStep is restored and the immediate update is skipped; the poll then acts only if the
        // step moved after the save.
        if (savedInstanceState != null) {
            prevStep = savedInstanceState.getInt("prevStep", prevStep);
        }
        if (savedInstanceState == null) {
            updateDisplayState();
        }
        // Starts the once-per-second poll that drives every later screen change not triggered by a
        // callback.
        scheduleUpdateDisplayState();

        Bundle extras = getIntent().getExtras();
        errcode = "";
        if (extras != null) {
            errcode = extras.getString("errcode");
        }
    }

    /**
     * Each run updates the screen and then reposts itself, forming a loop that ends when the
     * destroyed flag is set or onDestroy clears the handler.
     */
    private void scheduleUpdateDisplayState() {
        handlerUpdateDialog.postDelayed(new Runnable() {
            public void run() {
                logger.trace();
                if (!isActivityThisDestroyed) {
                    updateDisplayState();
                    scheduleUpdateDisplayState();
                }
            }
        }, INTERVAL_UPDATE_STATE);
    }

    /**
     * Restoring the starting value makes the next updateDisplayState call re-apply the current
     * step's fragment and dialog even though the step has not changed.
     */
    public void clearPrevStev() {
        prevStep = -10;
    }

    /**
     * Example: the step moves from STEP_2_AWAITINGSMS to STEP_3_ERRORSMSTIMEOUT, so prevStep
     * becomes STEP_3, a dialog opens and the PIN fragment replaces the progress one; later polls
     * still read STEP_3 and return early, so the dialog is not repeated. Steps with no case here,
     * such as STEP_4_REGISTERINGPIN and STEP_11_FINISH, update prevStep but leave the current
     * fragment in place.
     */
    private void updateDisplayState() {
        if (isActivityThisDestroyed) {
            return;
        }

        RegistrationProcess regProc = getSession().
                getAppState().REGISTERING.getRegistrationProccess();
        int currentStep = regProc.getCurrentStep();
        logger.verbose("updateDisplayState currentStep=" + currentStep);

        if (prevStep == currentStep) {
            return;
        }

        // Recorded before the switch, so each step is handled once even when its case opens a
        // dialog.
        prevStep = currentStep;

        // handle state change
        switch (currentStep) {
            // enter phone
            case RegistrationProcess.STEP_0_INPUTFIRST:
                gotoFrmRegisterPhone();
                break;

            // on progress
            case RegistrationProcess.STEP_1_REQUESTINGPIN:
            case RegistrationProcess.STEP_2_AWAITINGSMS:
            case RegistrationProcess.STEP_7_REGISTERINGPROMO:
            case RegistrationProcess.STEP_9_AWAITINGLOADADB:
                gotoFrmRegisterProccess();
                break;

            // phone registration error, enter pin
            case RegistrationProcess.STEP_3_ERRORSMSTIMEOUT:
                // The dialog only informs the user; the PIN fragment is placed under it so the
                // code can be typed by hand.
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Ошибка")
                        .setMessage(R.string.phone_regerr)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                gotoFrmRegisterPinCode();
                break;

            // wrong pin
            case RegistrationProcess.STEP_5_ERRORINCORRECTPIN:
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Ошибка")
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                }).setMessage(R.string.phone_regerrpin).show();
                gotoFrmRegisterPinCode();
                break;

            // register promo
            case RegistrationProcess.STEP_6_INPUTPROMO:
                gotoFrmRegisterPromoCode();
                break;

            // wrong promo
            case RegistrationProcess.STEP_8_ERRORREGISTERPROMO:
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Ошибка")
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                }).setMessage(R.string.phone_regerrpromo).show();
                gotoFrmRegisterPromoCode();
                break;

            // closed: cancel and start over
            case RegistrationProcess.STEP_10_LOADDBERROR:
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Ошибка")
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                }).setMessage(R.string.app_close_message).show();
                // The process is cancelled here so that registration starts again from phone
                // entry.
                regProc.cancel();
                gotoFrmRegisterPhone();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityThisDestroyed = true;
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(smsReceiver);
        // A null token removes every pending poll runnable on this handler.
        handlerUpdateDialog.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so that the recreated activity does not repeat the dialog or fragment swap for a
        // step it has already handled.
        outState.putInt("prevStep", prevStep);
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    private void gotoFrmRegisterProccess() {
        logger.trace();
        // commitAllowingStateLoss lets the poll swap fragments even after onSaveInstanceState,
        // where commit would throw; a swap made at that point may be lost on restore.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_content, new frmRegisterProgress())
                .commitAllowingStateLoss();
    }

    private void gotoFrmRegisterPinCode() {
        logger.trace();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_content, new frmRegisterPinCode())
                .commitAllowingStateLoss();
    }

    private void gotoFrmRegisterPromoCode() {
        logger.trace();
        frmRegisterPromoCode newFragment = frmRegisterPromoCode
                .newInstance(frmRegisterPromoCode.OPEN_TYPE_FIRSTTIME);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_content, newFragment)
                .commitAllowingStateLoss();
    }

    private void gotoFrmRegisterPhone() {
        logger.trace();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_content, new frmRegisterPhone())
                .commitAllowingStateLoss();
    }

    // Иплементация интерфейса frmRegisterPhone.ICallback
    @Override
    public void onPhoneEntered(String phoneNumber) {
        logger.trace();
        // Each fragment callback forwards its input to the process and then calls
        // updateDisplayState directly, so the screen reacts without waiting up to a second for the
        // poll.
        getSession().getAppState().REGISTERING.getRegistrationProccess()
                .requestPin(phoneNumber);
        updateDisplayState();
    }

    // Иплементация интерфейса frmRegisterPinCode.ICallback
    @Override
    public void onPinCodeEntered(String pinCode) {
        logger.trace();
        getSession().getAppState().REGISTERING.getRegistrationProccess()
                .registerPin(pinCode);
        updateDisplayState();
    }

    // Иплементация интерфейса frmRegisterPromoCode.ICallback
    @Override
    public void onPromoCodeEntered(String promoCode) {
        logger.trace();
        getSession().getAppState().REGISTERING.getRegistrationProccess()
                .registerPromoCode(promoCode);
        updateDisplayState();
    }

    // Иплементация интерфейса frmRegisterPromoCode.ICallback
    @Override
    public void onPromoCodeSkip() {
        logger.trace();
        getSession().getAppState().REGISTERING.getRegistrationProccess()
                .skipPromoCode();
        updateDisplayState();
    }

    // Иплементация интерфейса frmRegisterProgress.ICallback
    @Override
    public void onCanceledProgress() {
        logger.trace();
        getSession().getAppState().REGISTERING.getRegistrationProccess()
                .cancel();
        updateDisplayState();
    }

    /**
     * During the four working steps, the same ones that show the progress fragment, back cancels
     * the process and refreshes the screen. On input and error steps it pops the fragment back
     * stack if that has entries, and otherwise exits the app state.
     */
    @Override
    public void onBackPressed() {
        // enable back press to cancel
        RegistrationProcess regProc = getSession().
                getAppState().REGISTERING.getRegistrationProccess();
        int currentStep = regProc.getCurrentStep();
        switch (currentStep) {
            case RegistrationProcess.STEP_1_REQUESTINGPIN:
            case RegistrationProcess.STEP_2_AWAITINGSMS:
            case RegistrationProcess.STEP_7_REGISTERINGPROMO:
            case RegistrationProcess.STEP_9_AWAITINGLOADADB:
                regProc.cancel();
                updateDisplayState();
                break;
            default:
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    getSession().getAppState().exit();
                }
            break;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Runs the alert check for the launching intent's error code each time the activity comes
        // to the front.
        ClientApplication
        .getInstance()
        .showAlertIfNeed(this,this.errcode);
    }
}

/*
 * Broadcast receiver that watches incoming SMS for a pin code and hands it to the callback given
 * at construction. It ignores intents whose action is not the SMS-received action, and returns
 * early when the session has no settings. It rebuilds the messages from the intent's PDUs and
 * reads only the first message's sender and body. For a body starting with the template prefix, it
 * extracts the trailing digits, passes them to the callback and aborts the broadcast.
 */
package lime.taxi.key.lib.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.utils.LimeLogger;

    public class SMSReceiver extends BroadcastReceiver {
    	
    	public static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

		private static final String SMSTEMPL = "KEYTAXI";
		
		private LimeLogger logger;
		
		private IPinSmsReceivedCallback callBack;
		
    	public SMSReceiver(IPinSmsReceivedCallback _callBack)
    	{
    		callBack = _callBack;
    	}

    	
        @Override
        public void onReceive(Context context, Intent intent) {
            Settings prefs = Session.getInstance().getSettings();

            if (intent == null || intent.getAction() == null || ACTION.compareToIgnoreCase(intent.getAction()) != 0 || prefs == null)
                return;

            logger = LimeLogger.getLog();
			// Runs on every matching receive and replaces the default uncaught-exception handler
			// for all threads of the process.
			Thread.setDefaultUncaughtExceptionHandler(logger);

        	
            Object[] pduArray = (Object[]) intent.getExtras().get("pdus");
            SmsMessage[] messages = new SmsMessage[pduArray.length];
            for (int i = 0; i < pduArray.length; i++) {
                messages[i] = SmsMessage.createFromPdu((byte[]) pduArray[i]);
            }

            String number = messages[0].getDisplayOriginatingAddress();
            String bodyText = messages[0].getMessageBody().trim();
            logger.Log(true, "sms RECEIVED, length="+bodyText.length());
            if( bodyText.startsWith(SMSTEMPL))
            {
            	logger.Log(true, "sms address="+number);
            	logger.Log(true, "receive smsbody, length="+bodyText.length());
            	logger.Log(true, "sms match");
            	// pin code is the trailing group of digits
            	Pattern pat = Pattern.compile("\\s+(\\d+)$");
            	Matcher matcher = pat.matcher(bodyText);
            	if (matcher.find()) 
            	{
            		// group() includes the leading whitespace, hence the trim: for the body
            		// "KEYTAXI code 4821" the match is " 4821" and the pin is "4821".
            		String pinCode = matcher.group().trim();
            		logger.Log(true, "pinCode received");
                	logger.Log(true, "prefs="+ prefs);
                	callBack.onSMSWithPincodeReceived(pinCode);
                	// Keeps lower-priority receivers of the ordered SMS broadcast from getting
                	// this message; done only when a pin was found.
                	this.abortBroadcast();
            	}
            	
            	
            }

        }
    }

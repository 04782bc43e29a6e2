/*
 * Repeats the default notification sound on the main looper. Every entry point posts to the one
 * main-thread handler, so the static ringtone and counter are touched only there. A new playSound
 * call stops the running sequence before it starts its own.
 */
package lime.taxi.key.lib.utils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays the default notification sound a number of times, one beep every
 * {@link #BEEP_INTERVAL} ms, until done or cancelled.
 */
public class SoundUtil
{
	private static final long BEEP_INTERVAL = 2000;

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static Ringtone ringtone;
	private static int beepsLeft;

	private static final Runnable beep = new Runnable() {
		@Override
		public void run() {
			// With count 3, beeps sound at 0, 2000 and 4000 ms; the fourth run finds 0 left and
			// stops rescheduling. A count of 0 or less plays nothing.
			if (beepsLeft <= 0 || ringtone == null)
				return;
			beepsLeft--;
			ringtone.play();
			handler.postDelayed(this, BEEP_INTERVAL);
		}
	};

	public static void playSound(final Context context, final int count)
	{
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Removing the pending beep first keeps two sequences from interleaving.
				stop();
				ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				beepsLeft = count;
				beep.run();
			}
		});
	}

	public static void cancelPlaySound()
	{
		handler.post(new Runnable() {
			@Override
			public void run() {
				stop();
			}
		});
	}

	private static void stop()
	{
		// removeCallbacks drops the next scheduled beep, and the zero counter stops one that is
		// already running.
		handler.removeCallbacks(beep);
		beepsLeft = 0;
		if (ringtone != null)
			ringtone.stop();
	}
}

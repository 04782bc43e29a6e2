package lime.taxi.key.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): the app launched from its launcher icon on Robolectric, against the
 * dispatch stand-in. Prints what the screen shows and writes it to target/screen.png. Not part of
 * the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends Host
{
	@Test
	public void start() throws Exception
	{
		launch();
		long quietSince = System.currentTimeMillis();
		String shown = screenText();
		// the app settles when its screen stays the same for two seconds
		while (System.currentTimeMillis() - quietSince < 2000) {
			Thread.sleep(100);
			follow();
			if (!screenText().equals(shown)) {
				shown = screenText();
				quietSince = System.currentTimeMillis();
			}
		}
		System.out.println("The app shows " + activity().getClass().getSimpleName() + ":" + shown);

		View screen = activity().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen written to target/screen.png");
	}
}

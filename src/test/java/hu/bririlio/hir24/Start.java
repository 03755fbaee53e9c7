package hu.bririlio.hir24;

import static hu.bririlio.hir24.AppTestSupport.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import hu.bririlio.hir24.entity.Article;
import hu.bririlio.hir24.ui.activity.LaunchActivity;

/**
 * Starts the app as its launcher would, prints the section on screen with its article titles and
 * saves a screenshot to target/screenshot.png. Run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The device: a usual phone's memory class (Robolectric's 16 MB would start in safe mode).
		setMemoryClass(64);
		System.out.println("Launcher: " + launcherActivity().getName());
		LaunchActivity activity = startApp();
		idleFor(1000);

		System.out.println("Section: " + title(activity));
		ListView list = currentList(activity);
		for (Object item : items(list)) {
			System.out.println("  " + ((Article) item).title);
		}

		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/screenshot.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}

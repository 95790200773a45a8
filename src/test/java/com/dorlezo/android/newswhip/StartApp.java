package com.dorlezo.android.newswhip;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.dorlezo.android.newswhip.home.HomeActivity;
import com.dorlezo.android.newswhip.model.Story;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): launches HomeActivity against the stand-in news server, prints what
 * the home screen shows and writes a picture of it to target/home.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		HomeActivity home = launch();
		System.out.println("Menu: " + home.placesText.getText() + " | " + home.topicsText.getText()
				+ " | " + home.mywhipsText.getText() + " | " + home.settingsText.getText());
		System.out.println("Masthead: " + text(home, R.id.section_header_text));
		ListView list = (ListView) home.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Story) {
				System.out.println("Story: " + ((Story) list.getAdapter().getItem(i)).headline);
			}
		}
		Thread.sleep(500);
		waitFor(() -> true);
		View screen = home.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: target/home.png");
	}
}

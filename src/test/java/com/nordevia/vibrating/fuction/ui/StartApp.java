package com.nordevia.vibrating.fuction.ui;

import static com.nordevia.vibrating.TestSupport.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordevia.vibrating.NetService;
import com.wuai.adultentertainment.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.ImServer;

/**
 * Starts the app as a phone would, under Robolectric, with the stand-in server and device on this
 * machine; prints the texts the main screen shows and saves it to target/main-screen.png. Not a test: run it
 * with mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		ImServer server = server();
		NetService service = startService();
		broadcast("fri_list");
		MainActivityTest.plugIn(MainActivityTest.setUpPhone(service));
		MainActivity activity = MainActivityTest.launch();
		waitFor(() -> activity.connection.isConnected());
		activity.findViewById(R.id.start_button).performClick();
		waitFor(() -> activity.statusText.length() > 0);
		View root = activity.getWindow().getDecorView();
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		stop(server);
	}

	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView)
			System.out.println("[" + ((TextView) view).getText() + "]");
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}

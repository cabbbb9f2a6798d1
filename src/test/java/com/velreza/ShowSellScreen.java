/*
 * A manual run that reuses SellActivityTest's launch and wait helpers but starts no local server,
 * so the request goes wherever script_url points. It reads views by resource name, prints the
 * visible rows and section state, then renders the whole window. Nothing is asserted; a failed
 * request only prints a notice.
 */
package com.velreza;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// The README's start: opens the sell screen against the sheet that script.url names, prints what it
// shows and draws it to target/sell.png. Its name keeps it out of a plain `mvn test`.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h860dp")
public class ShowSellScreen {
	
	@Test
	public void show() throws Exception {
		SellActivity activity = SellActivityTest.open();
		SellActivityTest.await(activity);
		// A finishing activity means the request failed and the app left for another screen.
		if (activity.isFinishing()) {
			System.out.println("No connection: the app opened NoconnectActivity");
			return;
		}
		System.out.println("Date: " + text(activity, "textview_date"));
		System.out.println(text(activity, "text_coin") + " | " + text(activity, "text_buy1") + " | " + text(activity, "text_sell1"));
		// Row containers for coin1 to coin6 in order; a hidden one marks an empty coin and is
		// skipped.
		int[] rows = {R.id.linear9, R.id.linear10, R.id.linear11, R.id.linear12, R.id.linear24, R.id.linear25};
		for (int row = 1; row <= 6; row++) {
			if (activity.findViewById(rows[row - 1]).getVisibility() == View.VISIBLE) {
				System.out.println(text(activity, "coin" + row) + " | " + text(activity, "buy" + row) + " | " + text(activity, "sell" + row));
			}
		}
		// The first section stands for all of them, as the sections are shown or hidden together.
		boolean shown = activity.findViewById(SellActivityTest.SECTIONS[0]).getVisibility() == View.VISIBLE;
		boolean link = activity.findViewById(R.id.imageview10).getVisibility() == View.VISIBLE;
		System.out.println("Optional sections: " + (shown ? "shown" : "hidden") + "; group link " + (link ? "shown" : "hidden"));
		View screen = activity.getWindow().getDecorView();
		// The window's size comes from the w400dp-h860dp qualifier; the target folder must exist
		// or the stream throws.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream png = new FileOutputStream("target/sell.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Screen drawn to target/sell.png");
	}
	
	private static String text(SellActivity activity, String id) {
		// An unknown name gives id 0, which matches no view, so text then throws
		// NullPointerException.
		return SellActivityTest.text(activity, activity.getResources().getIdentifier(id, "id", "com.velreza"));
	}
}

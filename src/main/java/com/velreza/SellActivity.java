/*
 * Shows a table of up to six coin rows with buy and sell figures, loaded as JSON from the URL in
 * the script_url string resource. onCreate binds the views and builds the response listener, then
 * initializeLogic hides the optional sections, styles the cells and sends a GET request. The
 * listener parses the reply into a list of maps. Rows 0 to 5 fill the coin rows, row 6 fills the
 * header labels, and row 0 also carries the "group" link and the "save" flag that decides whether
 * the hidden sections appear. A single Intent is reused for every navigation: buy and sell go to
 * KslActivity, back goes to HomeActivity, and a failed request goes to NoconnectActivity.
 */
package com.velreza;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

public class SellActivity extends AppCompatActivity {
	
	private LinearLayout linear;
	private LinearLayout linear23;
	private LinearLayout linear2;
	private LinearLayout linear43;
	private LinearLayout linear31;
	private LinearLayout linear32;
	private LinearLayout linear33;
	private LinearLayout linear34;
	private ImageView imageview1;
	private TextView textview6;
	private TextView textview7;
	private LinearLayout linear1;
	private LinearLayout linear3;
	private LinearLayout linear7;
	private TextView textview_date;
	private TextView textview2;
	private LinearLayout linear4;
	private LinearLayout linear5;
	private LinearLayout linear6;
	private LinearLayout linear8;
	private LinearLayout linear9;
	private LinearLayout linear10;
	private LinearLayout linear11;
	private LinearLayout linear12;
	private LinearLayout linear24;
	private LinearLayout linear25;
	private TextView text_coin;
	private TextView coin1;
	private TextView coin2;
	private TextView coin3;
	private TextView coin4;
	private TextView coin5;
	private TextView coin6;
	private LinearLayout linear13;
	private LinearLayout linear14;
	private LinearLayout linear15;
	private LinearLayout linear16;
	private LinearLayout linear17;
	private LinearLayout linear26;
	private LinearLayout linear27;
	private TextView text_buy1;
	private TextView buy1;
	private TextView buy2;
	private TextView buy3;
	private TextView buy4;
	private TextView buy5;
	private TextView buy6;
	private LinearLayout linear18;
	private LinearLayout linear19;
	private LinearLayout linear20;
	private LinearLayout linear21;
	private LinearLayout linear22;
	private LinearLayout linear28;
	private LinearLayout linear29;
	private TextView text_sell1;
	private TextView sell1;
	private TextView sell2;
	private TextView sell3;
	private TextView sell4;
	private TextView sell5;
	private TextView sell6;
	private LinearLayout linear_buy;
	private LinearLayout linear_sell;
	private TextView text_buy2;
	private TextView text_sell2;
	private TextView textview11;
	private TextView textview8;
	private ImageView imageview2;
	private ImageView imageview3;
	private ImageView imageview4;
	private ImageView imageview5;
	private ImageView imageview12;
	private ImageView imageview6;
	private ImageView imageview7;
	private ImageView imageview9;
	private ImageView imageview8;
	private ImageView imageview11;
	private LinearLayout linear35;
	private LinearLayout linear42;
	private ImageView imageview10;
	
	/**
	 * Link opened by imageview10, read from row 0's "group" value in onResponse. It stays empty
	 * until then, and imageview10 stays hidden until the same response arrives.
	 */
	private String group = "";
	/**
	 * Holds the parsed response rows. Each row is a map from JSON keys such as "coin", "buy" and
	 * "sell" to their values.
	 */
	private ArrayList<HashMap<String, Object>> buysell = new ArrayList<>();
	private Calendar cal = Calendar.getInstance();
	/**
	 * Shared by all click handlers, onBackPressed and the error callback, so anything set on it
	 * earlier is still set on it at the next use.
	 */
	private Intent inte = new Intent();
	private RequestNetwork req_buysell;
	/**
	 * Built in initialize and passed to startRequestNetwork in initializeLogic, so initialize must
	 * run first or a null listener would be sent.
	 */
	private RequestNetwork.RequestListener _req_buysell_request_listener;
	
	/**
	 * setContentView must come before initialize, because findViewById only finds views once the
	 * layout is inflated.
	 */
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.sell);
		initialize(_savedInstanceState);
		initializeLogic();
	}
	
	/**
	 * Looks up every view by id, creates the request helper and attaches the click and response
	 * handlers. It sends no request; initializeLogic does that.
	 */
	private void initialize(Bundle _savedInstanceState) {
		linear = (LinearLayout) findViewById(R.id.linear);
		linear23 = (LinearLayout) findViewById(R.id.linear23);
		linear2 = (LinearLayout) findViewById(R.id.linear2);
		linear43 = (LinearLayout) findViewById(R.id.linear43);
		linear31 = (LinearLayout) findViewById(R.id.linear31);
		linear32 = (LinearLayout) findViewById(R.id.linear32);
		linear33 = (LinearLayout) findViewById(R.id.linear33);
		linear34 = (LinearLayout) findViewById(R.id.linear34);
		imageview1 = (ImageView) findViewById(R.id.imageview1);
		textview6 = (TextView) findViewById(R.id.textview6);
		textview7 = (TextView) findViewById(R.id.textview7);
		linear1 = (LinearLayout) findViewById(R.id.linear1);
		linear3 = (LinearLayout) findViewById(R.id.linear3);
		linear7 = (LinearLayout) findViewById(R.id.linear7);
		textview_date = (TextView) findViewById(R.id.textview_date);
		textview2 = (TextView) findViewById(R.id.textview2);
		linear4 = (LinearLayout) findViewById(R.id.linear4);
		linear5 = (LinearLayout) findViewById(R.id.linear5);
		linear6 = (LinearLayout) findViewById(R.id.linear6);
		linear8 = (LinearLayout) findViewById(R.id.linear8);
		linear9 = (LinearLayout) findViewById(R.id.linear9);
		linear10 = (LinearLayout) findViewById(R.id.linear10);
		linear11 = (LinearLayout) findViewById(R.id.linear11);
		linear12 = (LinearLayout) findViewById(R.id.linear12);
		linear24 = (LinearLayout) findViewById(R.id.linear24);
		linear25 = (LinearLayout) findViewById(R.id.linear25);
		text_coin = (TextView) findViewById(R.id.text_coin);
		coin1 = (TextView) findViewById(R.id.coin1);
		coin2 = (TextView) findViewById(R.id.coin2);
		coin3 = (TextView) findViewById(R.id.coin3);
		coin4 = (TextView) findViewById(R.id.coin4);
		coin5 = (TextView) findViewById(R.id.coin5);
		coin6 = (TextView) findViewById(R.id.coin6);
		linear13 = (LinearLayout) findViewById(R.id.linear13);
		linear14 = (LinearLayout) findViewById(R.id.linear14);
		linear15 = (LinearLayout) findViewById(R.id.linear15);
		linear16 = (LinearLayout) findViewById(R.id.linear16);
		linear17 = (LinearLayout) findViewById(R.id.linear17);
		linear26 = (LinearLayout) findViewById(R.id.linear26);
		linear27 = (LinearLayout) findViewById(R.id.linear27);
		text_buy1 = (TextView) findViewById(R.id.text_buy1);
		buy1 = (TextView) findViewById(R.id.buy1);
		buy2 = (TextView) findViewById(R.id.buy2);
		buy3 = (TextView) findViewById(R.id.buy3);
		buy4 = (TextView) findViewById(R.id.buy4);
		buy5 = (TextView) findViewById(R.id.buy5);
		buy6 = (TextView) findViewById(R.id.buy6);
		linear18 = (LinearLayout) findViewById(R.id.linear18);
		linear19 = (LinearLayout) findViewById(R.id.linear19);
		linear20 = (LinearLayout) findViewById(R.id.linear20);
		linear21 = (LinearLayout) findViewById(R.id.linear21);
		linear22 = (LinearLayout) findViewById(R.id.linear22);
		linear28 = (LinearLayout) findViewById(R.id.linear28);
		linear29 = (LinearLayout) findViewById(R.id.linear29);
		text_sell1 = (TextView) findViewById(R.id.text_sell1);
		sell1 = (TextView) findViewById(R.id.sell1);
		sell2 = (TextView) findViewById(R.id.sell2);
		sell3 = (TextView) findViewById(R.id.sell3);
		sell4 = (TextView) findViewById(R.id.sell4);
		sell5 = (TextView) findViewById(R.id.sell5);
		sell6 = (TextView) findViewById(R.id.sell6);
		linear_buy = (LinearLayout) findViewById(R.id.linear_buy);
		linear_sell = (LinearLayout) findViewById(R.id.linear_sell);
		text_buy2 = (TextView) findViewById(R.id.text_buy2);
		text_sell2 = (TextView) findViewById(R.id.text_sell2);
		textview11 = (TextView) findViewById(R.id.textview11);
		textview8 = (TextView) findViewById(R.id.textview8);
		imageview2 = (ImageView) findViewById(R.id.imageview2);
		imageview3 = (ImageView) findViewById(R.id.imageview3);
		imageview4 = (ImageView) findViewById(R.id.imageview4);
		imageview5 = (ImageView) findViewById(R.id.imageview5);
		imageview12 = (ImageView) findViewById(R.id.imageview12);
		imageview6 = (ImageView) findViewById(R.id.imageview6);
		imageview7 = (ImageView) findViewById(R.id.imageview7);
		imageview9 = (ImageView) findViewById(R.id.imageview9);
		imageview8 = (ImageView) findViewById(R.id.imageview8);
		imageview11 = (ImageView) findViewById(R.id.imageview11);
		linear35 = (LinearLayout) findViewById(R.id.linear35);
		linear42 = (LinearLayout) findViewById(R.id.linear42);
		imageview10 = (ImageView) findViewById(R.id.imageview10);
		req_buysell = new RequestNetwork(this);
		
		// Buy and sell do the same thing: open KslActivity and finish this screen, so back from
		// there does not return here.
		linear_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				inte.setClass(getApplicationContext(), KslActivity.class);
				startActivity(inte);
				finish();
			}
		});
		
		linear_sell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				inte.setClass(getApplicationContext(), KslActivity.class);
				startActivity(inte);
				finish();
			}
		});
		
		// Opens the "group" value as a URI with ACTION_VIEW. The button only becomes visible after
		// onResponse has set group.
		imageview10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				inte.setAction(Intent.ACTION_VIEW);
				inte.setData(Uri.parse(group));
				startActivity(inte);
			}
		});
		
		_req_buysell_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response) {
				// The old list is cleared and then replaced by the freshly parsed one, so no
				// earlier rows are kept.
				buysell.clear();
				// Gson reads a JSON array of objects into this list. Values typed as Object follow
				// Gson's default mapping, so a JSON number becomes a Double and toString would
				// render 1500 as "1500.0".
				buysell = new Gson().fromJson(_response, new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
				// The reply must contain at least seven rows (indices 0 to 6), and each key read
				// must be present. A shorter list throws IndexOutOfBoundsException, and a missing
				// key gives null, which throws on toString.
				group = buysell.get(0).get("group").toString();
				// Row 6 is not a coin row. Its coin, buy and sell values become the column
				// headings above the six rows.
				text_coin.setText(buysell.get(6).get("coin").toString());
				text_buy1.setText(buysell.get(6).get("buy").toString());
				text_sell1.setText(buysell.get(6).get("sell").toString());
				imageview10.setVisibility(View.VISIBLE);
				// The hidden sections are shown only when the first row's "save" flag is "false"
				if (buysell.get(0).get("save").toString().equals("true")) {
					
				}
				else {
					// A "save" value other than "true" or "false" leaves the sections hidden, just
					// as "true" does.
					if (buysell.get(0).get("save").toString().equals("false")) {
						imageview1.setVisibility(View.VISIBLE);
						linear1.setVisibility(View.VISIBLE);
						linear7.setVisibility(View.VISIBLE);
						linear31.setVisibility(View.VISIBLE);
						linear32.setVisibility(View.VISIBLE);
						linear33.setVisibility(View.VISIBLE);
						linear35.setVisibility(View.VISIBLE);
						linear43.setVisibility(View.VISIBLE);
					}
				}
				// Each of rows 0 to 5 owns three cells, one in each of the coin, buy and sell
				// columns. An empty "coin" hides all three so the columns stay aligned. For row 0
				// these are linear9, linear14 and linear19.
				if (buysell.get(0).get("coin").toString().equals("")) {
					linear9.setVisibility(View.GONE);
					linear14.setVisibility(View.GONE);
					linear19.setVisibility(View.GONE);
				}
				else {
					coin1.setText(buysell.get(0).get("coin").toString());
					buy1.setText(buysell.get(0).get("buy").toString());
					sell1.setText(buysell.get(0).get("sell").toString());
				}
				// Row 1 maps to linear10, linear15 and linear20, and to coin2, buy2 and sell2.
				if (buysell.get(1).get("coin").toString().equals("")) {
					linear10.setVisibility(View.GONE);
					linear15.setVisibility(View.GONE);
					linear20.setVisibility(View.GONE);
				}
				else {
					coin2.setText(buysell.get(1).get("coin").toString());
					buy2.setText(buysell.get(1).get("buy").toString());
					sell2.setText(buysell.get(1).get("sell").toString());
				}
				if (buysell.get(2).get("coin").toString().equals("")) {
					linear11.setVisibility(View.GONE);
					linear16.setVisibility(View.GONE);
					linear21.setVisibility(View.GONE);
				}
				else {
					coin3.setText(buysell.get(2).get("coin").toString());
					buy3.setText(buysell.get(2).get("buy").toString());
					sell3.setText(buysell.get(2).get("sell").toString());
				}
				if (buysell.get(3).get("coin").toString().equals("")) {
					linear12.setVisibility(View.GONE);
					linear17.setVisibility(View.GONE);
					linear22.setVisibility(View.GONE);
				}
				else {
					coin4.setText(buysell.get(3).get("coin").toString());
					buy4.setText(buysell.get(3).get("buy").toString());
					sell4.setText(buysell.get(3).get("sell").toString());
				}
				// From row 4 on, the cells switch to linear24, linear26 and linear28. Row 5 uses
				// linear25, linear27 and linear29.
				if (buysell.get(4).get("coin").toString().equals("")) {
					linear24.setVisibility(View.GONE);
					linear26.setVisibility(View.GONE);
					linear28.setVisibility(View.GONE);
				}
				else {
					coin5.setText(buysell.get(4).get("coin").toString());
					buy5.setText(buysell.get(4).get("buy").toString());
					sell5.setText(buysell.get(4).get("sell").toString());
				}
				if (buysell.get(5).get("coin").toString().equals("")) {
					linear25.setVisibility(View.GONE);
					linear27.setVisibility(View.GONE);
					linear29.setVisibility(View.GONE);
				}
				else {
					coin6.setText(buysell.get(5).get("coin").toString());
					buy6.setText(buysell.get(5).get("buy").toString());
					sell6.setText(buysell.get(5).get("sell").toString());
				}
			}
			
			// Any request failure leaves this screen for NoconnectActivity and finishes it, so the
			// table is never shown half-filled.
			@Override
			public void onErrorResponse(String _tag, String _message) {
				inte.setClass(getApplicationContext(), NoconnectActivity.class);
				startActivity(inte);
				finish();
			}
		};
	}
	
	/**
	 * Sets fonts, the date label, the request, the initial visibility and the backgrounds.
	 */
	private void initializeLogic() {
		// Both labels load the same asset font.
		textview2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/zawgyi_uni.ttf"), Typeface.NORMAL);
		textview11.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/zawgyi_uni.ttf"), Typeface.NORMAL);
		cal = Calendar.getInstance();
		// The "dd-MM-yyyy" pattern pads day and month to two digits. Day 5 of month 3 prints as
		// "05-03-" followed by the four-digit year.
		textview_date.setText(new SimpleDateFormat("dd-MM-yyyy").format(cal.getTime()));
		// Results arrive through _req_buysell_request_listener, which fills the views and may make
		// the sections below visible again.
		req_buysell.startRequestNetwork("GET", getString(R.string.script_url), "", _req_buysell_request_listener);
		// This is the hidden starting state. onResponse reveals these eight views only when row
		// 0's "save" is "false", and it reveals imageview10 on every successful reply.
		imageview1.setVisibility(View.GONE);
		linear1.setVisibility(View.GONE);
		linear7.setVisibility(View.GONE);
		linear31.setVisibility(View.GONE);
		linear32.setVisibility(View.GONE);
		linear33.setVisibility(View.GONE);
		linear35.setVisibility(View.GONE);
		linear43.setVisibility(View.GONE);
		imageview10.setVisibility(View.GONE);
		// Every table cell gets a black background with a 10-pixel radius on all four corners. Buy
		// and sell are set apart with green and red.
		_roundcorner(10, 10, 10, 10, "#000000", linear8);
		_roundcorner(10, 10, 10, 10, "#000000", linear9);
		_roundcorner(10, 10, 10, 10, "#000000", linear10);
		_roundcorner(10, 10, 10, 10, "#000000", linear11);
		_roundcorner(10, 10, 10, 10, "#000000", linear12);
		_roundcorner(10, 10, 10, 10, "#000000", linear13);
		_roundcorner(10, 10, 10, 10, "#000000", linear14);
		_roundcorner(10, 10, 10, 10, "#000000", linear15);
		_roundcorner(10, 10, 10, 10, "#000000", linear16);
		_roundcorner(10, 10, 10, 10, "#000000", linear18);
		_roundcorner(10, 10, 10, 10, "#000000", linear19);
		_roundcorner(10, 10, 10, 10, "#000000", linear20);
		_roundcorner(10, 10, 10, 10, "#000000", linear21);
		_roundcorner(10, 10, 10, 10, "#000000", linear22);
		_roundcorner(10, 10, 10, 10, "#000000", linear17);
		_roundcorner(10, 10, 10, 10, "#000000", linear24);
		_roundcorner(10, 10, 10, 10, "#000000", linear25);
		_roundcorner(10, 10, 10, 10, "#000000", linear26);
		_roundcorner(10, 10, 10, 10, "#000000", linear27);
		_roundcorner(10, 10, 10, 10, "#000000", linear28);
		_roundcorner(10, 10, 10, 10, "#000000", linear29);
		_roundcorner(10, 10, 10, 10, "#2E7D32", linear_buy);
		_roundcorner(10, 10, 10, 10, "#F44336", linear_sell);
	}
	
	/**
	 * Only forwards to the superclass, since this screen starts nothing for a result.
	 */
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
	}
	
	/**
	 * Back goes to HomeActivity and finishes this screen, instead of returning to whatever screen
	 * opened it.
	 */
	@Override
	public void onBackPressed() {
		inte.setClass(getApplicationContext(), HomeActivity.class);
		startActivity(inte);
		finish();
	}
	/**
	 * setCornerRadii takes an x and a y radius per corner, in the order top-left, top-right,
	 * bottom-right, bottom-left, so each argument appears twice in the eight-value array. Radii
	 * are in pixels. Color.parseColor throws IllegalArgumentException on a string it cannot parse,
	 * such as one without "#".
	 */
	@SuppressWarnings("deprecation")
	private void _roundcorner (final double _lefttop, final double _righttop, final double _rightbottom, final double _leftbottom, final String _color, final View _view) {
		GradientDrawable RC = new GradientDrawable();
		RC.setShape(GradientDrawable.RECTANGLE);
		RC.setCornerRadii(new float[] {
			(float) _lefttop, (float) _lefttop,
			(float) _righttop, (float) _righttop,
			(float) _rightbottom, (float) _rightbottom,
			(float) _leftbottom, (float) _leftbottom
		});
		RC.setColor(Color.parseColor(_color));
		_view.setBackground(RC);
	}
	
	
	/**
	 * Same rounded rectangle as _roundcorner, plus a border of _stroke_size pixels, truncated to
	 * int, in _stroke_color. The stroke is set after setBackground on the same drawable object
	 * that the view now holds.
	 */
	@SuppressWarnings("deprecation")
	private void _round_stroke (final double _lefttop, final double _righttop, final double _rightbottom, final double _leftbottom, final String _color, final View _view, final double _stroke_size, final String _stroke_color) {
		GradientDrawable RS = new GradientDrawable();
		RS.setShape(GradientDrawable.RECTANGLE);
		RS.setCornerRadii(new float[] {
			(float) _lefttop, (float) _lefttop,
			(float) _righttop, (float) _righttop,
			(float) _rightbottom, (float) _rightbottom,
			(float) _leftbottom, (float) _leftbottom
		});
		RS.setColor(Color.parseColor(_color));
		_view.setBackground(RS);
		RS.setStroke((int)_stroke_size, Color.parseColor(_stroke_color));
	}
	
	
	/**
	 * Shows _s in a short toast tied to the application context.
	 */
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Returns the view's left edge in window coordinates, which is element 0 of
	 * getLocationInWindow's array.
	 */
	@Deprecated
	public int getLocationX(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	/**
	 * Same lookup as getLocationX, but returns element 1, the top edge.
	 */
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	/**
	 * Returns a value in the inclusive range from _min to _max. With _min 3 and _max 5, nextInt(3)
	 * yields 0 to 2, giving 3 to 5. If _max is below _min, the bound is not positive and nextInt
	 * throws IllegalArgumentException.
	 */
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	/**
	 * Returns the positions whose checked state is true, as doubles. Positions recorded in the
	 * sparse array as unchecked are skipped.
	 */
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	/**
	 * Converts dp to pixels using the screen density. For example, 16 dp on a density of 2.0 gives
	 * 32.0.
	 */
	@Deprecated
	public float getDip(int _input){
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	/**
	 * Returns the current display width in pixels, from the resources' display metrics.
	 */
	@Deprecated
	public int getDisplayWidthPixels(){
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	/**
	 * Returns the current display height in pixels, from the same metrics as
	 * getDisplayWidthPixels.
	 */
	@Deprecated
	public int getDisplayHeightPixels(){
		return getResources().getDisplayMetrics().heightPixels;
	}
	
}

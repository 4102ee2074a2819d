/*
 * Displays a book of bundled page images in a page-curl view, with buttons to step pages, jump to
 * a typed page number and save a named bookmark into a favorites database. onCreate works out the
 * starting index from the launching intent's extras, or from the index kept across a configuration
 * change, then hands the view an inner image provider and a size observer that switch between one
 * page in portrait and two in landscape. When resources switch ads on, an interstitial is loaded
 * up front and reloaded after it closes, and any button click may show it once enough minutes have
 * passed since a time stored on the application object. On back, the current index is written to
 * shared preferences.
 */
package com.talderel.curl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.gulzartech.namazfull.R;

public class CurlActivity extends Activity {
	private InterstitialAd interstitial;
	private CurlView curlView;
	/**
	 * Replaced in onCreate from a resource. Decides how 1-based page numbers map to view indices,
	 * and which side of a portrait page is tinted.
	 */
	private boolean rightToLeft = true;
	/**
	 * When set, createPageBitmap stretches each image over the whole area inside the margins
	 * instead of keeping its aspect ratio.
	 */
	private boolean fullScreen = false;
	/**
	 * The interstitial is created only when this is set and interstitialTime is non-zero; every
	 * click handler checks both before touching it.
	 */
	private boolean adsEnabled = false;
	/**
	 * Minimum number of minutes between two interstitial shows.
	 */
	int interstitialTime = 0;
	/**
	 * Static, but replaced with a new database on every onCreate.
	 */
	private static FavoritesDatabase favorites;
	RelativeLayout pageControls;
	
	/**
	 * Application object that holds the last ad-show time, the last-sync time and the analytics
	 * tracker, so they outlive this activity.
	 */
	GlobalActivity app;

	
	@Override
	public void onBackPressed() {
		// The page is saved after the superclass call, under the key "resume_page" in the private
		// "CurlPref" file; commit writes synchronously before returning.
		super.onBackPressed();
		// Save the current page so it can be resumed
		SharedPreferences settings = getSharedPreferences("CurlPref", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("resume_page", curlView.getCurrentIndex());
		// Commit the edits!
		editor.commit();					
		Log.i("Resume Page","===> "+curlView.getCurrentIndex());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.main);		

		// Both flags come from resources, so the reading direction and stretching are fixed per
		// build or configuration.
		rightToLeft = getResources().getBoolean(R.bool.curl_rtl);
		fullScreen = getResources().getBoolean(R.bool.curl_fullscreen);
		favorites = new FavoritesDatabase(this);

		int index = 0;
		// This provider is only used to count images. The view gets its own instance further down,
		// built from the same image list. The count is the image count even in landscape, where
		// the view shows fewer pages.
		PageProvider pp = new PageProvider();
		final int pageCount = pp.pageImages.length;
		
		Bundle intentExtras=getIntent().getExtras();
		// The launching intent must carry extras; RESUME_PAGE reads as 0 when the key is absent.
		int intentValue=intentExtras.getInt("RESUME_PAGE");

		// A "number" extra wins over RESUME_PAGE and is a 1-based page number. With 10 images,
		// page 3 becomes index 10 - 2 = 8 when right to left, and index 2 otherwise.
		if((intentExtras.getString("number")!=null))
		{
			// A number too long for an int is taken as the largest int, which the view clamps
			// like any page past the end of the book.
			try {
				intentValue = Integer.parseInt(intentExtras.getString("number"));
			} catch (NumberFormatException e) {
				intentValue = Integer.MAX_VALUE;
			}
			if(rightToLeft) {
				intentValue = pageCount - (intentValue - 1);
			} else {
				intentValue = intentValue - 1;
			}
		}
		else if (intentValue <= 0) {
			if(rightToLeft) {
				intentValue = pageCount;
			} else {
				intentValue = 0;
			}
		}

		// The index kept by onRetainNonConfigurationInstance takes priority, so a rotation keeps
		// the current page instead of reapplying the intent's start page.
		if (getLastNonConfigurationInstance() != null) {
			index = (Integer) getLastNonConfigurationInstance();
		} else {
			index = intentValue;
		}
		// The cast needs the manifest to name GlobalActivity as the application class.
		app = (GlobalActivity) getApplicationContext();
		// access app level variables
		
		if (!"0".equals(getString(R.string.admob_visibility))) { adsEnabled = true; }
	    interstitialTime = getResources().getInteger(R.integer.admob_interstitial_time);
	    // An empty test device id means no test devices are added to any request.
	    final String testDeviceId = getString(R.string.test_device_id);
		if (adsEnabled && interstitialTime != 0) {
			// Create the interstitial.
		    interstitial = new InterstitialAd(this);
		    interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
		    
	 
		    // Create ad request.
		    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		 
		    // Reload the interstitial after a failure or once it is done.
		    interstitial.setAdListener(new AdListener() {
		        @Override
		        public void onAdLoaded() {
		        }
		    
		        @Override
		        public void onAdFailedToLoad(int errorCode) {
		            // Load the next interstitial.
		        	if (System.currentTimeMillis() > app.getLastSync() + (2 * 60000)) {
		          	  AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		          	  if(testDeviceId.length() != 0){
		          		adRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice(testDeviceId);
		          	  }	  
		          	  interstitial.loadAd(adRequestBuilder.build());
		          	}
		        }
		    
		        // Reloading straight after a close means a fresh ad is usually ready by the time
		        // the next show is due.
		        @Override
		        public void onAdClosed() {
		            // Load the next interstitial.
		          AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
	        	  if(testDeviceId.length() != 0){
	        		adRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice(testDeviceId);
	        	  }	  
	        	  interstitial.loadAd(adRequestBuilder.build());
		        }	
				});

		    // The first request is sent at once, so the ad may already be loaded by the first
		    // click.
		    if(testDeviceId.length() != 0){
		    	adRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice(testDeviceId);
		    }	  
		    interstitial.loadAd(adRequestBuilder.build());

		}
		
		final String trackerId = getString(R.string.tracker_id);
		// An empty tracker id turns off all analytics in this activity, including the click events
		// below.
		if (trackerId.length() != 0){
			Tracker tracker = app.getTracker();			
			tracker.setScreenName("Start eBook");
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}

		final Button nextButton = (Button) findViewById(R.id.nextButton);		
		final Button previousButton = (Button) findViewById(R.id.previousButton);
		final Button gotoButton = (Button) findViewById(R.id.gotoButton);
		final Button bookmarkButton = (Button) findViewById(R.id.bookmarkButton);
		
		pageControls = (RelativeLayout) findViewById(R.id.curlPageControls);
		curlView = (CurlView) findViewById(R.id.curl);		
		curlView.setPageProvider(new PageProvider());
		curlView.setSizeChangedObserver(new SizeChangeHandler());
		curlView.setCurrentIndex(index);
		curlView.setBackgroundColor(getResources().getInteger(R.integer.curl_view_bg));		
		
		// The ad shows only if loaded and the time since the stored show time exceeds
		// interstitialTime minutes. With 3, that is 180000 ms. Because the time is kept on the
		// application object, the interval is shared beyond this activity.
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adsEnabled && interstitialTime != 0) {
					 if (interstitial.isLoaded()) {
					        long currentTime = System.currentTimeMillis();
					        
					            if (currentTime > app.getLastTime() + (interstitialTime*60*1000)) {
					                 // Show the ad if it's ready and enough time has passed.
					                interstitial.show();					 
			                        app.setLastTime(currentTime);
					            }
					    } 
				}
				if(trackerId.length() != 0){
					Tracker tracker=app.getTracker();
					tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Next").build());
				}
				// Raising the index turns the view forward; in right-to-left mode that lowers the
				// displayed page number.
				curlView.setCurrentIndex(curlView.getCurrentIndex() + 1);
			}
		});
		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adsEnabled && interstitialTime != 0) {
					 if (interstitial.isLoaded()) {
					        long currentTime = System.currentTimeMillis();
					        
					            if (currentTime > app.getLastTime() + (interstitialTime*60*1000)) {
					                 // Show the ad if it's ready and enough time has passed.
					                interstitial.show();					 
			                        app.setLastTime(currentTime);
					            }
					    } 
				}
				if(trackerId.length() != 0){
					Tracker tracker=app.getTracker();
					tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Previous").build());
				}
				curlView.setCurrentIndex(curlView.getCurrentIndex() - 1);
			}
		});

		final EditText pageInput = new EditText(this);
		pageInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		pageInput.setRawInputType(Configuration.KEYBOARD_12KEY);

		// The positive button gets a null listener here and its own click listener in onShow, so a
		// press with empty input leaves the dialog open instead of auto-dismissing it.
		final AlertDialog gotoDialog = new AlertDialog.Builder(new ContextThemeWrapper(
				this, R.style.myDialog))
				.setTitle("Goto Page #")
				.setNegativeButton("Cancel", null)
				.setPositiveButton("Go", null)
				.setView(pageInput).create();
	    gotoDialog.setOnShowListener(new DialogInterface.OnShowListener() {

	        @Override
	        public void onShow(DialogInterface dialog) {
	            // The dialog's buttons exist only once it is shown, which is why the listener is
	            // attached in onShow.
	            Button b = gotoDialog.getButton(AlertDialog.BUTTON_POSITIVE);
	            b.setOnClickListener(new View.OnClickListener() {

	                @Override
	                public void onClick(View view) {
	                    if (pageInput.getText().length() > 0) {
	        				// The number keypad keeps the input numeric. A number too large for an
	        				// int is taken as the largest int, which the view clamps to the book's end.
	        				int index;
	        				try {
	        					index = Integer.parseInt(pageInput.getText().toString());
	        				} catch (NumberFormatException e) {
	        					index = Integer.MAX_VALUE;
	        				}
	        				// Uses the same mapping as the intent's "number" extra: with 10
	        				// images, page 1 maps to index 10 right to left and to 0 otherwise.
	        				if(rightToLeft) {
	        					curlView.setCurrentIndex(pageCount-(index - 1));
	        				} else {
	        					curlView.setCurrentIndex(index - 1);
	        				}
	        				// The dialog closes only after a non-empty entry; the text is kept for
	        				// the next time it opens.
	        				gotoDialog.dismiss();

	                    } else { Toast.makeText(getApplicationContext(), "Enter Page Number", Toast.LENGTH_LONG).show(); }
	                }
	            });
	        }
	    });

		gotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adsEnabled && interstitialTime != 0) {
					 if (interstitial.isLoaded()) {
					        long currentTime = System.currentTimeMillis();
					        
					            if (currentTime > app.getLastTime() + (interstitialTime*60*1000)) {
					                 // Show the ad if it's ready and enough time has passed.
					                interstitial.show();					 
			                        app.setLastTime(currentTime);
					            }
					    } 
				}
				if(trackerId.length() != 0){
					Tracker tracker=app.getTracker();
					tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Goto Page").build());
				}
				// The same ad check and tracking as the page buttons run before the dialog opens.
				gotoDialog.show();
			}
		});

		final EditText bookmarkInput = new EditText(this);
		bookmarkInput.setSingleLine(true);

		final AlertDialog bookmarkDialog = new AlertDialog.Builder(new ContextThemeWrapper(
				this, R.style.myDialog))
				.setTitle("Bookmark Page")
				.setNegativeButton("Cancel", null)
				.setPositiveButton("Bookmark", null)
				.setView(bookmarkInput).create();
	    bookmarkDialog.setOnShowListener(new DialogInterface.OnShowListener() {
	        @Override
	        public void onShow(DialogInterface dialog) {
	        	
	            Button b = bookmarkDialog.getButton(AlertDialog.BUTTON_POSITIVE);
	            b.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View view) {
	                    // An empty name shows a toast and leaves the dialog open.
	                    if (bookmarkInput.getText().length() > 0) {
	                        try {
	                	    	int index = curlView.getCurrentIndex();
				            	if(rightToLeft) {
				            		// Reverses the mapping at the goto dialog: with 10 images,
				            		// index 8 right to left becomes page 10 - 8 + 1 = 3. The
				            		// assignment just above is always overwritten.
				            		index = pageCount-curlView.getCurrentIndex()+1;
				            	} else {
				            		index = curlView.getCurrentIndex()+1;
				            	}				    	    
	                	    	Favorite favorite = new Favorite(bookmarkInput.getText().toString(), index);	
	                	    	// A failed insert is only logged; the dialog is still dismissed
	                	    	// below.
	                	    	favorites.addFavorite(favorite);
	                    	}catch(Exception e) {
	                    		  Log.e("Add to Favorite", "(FAVORITES) Failed to insert: "+e.getMessage());
	                    	}
	                      bookmarkDialog.dismiss();
	                    } else { Toast.makeText(getApplicationContext(), "Enter Page Name", Toast.LENGTH_LONG).show(); }

	                }
	            });
	        }
	    });
	    
		bookmarkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    int pageNumber = 0;				
				if(rightToLeft) {
					pageNumber = pageCount-curlView.getCurrentIndex()+1;
				} else {
					pageNumber = curlView.getCurrentIndex()+1;
				}
				Log.e("Bookmark", "Clicked");
				// Prefills the name with the current page number, worked out as in the bookmark
				// dialog, so a plain press of Bookmark saves a usable name.
				bookmarkInput.setText("Page " + pageNumber);
				if (adsEnabled && interstitialTime != 0) {
					 if (interstitial.isLoaded()) {
					        long currentTime = System.currentTimeMillis();
					        
					            if (currentTime > app.getLastTime() + (interstitialTime*60*1000)) {
					                 // Show the ad if it's ready and enough time has passed.
					                interstitial.show();					 
			                        app.setLastTime(currentTime);
					            }
					    } 
				}
				if(trackerId.length() != 0){
					Tracker tracker=app.getTracker();
					tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Bookmark Page").build());
				}
				bookmarkDialog.show();					
			}
		});
	}	

	@Override
	public void onPause() {
		super.onPause();
		// Lifecycle calls are passed on so the view can pause and resume its rendering with the
		// activity.
		curlView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		curlView.onResume();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The value returned here is read back in onCreate through
		// getLastNonConfigurationInstance.
		return curlView.getCurrentIndex();
	}

	/**
	 * Bitmap provider.
	 */
	private class PageProvider implements CurlView.PageSource {

		// Bitmap resources.
		private int[] pageImages = { 
										R.drawable.photo_9276,
										R.drawable.photo_6429,
										R.drawable.photo_3211,
										R.drawable.photo_1914,
										R.drawable.photo_3563,
										R.drawable.photo_3793,
										R.drawable.photo_2165,
										R.drawable.photo_4854,
										R.drawable.photo_4828,
										R.drawable.photo_3274,
										R.drawable.photo_5678,
										R.drawable.photo_5546,
										R.drawable.photo_4087,
										R.drawable.photo_9615,
										R.drawable.photo_9650,
										R.drawable.photo_9662,
										R.drawable.photo_3953,
										R.drawable.photo_1198,
										R.drawable.photo_1982,
										R.drawable.photo_5557,
										R.drawable.photo_9787,
										R.drawable.photo_6228,
										R.drawable.photo_8374,
										R.drawable.photo_8289,
										R.drawable.photo_3729,
										R.drawable.photo_2659,
										R.drawable.photo_2774,
										R.drawable.photo_2667,
										R.drawable.photo_8499,
										R.drawable.photo_7577,
										R.drawable.photo_2995,
										R.drawable.photo_3418,
										R.drawable.photo_7469,
										R.drawable.photo_7044,
										R.drawable.photo_4159,
										R.drawable.photo_4382,
										R.drawable.photo_7124,
										R.drawable.photo_6255,
										R.drawable.photo_7141,
										R.drawable.photo_4345,
										R.drawable.photo_7034,
										R.drawable.photo_6768,
										R.drawable.photo_3794,
										R.drawable.photo_6057,
										R.drawable.photo_8928,
										R.drawable.photo_4151,
										R.drawable.photo_4757,
										R.drawable.photo_1298,
										R.drawable.photo_2698,
										R.drawable.photo_2181,
										R.drawable.photo_4119,
										R.drawable.photo_8569,
										R.drawable.photo_5139,
										R.drawable.photo_5636,
										R.drawable.photo_9514,
										R.drawable.photo_65100,
										R.drawable.photo_3263,
										R.drawable.photo_3746,
										R.drawable.photo_5482,
										R.drawable.photo_6798,
										R.drawable.photo_7025,
										R.drawable.photo_2359,
										R.drawable.photo_3728
										
									};

		/**
		 * Portrait gives one page per image. Landscape pairs images and rounds up, so 7 images
		 * give 7/2 + 1 = 4 pages.
		 */
		@Override
		public int getPageCount() {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// In landscape two images share one page
			if(metrics.widthPixels > metrics.heightPixels){
			    if (pageImages.length%2 > 0 ) {
			        return pageImages.length/2 +1;
			    } else {
			        return pageImages.length/2;
			    }
			}
			else 
				return pageImages.length;
		}

		/**
		 * Orientation is read from the display, not from the width and height passed in.
		 */
		@Override
		public void updatePage(CurlPage page, int width, int height, int index) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			// Landscape example: page index 3 takes image 6 on the front and image 7 on the back.
			if(metrics.widthPixels > metrics.heightPixels){
				System.out.println("case landscape orientation...");
				// In landscape, page index n shows images 2n and 2n+1. With an odd image count the
				// last page has no image 2n+1, so its back is left blank.
				Bitmap front = createPageBitmap(width, height, index*2);
				Bitmap back = createPageBitmap(width, height, index*2+1);
				// The curl view shows a turned page's back readable, so the back image goes on as it is.
				page.setTexture(front, 1);
				page.setTexture(back, 2);
			} else {
				System.out.println("case portrait orientation...");
				Bitmap front = createPageBitmap(width, height, index);
				// In portrait both sides use the same image, and a white tint at alpha 127 goes on
				// side 1 when reading right to left and on side 2 otherwise.
				Bitmap back = createPageBitmap(width, height, index);
				page.setTexture(front, 1);
				page.setTexture(back, 2);
				if(rightToLeft) {
					page.setColor(Color.argb(127, 255, 255, 255), 1);
				} else {
					page.setColor(Color.argb(127, 255, 255, 255), 2);
				}
			}
		}
		
		/**
		 * Builds a w by h bitmap of the background color with the image centered inside margin and
		 * border. A pageNum past the image list yields just the background, which is how the blank
		 * back of an odd last landscape page is made.
		 */
		private Bitmap createPageBitmap(int w, int h, int pageNum) {
			// Start with an empty bitmap.
			Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			b.eraseColor(getResources().getInteger(R.integer.curl_page_image_bg));
			if (pageNum >= pageImages.length) { return b; }

			// Create a canvas to draw into the bitmap.
			Canvas c = new Canvas(b);

			// Get the drawable resource for the page image.
			Drawable d = getResources().getDrawable(pageImages[pageNum]);

			// Margin around the image area.
			int margin = getResources().getInteger(R.integer.curl_page_image_margin);

			// Border size drawn around the image.
			int border = getResources().getInteger(R.integer.curl_page_image_border);

			// The drawing area is the bitmap less the margin on each side; the border is drawn
			// inside it.
			Rect bounds = new Rect(margin, margin, w - margin, h - margin);

			// Fit the image into the bounds keeping its aspect ratio.
			int imageWidth = bounds.width() - border * 2;
			// Scales height to match the fitted width; integer division truncates. Example: area
			// 400 by 300, border 10, image 800 by 600 gives width 380, height 285; 285 exceeds
			// 280, so height becomes 280 and width 800 * 280 / 600 = 373.
			int imageHeight = d.getIntrinsicHeight() * imageWidth / d.getIntrinsicWidth();
			if (imageHeight > bounds.height() - border * 2) {
				imageHeight = bounds.height() - border * 2;
				imageWidth = d.getIntrinsicWidth() * imageHeight / d.getIntrinsicHeight();
			}
			// Fullscreen mode stretches the image over the whole area.
			if(fullScreen) {
				imageWidth = bounds.width() - border * 2;
				imageHeight = bounds.height() - border * 2;
			}

			// Center the image together with its border.
			bounds.left += (bounds.width() - imageWidth) / 2 - border;
			bounds.right = imageWidth + bounds.left + border + border;
			bounds.top += (bounds.height() - imageHeight) / 2 - border;
			bounds.bottom = imageHeight + bounds.top + border + border;

			// Draw the border.
           Paint p = new Paint();
           // The whole border rectangle is filled with the border color; the image drawn next
           // covers all but the border strip.
           p.setColor(getResources().getInteger(R.integer.curl_page_image_border_color));
           c.drawRect(bounds, p);

			// Draw the photo inside the border.
			bounds.left += border;
			bounds.right -= border;
			bounds.top += border;
			bounds.bottom -= border;
			d.setBounds(bounds);
			d.draw(c);
			
			return b;
		}
		
	}
	
	/**
	 * CurlView size changed observer.
	 */
	private class SizeChangeHandler implements CurlView.SizeChangedObserver
	{
		/**
		 * In landscape the view also gets non-zero margins; in portrait they are reset to zero, so
		 * rotating back removes them.
		 */
		@Override
		public void onSizeChanged(int width, int height) {
			// Two pages side by side in landscape, a single page in portrait.
			if(width > height) {
				curlView.setViewMode(2);
				curlView.setMargins(0.1f, 0.05f, 0.1f, 0.05f);
			} else {
				curlView.setViewMode(1);
				curlView.setMargins(0, 0, 0, 0);
			}
		}
	}
}

/*
 * Hosts a banner or interstitial ad from a pluggable AdProvider inside a LinearLayout and decides,
 * on each page flip, whether that ad is hidden, reloaded or shown. After the view is attached and
 * a delay passes, init reads tuning values from AppSettings, resets daily counters, picks an ad
 * unit pack and a provider, and loads the first ad. The static flipAd applies the per-flip rules
 * to the static instance, then hands off to runBannerFlip or runInterstitialFlip. Provider
 * callbacks and touch or window-visibility events feed a click state machine; once a click
 * completes, it hides the ad, records the unit as clicked and saves the daily counts. Context,
 * flags and the click and tap states are static, so the static entry points only drive the most
 * recently initialised view.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

/**
 * Most counters are per view, but mContext, adFlags, viewFlags, clickState and tapState are static
 * and shared by every instance.
 */
public class FlipAdView extends LinearLayout {
	/**
	 * When true, debugLog prints to stdout, config reads and writes are traced, the touch layer is
	 * painted red, and init lowers both show thresholds to 10 and lets a "showad" attribute force
	 * the ad visible.
	 */
	public static boolean DEBUG = false;//debug        
	/** static states **/
	public static FlipAdView instance = null;
	/**
	 * Cleared by destroy; logEvent, reloadBanner and showInterstitialAd skip their work while it
	 * is null.
	 */
	protected static  Context mContext = null;
	
	/**
	 * Bit 1 is set while the ad is shown; bit 2 is set once the daily click limit is reached or a
	 * click is counted.
	 */
	public static int adFlags = 0;
	/**
	 * Bit 4 mirrors whether the ad is shown; flipAd and applyAdVisibility test it together with
	 * remAdStatus and statusAfter.
	 */
	protected static int viewFlags = 0;
	/**
	 * markAdClicked sets 2 and finishClick ORs in 4, so a full click reaches 6; completeClick acts
	 * only once the value is at least hideLevel, then resets it to 0.
	 */
	protected static int clickState = 0;
	/**
	 * Bit 1 means the touch layer was touched, bit 2 that the window went hidden, bit 4 that it
	 * came back; a value of 3 marks a click and 7 finishes it.
	 */
	protected static int tapState = 0;
	protected static long lastCheckTime = 0;
	/**
	 * Each %s in these format strings is replaced with one fixed word in showToast; callers pick
	 * index 0, index 1 or a random one.
	 */
	protected static String[] tipMessages = new String[]{"\u63d0\u793a:\u9ede\u958b%s\uff0c\u5728\u65b0\u7a97\u4e2d\u505c\u75593\u79d2\uff0c%s\u4e0d\u6703\u518d\u986f\u793a",
		"\u5982\u5e0c\u671b%s\u4e0d\u518d\u51fa\u73fe\uff0c\u8acb\u9ede\u958b\u540e\u5728%s\u756b\u9762\u505c\u75592\u79d2",
		"%s\u6bcf\u5929\u53ea\u986f\u793a\u4e00\u6b21\uff0c\u9ede\u6389\u540e\u4e0d\u6703\u518d\u986f\u793a",
		"\u5e6b\u5fd9\u9ede\u4e0b%s\u5427!",
		"\u70ba\u4e86\u6211\u5011\u7684\u751f\u5b58\uff0c\u5e6b\u5fd9\u9ede\u4e0b%s\u5427!",
		"%s\u662f\u6211\u5011\u6e1b\u8f15\u7db2\u8def\u548c\u4f3a\u670d\u5668\u8cbb\u7528\u8ca0\u64d4\u7684\u4e3b\u8981\u624b\u6bb5\uff0c\u5e6b\u500b\u5fd9\u5427~~~\u3002",
		"\u6211\u7d66\u4f60\u8dea\u4e86~~~",
		"\u5ba2\u5b98\uff0c\u8cde\u500b\u9322\u5504~~~",
		"\u771f\u5c0d\u4e0d\u8d77\u60a8\uff0c\u8b93\u60a8\u5206\u5fc3\u4e86~~~~",
		"\u9ede\u4e0b%s\u5b83\u5c31\u6703\u81ea\u52d5\u6efe\u86cb\u55b2~~",
		"\u597d\u4eba\u6709\u597d\u5831\uff0c\u6709\u52de\u9ede%s\uff01",
		"\u5ba2\u5b98\uff0c\u8cde\u500b\u91d1\u624b\u6307\u5504~~~",
		"%s\u9019\u6771\u897f\uff0c\u6211\u5011\u4e5f\u5f88\u8a0e\u53ad\uff01",
		"\u70ba\u4e86\u6211\u5011\u80fd\u751f\u5b58\u4e0b\u53bb\uff0c\u5e6b\u5e6b\u5fd9\u4e86\u5566~~",
		"\u6709\u4e00\u500b\u80fd\u8b93%s\u6d88\u5931\u7684\u7955\u65b9\uff0c\u4f60\u60f3\u807d\u55ce\uff1f",
		"\u54ce\uff0c\u600e\u9ebc%s\u9084\u5728\u5440~~~~",
		"\u9ede%s\u7684\u90a3\u500b\u624b\uff0c\u4fd7\u7a31\u91d1\u624b\u6307\uff01",
		"%s%s\u6211\u8981\u6d88\u6ec5\u4f60\uff01\uff01\uff01",
		"\u5f9e\u524d,\u6709\u500b\u4eba\u6c92\u6709\u9ede%s,\u5f8c\u4f86....\u4ed6\u88ab\u7169\u6b7b\u4e86~~~~",
		"\u662f\u6642\u5019\u8a72\u51fa\u624b\u4e86\uff01",
		"%s\u9ede\u4e00\u9ede\uff0c\u5feb\u6a02\u591a\u4e00\u9ede\uff01",
		"\u4eba\u64cb\u6bba\u4eba!\u4f5b\u64cb\u6bba\u4f5b!%s.....",
		"\u4f3a\u670d\u5668\u53c8\u6f32\u50f9\u4e86~~~"};

	protected static String[] ratingMessages = new String[]{"\n5\u661f\u597d\u8bc4\u662f\u5c0d\u6211\u5011\u6700\u597d\u7684\u9f13\u52b1\uff0c\u6211\u5011\u4e00\u76f4\u52aa\u529b\u7684\u63a8\u52d5\u529b!","\u7121\u8ad6\u591a\u7d2f,\u6211\u5011\u90fd\u6703\u5805\u6301\u4e0b\u53bb!","\u6709\u4f60\u7684\u652f\u6301,\u6211\u5011\u6703\u505a\u5f97\u66f4\u597d!"};
	
	protected Object hostObject;
	
	private String VERSION = "20180510";
	/** Reserved settings **/
	protected boolean attached = false;
	/**
	 * Holds the view's tag as text; when set, it is appended to every config key so that several
	 * views keep separate settings.
	 */
	protected String tag = null;

	/** Settings **/
	
	protected AdProvider provider = null; //ad provider
 
	/**
	 * Last-resort unit returned by getAid; selectProvider and setAdid can set it.
	 */
	protected String adid = "";
	/**
	 * Preferred unit for getAid, taken from the "chosed" setting in selectProvider.
	 */
	protected String aid = "";
	/**
	 * Base package name used by getPackid before it falls back to the context's package.
	 */
	protected String packId = "";
	/**
	 * Millis at markAdClicked; completeClick uses the elapsed time to tell a short visit from a
	 * counted click, then zeroes it.
	 */
	protected long clickTime = 0;   //last click time
	protected long pendingTime = 0;
	protected int clickCount = 0;
	/**
	 * Flips since this view was initialised, compared with bookShowAdAfter and adInterval.
	 */
	protected int flipCount = 0;
	/**
	 * Starts far below zero so the showAdAfterHide rule in flipAd stays off until a click hides
	 * the ad and sets this to 0.
	 */
	protected int flipsSinceHide = -999;
	
	protected OnPageListener pageListener = null; //event lis
	/**
	 * Clicks counted today, saved as "dailyadshowed" and compared with dailyAdcShow and switchIa.
	 */
	protected int dailyShowCount = 0;
	/**
	 * Counted clicks needed before the ad hides; flipAd does nothing at all while this is above
	 * 10.
	 */
	protected int hideClickCount = 1;
	/**
	 * Flips that must pass after a hide before flipAd allows the ad to show again.
	 */
	protected int showAdAfterHide = 1000;
	protected int maxTipCount = 5;
	
	protected int showNavButton = 0;
	/**
	 * Threshold for the global flipCounter; fewer flips keep the ad hidden.
	 */
	protected int appShowAdAfter = 1000;
	/**
	 * Threshold for the local flipCount; statusAfter can replace it while the ad is shown.
	 */
	protected int bookShowAdAfter = 300;
	
	protected int statusAfter = 0;
	
	/**
	 * Decremented on each banner flip; at 0 it shows tip 0, and below 0 it is re-seeded to 20..49.
	 */
	protected int tipCountdown = 5;
	protected int appRateCount = 10;
	
	/**
	 * Once slideOffset passes this value, forced random tips can appear; 80% of it is the step at
	 * which the ad becomes fully opaque.
	 */
	protected int forceTipsInterval = 40;
	/**
	 * Forced tips appear only when tipCountdown modulo this value equals 1.
	 */
	protected int forceTipsInv = 3;

	/**
	 * Daily limit on counted clicks; reaching it blocks showing on every flip.
	 */
	protected int dailyAdcShow = 1;
	/**
	 * 1 is banner and 2 is interstitial; it may be randomised in loadRemoteConfig and is forced to
	 * 2 once dailyShowCount reaches switchIa.
	 */
	protected int adType = 1;
	/**
	 * Must be non-zero because flipAd takes flipCount modulo this value; a blocked flip on a
	 * multiple becomes an interval reload (flipState 100).
	 */
	protected int adInterval = 15;  //show after x flipCount
	/**
	 * Every chidInterval-th interval round also rotates to the next ad pack.
	 */
	protected int chidInterval = 5;
	/**
	 * When positive and the current unit was already clicked, flips keep the ad hidden.
	 */
	protected int forceOneAdc = 1;
	
	protected int numRate = 600;
	protected int numUpdate = 10000;
	
	/**
	 * Minimum seconds after the last counted click before a flip may show the ad again; the
	 * default is 9 hours.
	 */
	protected int secondsAfterClick = 32400;
	/**
	 * When positive and the ad is already shown, flips keep it shown regardless of the other
	 * rules.
	 */
	protected int remAdStatus = 0;
	protected int autoDec = 0;
	protected int switchIa = 2;
	
	/**
	 * A value of 1 makes loadRemoteConfig pick adType 1 or 2 at random.
	 */
	protected int randomAType = 0;
	/**
	 * Decremented on each counted click; once it is below 1, flipAd releases the provider and
	 * stops.
	 */
	protected int adClickIntent = 100;
	
	/**
	 * Minimum flips between interstitial shows, counted by sinceLastFlip.
	 */
	protected int minXGap = 5;
	/**
	 * Returning from an ad within 200..clickStayTime ms counts as a miss rather than a click.
	 */
	protected int clickStayTime = 1500;
	protected int hideLevel = 3;
	/**
	 * At 1 or more, ensureTouchLayer adds its tap-detecting overlay.
	 */
	protected int redArea = 1;
	/**
	 * Selects the provider (1, 2, 3 or 9, with any other value meaning the default one); the
	 * "chosed" setting overrides it.
	 */
	protected int heroType = 1;
	/**
	 * When flipCounter hits exactly this value, AppSettings is marked ready.
	 */
	protected int ftFlip = 10;
	
	protected String adKind = "";
	/**
	 * Read by the XML constructor before loadRemoteConfig runs, so only this default delays init.
	 */
	protected int adDelay = 5000;
	
	protected int spareCount = 2;
	
	/** Visiable ad meta **/	
	protected int showState = 0;
	/**
	 * 1 means loaded, 0 means failed and -1 means a request is in flight.
	 */
	protected int loadState = 0;
	/**
	 * Last visibility applied to this view itself by updateVisibility, where 1 is visible.
	 */
	protected int visibilityState = 0;	
    /**
     * Flip count across sessions, loaded from "flipc" in init and saved on detach.
     */
    protected int flipCounter = 0; //global flip count
	
	/** Internal usage **/
	protected RelativeLayout adContainer = null;
    /**
     * Banner flips since the ad loaded; it sits at -10000 after a hide, and onAdReceived sets it
     * to 1 so the tip and alpha steps count from the load.
     */
    protected int slideOffset = -10000;
    protected Object interstitialAd = null;
	protected Activity activity = null;
	protected int interstitialType = 0;
	
	
    /**
     * 1 means show, 0 means keep hidden and 100 means an interval reload or request.
     */
    protected int flipState = 0;
    protected int flipRoundCount = 0;
    /**
     * Set on a click and cleared when the ad is dismissed; while set, dismissal skips tip 1.
     */
    protected boolean clickPending = false;
    /**
     * Lets completeClick count only one click per markAdClicked.
     */
    protected boolean clickAwaiting = false;
    protected boolean adClicked = false;
    /**
     * Counts reload attempts after failed loads; only every second attempt, up to 50, actually
     * reloads.
     */
    protected int reloadCount = 0;
    protected int lastAdClickTime = 0;
    /**
     * Starts far below zero so minXGap stays off until an interstitial is shown and this is reset
     * to 0.
     */
    protected int sinceLastFlip = -9999;
    /**
     * Sorted cache of "adclickids", filled by isClicked on its first use while empty.
     */
    protected String[] clickedIds = new String[]{};
    /** FlipAdView interface **/
	public interface OnPageListener {
		public void onClick(MotionEvent e, int p);
	}
	
	/**
	 * Constructor
	 * @param context The context of an activity.
	 */
	public FlipAdView(Context context) {
		// Unlike the XML constructor, this one schedules no init.
		super(context);
		mContext = context;
	}
	
	/**
	 * Constructor
	 * @param context The context of an activity.
	 * @param attrs The attributes for a FlipAdView.
	 */
	public FlipAdView(final Context context,final AttributeSet attrs) {
		super(context,attrs);
		// Init is deferred by adDelay ms and skipped if the view is no longer attached, so a view
		// removed quickly never loads ads; the Handler uses the calling thread's looper.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(attached){
					init(context,attrs);
				}
			}
		}, adDelay);
		
	}
	
	/**
	 * Sets the OnPageListener object to FlipAdView.
	 * @param listener The OnPageListener object.
	 */
	public void setOnPageListener(OnPageListener listener) {
		pageListener = listener;
	}
	
	/** on ad traffic **/
	protected void onAdReceived(){
		// An interstitial requested with type 1 is displayed as soon as it arrives, followed by
		// tip 0; type 0 only preloads it.
		loadState = 1;
		if (slideOffset<0)
			slideOffset = 1;
		if(2==adType){
			logEvent("receiveadi");
			if(interstitialType==1){
				showInterstitial();
				showToast(0);
			}
		}
		else {
			logEvent("receiveadb");
		}
	}
	protected void onAdFailed(){
		loadState = 0;
		logEvent("failedloadad");
		String netType = UpdateChecker.helper.getNetworkType(mContext);
		// Appends the network type to the event name so that failures can be grouped by
		// connection.
		logEvent("adf_"+netType);
	}
	/** Add ad container to a center position **/
	public void addCenteredView(View view){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Requires init to have created adContainer.
		adContainer.addView(view, params);
	}
	
	/** As ad dismissed event **/
	protected void onAdDismissed(){
		if(1==adType){
			// Both ad types finish the click on dismissal; for interstitials, tip 1 is shown only
			// when no click happened.
			finishClick();
		}
		else if(2==adType){
			if(interstitialType==1&&!clickPending)
				showToast(1);
			finishClick();
		}
		clickPending = false;
		
	}
	/** Call as ad is clicked **/
	public void markAdClicked(){
		// Logs the click only on the first call until clickState is reset.
		if(2!=clickState)
			logEvent("adClick");
		clickState = 2;
		clickPending = true;
		clickAwaiting = true;
		clickTime = System.currentTimeMillis();
	}
	
	protected void finishClick(){
		clickState |= 4;	
		try {
				// If completing the click throws, the ad is hidden instead.
				completeClick();		
		} catch(Exception e){
			this.showAd(0);
			logEvent("adclickenderror");
		}
	}
	
	public void updateTapState(int state){
		// A new touch restarts the sequence at 1; touch then hidden gives 3 and marks a click, and
		// returning gives 7, which completes it and starts over.
		if(1==state){
			tapState = 1;
		}
		else if(2==state){
			tapState |= 2;		
		}
		else if(3==state){
			tapState |= 4;
		}
		if(3==tapState){
			this.markAdClicked();
		}
		if(7==tapState){
			tapState = 0;
			this.finishClick();
		}
	}
	
	protected void completeClick(){
		// Example: after markAdClicked and finishClick, clickState is 6, which meets the default
		// hideLevel of 3; with hideClickCount 1, this first click hides the ad.
		if(hideLevel <= clickState && clickAwaiting){
			clickAwaiting = false;
			clickState = 0;
			clickCount++;
			adClickIntent--;
			if(hideClickCount<=clickCount){   //max click ad
				if(clickCount>0){
					this.showAd(0);
					this.refreshAd(0);
					slideOffset = -10000;
					instance.flipsSinceHide = 0;
					instance.sinceLastFlip = -9999;
					logEvent("adHidden");
				}
				// Adds the current unit to the stored clicked list so that selectAdPack skips it.
				String clickedIds = getSetConfig("adclickids",null);
				clickedIds += ";"+getAid();
				getSetConfig("adclickids",clickedIds);   //mark a ad clicked,no show anymore
				try {
				// Rotates to the next unit that is not clicked; failures are ignored so the click
				// is still recorded.
				this.selectAdPack(true);
				} catch(Exception e){}
				long now = System.currentTimeMillis();
				long clicked = now - clickTime;
				clickTime = 0;
				// Example: returning after 800 ms with clickStayTime 1500 is a miss; after 3000
				// ms, or under 200 ms, the click is counted.
				if(200 <= clicked && clicked <= clickStayTime){ //Click miss
					logEvent("clickMiss");
					this.showToast(1);       //点掉
				}
				else{  					// Click 				
					int nowsecs = (int) (now/1000);
					dailyShowCount++;
					adFlags |= 2;
					// A non-zero default writes the value, so this saves the count and the click
					// time.
					getIntConfig("dailyadshowed",dailyShowCount); //get set
					getIntConfig("lastadcctm",nowsecs);
					lastAdClickTime = nowsecs;
				}
			}
		}	
	}
	/** change view alpha **/
	@SuppressLint("NewApi")
	public void setViewAlpha(View view,float alpha){
		try {		
			// Uses setAlpha on API levels above Honeycomb; older ones fall back to a one-step
			// AlphaAnimation whose fillAfter keeps the alpha.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
				view.setAlpha(alpha);
			else {
				throw new RuntimeException("Version exception");
			}
		}
		catch(Exception e){
			try {
			
				AlphaAnimation alphaAnim = new AlphaAnimation(alpha, alpha);
				alphaAnim.setRepeatCount(1);
				alphaAnim.setFillAfter(true);
				alphaAnim.setDuration(100);
				view.startAnimation(alphaAnim);
			} catch(Exception e2){
			}
		}
	}
	
	/** on focus **/
	public void setAdAlpha(float alpha){
		// Does nothing until some view has been initialised.
		if(null!=instance){	    			
			setViewAlpha(this,alpha);
		}		
	}
		
     /** to focus ad view **/   
	
	public void showAd(int show) {	
		debugLog("will show ad");
		try {
			// Any failure while changing visibility is logged and swallowed.
			applyAdVisibility(show);
		}
		catch(Exception e){
			logEvent("showAderror");
		};
	}
	
	/** Check if can show ad **/
	public void applyAdVisibility(int show) {
		// 0 hides, 1 shows and -1 lets the rules decide; -1 never equals showState, so it is
		// always resolved.
		if(showState!=show){
			if(-1==show){
				// Example: flipCount 2 below bookShowAdAfter 300 hides the ad, unless remAdStatus
				// keeps an already shown ad visible.
				if(bookShowAdAfter>flipCount)
					show = 0;
				if(instance.remAdStatus>0&&(viewFlags&4)>0)
					show = 1;
			}
			if(-1==show){
				// Hides while the stored "viewpageCount" is at least the global flip count; if no
				// rule decided, the ad is shown.
				if(appShowAdAfter>0&&getIntConfig("viewpageCount",0)>=flipCounter){
				 	show = 0;
				}
			}
			if(-1!=show){
				
			}
			else show = 1;
			if(show==0){
				viewFlags &= (~4);
				adFlags &= (~1);
				setViewVisibility(adContainer,View.GONE);
			}
			else{				
				viewFlags |= 4;
				adFlags |= 1;
				logEvent("showad");
				setViewVisibility(adContainer,View.VISIBLE);
				setAdAlpha(0.7f);
				debugLog("ad show");
			}
			showState = show;
			// Keeps this view's own visibility in step with showState.
			updateVisibility(-1);
			if(showState>0){
				// A tip appears 3 s after the ad is shown.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
						showToast(0);
						}
						catch(Exception e){}
					}
				}, 3000);
			}
		}
	}
	public void refreshAd(int show){
		if(-1==show)show = showNavButton;
		if(show==0){
		}
		// Syncs this view's visibility with showState.
		updateVisibility(-1);
	}
	public void updateVisibility(int show){
		// -1 derives the value from showState; the view is touched only when the value changes.
		if(-1==show){
			if(showState>0)
				show = 1;
			else show = 0;
		}
		if(visibilityState!=show){
			if(show==0){
				setViewVisibility(this,View.GONE);
			}
			else {
				setViewVisibility(this,View.VISIBLE);
	    	}
			visibilityState = show;
		}
	}
	
	public void setViewVisibility(View view,int visibility){
		view.setVisibility(visibility);
	}
	
	public void resetDailyState(){
		long now = System.currentTimeMillis();
	    // A yyyyMMdd stamp; when the stored one differs, the daily counters are reset.
	    String status = (new SimpleDateFormat("yyyyMMdd",Locale.US)).format(now);
	    if(!status.equals(getSetConfig("configStatus",null))){
			getSetConfig("configStatus",status);
			getSetConfig("dailyadshowed","0"); 
			getSetConfig("adclicktoday","0");   		
			if(DEBUG)
				debugLog("configStatus: reset/" +status);
	    }
	    // A separate rolling 24 h window: once now passes the stored deadline (0 on first run), a
	    // new deadline of now+86400 is saved and the clicked ids and last click time are cleared.
	    int cdwnts = getIntConfig("adclickcdwnts",0);
	    int today = (int) (now/1000);    		
		if(today>=cdwnts){
			 getIntConfig("adclickcdwnts",today+86400);	
			 getSetConfig("adclickids","0");
			 getSetConfig("lastadcctm","0");
			 debugLog("adclickcdwnts: reset");
		}	    
	}
	
	/**
	 * Initializes FlipAdView.
	 */
	public void init(Context context,AttributeSet attrs) {
		// -1 lets applyAdVisibility decide unless DEBUG and the "showad" attribute force it to 1.
		int prop = -1;
		if(DEBUG){
			int attrCount = attrs.getAttributeCount();
			for(int i=0;i<attrCount;i++) {
				String attrName = attrs.getAttributeName(i);
                String attrVal = attrs.getAttributeValue(i);
                System.out.println("attrName = " + attrName + " , attrVal = " + attrVal);
                if(attrName.equals("showad")){
                	 prop = 1;
                }
			}
           
           appShowAdAfter = 10;
           bookShowAdAfter = 10;
			
	    }
		
		// The tag must be read before any config access because it suffixes every key.
		Object tag0 = this.getTag();
		if(tag0!=null)
			tag = tag0.toString();
		instance = null;
		mContext = null;
		instance = this;
		mContext = context;
		
		/** Read global flip count **/
		flipCounter = getIntConfig("flipc",0);
	    lastAdClickTime = getIntConfig("lastadcctm",0);
		this.loadRemoteConfig(); //load info
		//sync for config date change
        this.resetDailyState();
		dailyShowCount = getIntConfig("dailyadshowed",0);
		// The pack is chosen before the provider loads, so getAid sees the new "admobid".
		loadAdPack(); //load id pack
		
		// The container stays hidden until applyAdVisibility shows it.
		adContainer = new RelativeLayout(mContext);
		setViewVisibility(adContainer,View.GONE);
		adContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
	    this.selectProvider(); //select provider
	    
	    if(1==adType){
	    	reloadBanner();
	    }
	    else if(2==adType){
	    	this.showInterstitialAd(0);
	    }
	    
	    refreshAd(-1);
	    showAd(prop);	
	    addView(adContainer);
	    logEvent("bookopen");
	}
	
	public void ensureTouchLayer(){
		// Adds a full-width, 120 px, half-transparent layer once (found again by its tag) and
		// keeps it on top; its touch handler returns false so the touch still reaches the ad.
		if(1<=redArea){		
			LinearLayout layout = (LinearLayout)(adContainer.findViewWithTag("cablyview"));
					if(null==layout){
						layout = new LinearLayout(mContext);
						if(DEBUG)
							layout.setBackgroundColor(Color.RED);
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO)
							layout.setLayoutParams(new LinearLayout.LayoutParams(
								LayoutParams.FILL_PARENT,120));
						else layout.setLayoutParams(new LinearLayout.LayoutParams(
								LayoutParams.FILL_PARENT,120));
						setViewAlpha(layout,0.5f);
						layout.setOnTouchListener(new View.OnTouchListener() {
							@Override
							@SuppressLint("ClickableViewAccessibility")
							public boolean onTouch(View v, MotionEvent event) {
								FlipAdView.this.updateTapState(1);
								return false;
							}
							
						});
						layout.setTag("cablyview");
						adContainer.addView(layout);
					}
					layout.bringToFront();
			
		}
	}
	
	/** Load ad configuration **/
	public void loadRemoteConfig(){
	    // Each field's current value is the default, so missing keys leave it unchanged.
	    if(null==instance)return;
	    if(null==mContext)return;	    	
	    instance.forceTipsInterval = getConfigInt("forcetips",instance.forceTipsInterval);
		instance.tipCountdown = getConfigInt("showadtips",instance.tipCountdown);
		instance.hideClickCount = getConfigInt("hideclickcount",instance.hideClickCount);
		instance.showAdAfterHide = getConfigInt("showadafterhide",instance.showAdAfterHide);
		instance.showNavButton = getConfigInt("adshownavbutton",instance.showNavButton);
		instance.appShowAdAfter = getConfigInt("appshowadafter",instance.appShowAdAfter);
		instance.bookShowAdAfter = getConfigInt("bookshowadafter",instance.bookShowAdAfter);
		instance.statusAfter = getConfigInt("statusafter",instance.statusAfter);	
		instance.appRateCount = getConfigInt("appratec",instance.appRateCount);
		instance.forceTipsInv = getConfigInt("forcetipsinv",instance.forceTipsInv);
		instance.dailyAdcShow = getConfigInt("dailyadcshow",instance.dailyAdcShow);
		instance.adInterval = getConfigInt("adinterval",instance.adInterval);
		instance.chidInterval = getConfigInt("chidinterval",instance.chidInterval);
		instance.numUpdate = getConfigInt("numupdate",instance.numUpdate);
		instance.numRate = getConfigInt("numrate",instance.numRate);
		instance.secondsAfterClick = getConfigInt("secadsaftc",instance.secondsAfterClick);
		instance.remAdStatus = getConfigInt("remadstatus",instance.remAdStatus);
		instance.autoDec = getConfigInt("autodec",instance.autoDec);
		instance.switchIa = getConfigInt("switchia",instance.switchIa);
		instance.randomAType = getConfigInt("randomatype",instance.randomAType);
		instance.adClickIntent = getConfigInt("aclcintent",instance.adClickIntent);
		instance.forceOneAdc = getConfigInt("forceoneadc",instance.forceOneAdc);
		
		instance.clickStayTime = getConfigInt("cstayt",instance.clickStayTime);
		instance.hideLevel = getConfigInt("hidelevel",instance.hideLevel);
		instance.redArea = getConfigInt("redarea",instance.redArea);
		instance.adKind = getConfigString("adkind",instance.adKind);
		instance.heroType = getConfigInt("herotype",instance.heroType);	
		instance.adType = getConfigInt("adtype",instance.adType);	
		instance.ftFlip = getConfigInt("ftflip",instance.ftFlip);	
		instance.adDelay = getConfigInt("adly",instance.adDelay);
		// A random type overrides any configured adType.
		if(1==instance.randomAType)
			instance.adType = (new Random().nextInt(2)==0)?1:2;
	}
	
	private int getConfigInt(String key,int defVal){
		String name = key;
		if(tag!=null)
			name = key+tag;
		String val = AppSettings.instance.readString(name);
		if(!TextUtils.isEmpty(val))
			return Integer.valueOf(val);
		else return defVal;
	}
	private String getConfigString(String key,String defVal){
		String name = key;
		if(tag!=null)  
			name = key+tag;
		String val = AppSettings.instance.readString(name);
		return !TextUtils.isEmpty(val) ? val : defVal;		
	}

	public void destroy() {
		// Clears the static context first so that logEvent stops; the static instance itself is
		// kept.
		if (null != instance) {
			try {									
				mContext = null;
				releaseProvider();
				if(null!=adContainer){
					adContainer.removeAllViews();
					this.removeView(adContainer);
				}			
			} catch (Exception e) {
			}
			
			interstitialAd = null;
			hostObject = null;
			adContainer = null;
		}
	}
	
	public static int getGfc(){
		return (null==instance)?0:instance.flipCounter;
	}
	public static void flipAdSafely(){
		if(null!=instance){
			// Exceptions from the flip rules are logged instead of reaching the caller.
			try {
				flipAdOnce();			
			}catch(Exception e){
				instance.logEvent("fliperror");
			}
		}
	}
	
	public static void flipAdOnce(){
		flipAd(1);
	}
	/** Page flip **/
	public static void flipAd(int halfPage) {
		// Flips are ignored until the view is attached and while hideClickCount is above 10.
		if(null!=instance&&instance.attached){
		//Check context source
		if(null!=mContext&&10>=instance.hideClickCount){	
		debugLog("onflip");
		if(1>instance.adClickIntent){
			instance.releaseProvider();
			return;
		}
		if(instance.dailyShowCount>=instance.switchIa){
			instance.adType = 2;
		}
		// Counts below 1 are treated as one flip.
		if(1>halfPage)halfPage = 1;	
		instance.flipState = 1;			
		instance.flipCount+=halfPage; //local
		instance.flipCounter+=halfPage;  //global
		instance.flipsSinceHide+=halfPage;
		instance.sinceLastFlip+=halfPage;
		// Uses equality so this fires only once, on the exact flip.
		if(instance.flipCounter == instance.ftFlip)
			AppSettings.instance.setReady(true);	
		/** Rules for flip control **/	 
		if(instance.statusAfter>0&&(viewFlags&4)>0){
			instance.bookShowAdAfter = instance.statusAfter;
		}
		// Each rule can only block; example: appShowAdAfter 1000 with flipCounter 250 sets
		// flipState to 0.
		if(instance.appShowAdAfter>0&&instance.appShowAdAfter>instance.flipCounter)
			instance.flipState = 0;
		if(instance.bookShowAdAfter>0&&instance.bookShowAdAfter>instance.flipCount)
			instance.flipState = 0;
		if(instance.flipsSinceHide>0&&instance.showAdAfterHide>instance.flipsSinceHide)
			instance.flipState = 0;
		if(instance.sinceLastFlip>0&&instance.minXGap>instance.sinceLastFlip)
			instance.flipState = 0;
		if(instance.dailyShowCount>=instance.dailyAdcShow){
			adFlags |= 2;
			instance.flipState = 0;
		}
		if(instance.adClicked&&instance.forceOneAdc>0){
			instance.flipState = 0;
		}
		if(1==instance.flipState&&instance.dailyShowCount>0){  //if clicked before 检测间隔
		 	// Example: with a last click 1000 s ago and secondsAfterClick 32400, the flip is
		 	// blocked.
		 	if(instance.secondsAfterClick>1&&instance.lastAdClickTime>1){
			  int now = (int) (System.currentTimeMillis()/1000);
			  int interval = now - instance.lastAdClickTime;
			  if(instance.secondsAfterClick>interval)
				  instance.flipState = 0;
		   	}
		}
		
		if(instance.remAdStatus>0&&(viewFlags&4)>0){
			instance.flipState = 1;
		}
		// Example: a blocked flip with flipCount 30 and adInterval 15 becomes round 1 with
		// flipState 100; every chidInterval-th round also rotates packs.
		if(instance.flipState==0&&instance.flipCount%instance.adInterval==0){   //by interval		
			instance.flipRoundCount++;
		 	instance.flipState = 100; 
		 	if(instance.flipRoundCount%instance.chidInterval==0){
		 		instance.loadAdPack();
		 	}
		}
					
		if(1 == instance.adType){  //banner kind
			instance.runBannerFlip();	
		}
		else if(2 == instance.adType){
			// sinceLastFlip restarts only when an interstitial is actually shown.
			if(1==instance.flipState)
				instance.sinceLastFlip = 0;
			instance.runInterstitialFlip();
		}
	  }
	 }
	}
		
	public void runBannerFlip(){		
		if(1==adType){	
			debugLog("flip-banner-start");
			// While hidden, 100 reloads the banner and 0 or 1 is passed to showAd.
			if(showState==0){				
				if(100==flipState)reloadBanner();	//reload a ad
				else showAd(flipState);
			}
			else {
				// Only a failed load (0) retries; with the counter capped at 50 and every second
				// pass reloading, at most 25 reloads happen.
				if(loadState==0){
					reloadCount++;
					if(reloadCount<=50){
						if(reloadCount%2==0){
							reloadBanner();
						}
						debugLog("adLoadStatus 0,reload");
					}
				}	
				else{
                    // Example: forceTipsInterval 40 gives step 32, where the ad becomes opaque and
                    // tip 0 shows.
                    int showStep = (int) (forceTipsInterval*0.8);
                    int showToastStep = -2;   //-2: no tip
                    slideOffset++;
                    tipCountdown--;
                    if(showStep==slideOffset){  //show in step
                      this.setAdAlpha(1f);
                      showToastStep = 0;
                    }
                    // Past the interval, a random tip is forced when tipCountdown modulo
                    // forceTipsInv is 1, but only after a successful load.
                    boolean forceShowMsg = (slideOffset>forceTipsInterval)?((1==(tipCountdown%forceTipsInv))?true:false):false;
                    if(!(1==loadState)) forceShowMsg = false;
                    if(forceShowMsg)
                    	showToastStep = -1;                     
                    // Re-seeding keeps the countdown from staying negative; a countdown of exactly
                    // 0 shows tip 0 and overrides a forced tip.
                    if(tipCountdown<0)tipCountdown = new Random().nextInt(30)+20;
                    if(tipCountdown==0)showToastStep = 0;
                    if(-2!=showToastStep)
                       this.showToast(showToastStep);	   
				}
		     }
		
		}
	}
	
	public void runInterstitialFlip(){
		if(2==adType&&flipState>0){
			// An interval round requests an interstitial without showing it; flipState 1 requests
			// one and shows it on arrival.
			if(100==flipState)flipState = 0;
		    showInterstitialAd(flipState);
		}		
	}

	/** Show tip message **/
	protected void showToast(int tip) {
		// -1 picks a random message.
		if (-1==tip)
			tip = new Random().nextInt(tipMessages.length)%tipMessages.length;
		
		String refName = new StringBuilder().append("\u5ee3").append("\u544a")
				.toString();

		// Every %s is replaced, including when a message holds two.
		Toast.makeText(mContext, tipMessages[tip].replace("%s", refName),
				Toast.LENGTH_LONG).show();
	}
	/** log event **/
	protected void logEvent(String event){
		// Events are dropped while there is no context.
		if(null!=mContext){
			EventReporter.report(event);			
			debugLog("userEvent:"+event);
		}
	}	
	/** get int config **/
	protected static int getIntConfig(String key,int defVal){
		// A get-set helper: a defVal of 0 reads the stored value and returns it, or 0 when empty;
		// any other defVal writes it and returns 0, since getSetConfig returns null on writes.
		String def = null;
		if(defVal!=0)
			def = String.valueOf(defVal);
		FlipAdView current = instance;
		String val = getSetConfig(key,def);
		return TextUtils.isEmpty(val)?0:Integer.valueOf(val);
	}
	/** get set config **/
	public static String getSetConfig(String key,String val){
	  // A null val reads the value and any other val writes it; null is returned on writes and
	  // when no view has been initialised.
	  String gVal = null;
	  if(null!=instance){
		if(instance.tag!=null)
			key = key+instance.tag;
		if(null==val){
			gVal = AppSettings.instance.readValue(key);
			if(DEBUG)
				debugLog("--loc-config-get-"+key+":"+gVal);
		}
		else {
			AppSettings.instance.writeString(key, val);
			if(DEBUG)
				debugLog("--loc-config-put-"+key+":"+val);
		}
	  }
	  return gVal;
	}
	
	/** on detach from window **/
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();		
		attached = false;
		// Counts of 0 are not written, because getIntConfig only writes non-zero values.
		getIntConfig("flipc",flipCounter);			
		getIntConfig("dailyadshowed",dailyShowCount);
		AppSettings.instance.setGlobalFlip(flipCounter);
		destroy();
	}
	/** On attach to window**/
	@Override
	protected void onAttachedToWindow() {
		// Lets the delayed init proceed.
		attached = true;
		super.onAttachedToWindow();
	}
	
	public static void  setAdid(String _id){
		if(null!=instance)
			instance.adid = _id;
	}
	
	/** Debug loging **/
	public static void debugLog(String log){
		if(DEBUG){
			System.out.println("sysout:"+log);
		}
	}
	
	/** Select ad provider for current **/
	private AdProvider selectProvider(){
		// Format "type::unit"; a non-numeric type makes Integer.valueOf throw.
		String val = AppSettings.instance.readString("chosed");
		if(!TextUtils.isEmpty(val)){	
			String[] chosed = val.split("::");
			heroType = Integer.valueOf(chosed[0]);
			if(chosed.length>1){
				aid = chosed[1];
				adid = chosed[1];
			}
		}
		AdProvider provider = null;
		switch(heroType){
		case 1:
			provider = new DefaultAdProvider();
			break;	
		case 2:
			provider = new SecondAdProvider();
			break;	
		case 3:
			provider = new ThirdAdProvider();
			break;
		case 9:
			provider = new NinthAdProvider();
			break;
		default:					
			provider = new DefaultAdProvider();	
			break;
		}
		// The new provider is attached before the old one is released; releasing also empties
		// adContainer.
		provider.attach(this);
		if(null!=this.provider){
			this.releaseProvider();
			this.provider = null;
		}
		this.provider = provider;
		return this.provider;		
	}
	
	/** Show interstitial ad in provider **/
	protected void showInterstitial(){
		if(null!=this.provider){
			this.provider.showInterstitial();
		}
	}
	/** Release ad provider current hold **/
	public void releaseProvider() {
		try {
			if (null != provider) {
				 provider.release();					
			}
			// After destroy, adContainer is null and the resulting exception is swallowed.
			adContainer.removeAllViews();
		} catch (Exception e) {
		}
	}

	/** Load banner ad **/
	public void loadBanner(String unit) {		
		try {		
			debugLog(unit);
			if (null != this.provider) {
				this.provider.loadBanner(unit);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
   /** Load interstitial ad **/
	public void loadInterstitial(String unit){
		try {		 			
			if (null != this.provider) { 
				this.provider.loadInterstitial(unit);					
			
			}
		} catch (Exception e) {
		}
	}
    /** Reload ad **/
	public void reloadBanner() {		
		// Only for banners with a context: frees the old ad, requests the current unit and marks
		// the load in flight until a callback arrives.
		if (null != mContext&&1==adType) {
			this.releaseProvider();			
			String aid = this.getAid();
			
			this.loadBanner(aid);
			loadState = -1;
			logEvent("reloadadb");
			debugLog("reloadBannerAds");
		}
		
	}
	/** Show flip interstitial ad **/
	public void showInterstitialAd(int showtp) {		
		if (null!=instance&&null != mContext && 2==adType) {
			interstitialAd = null;	
			activity = null;
			// onAdReceived reads this type to decide whether to show the interstitial at once.
			this.interstitialType = showtp;		
			
			this.loadInterstitial(this.getAid());		
			debugLog("show interstitial Ads."+showtp);
			loadState = -1;
			if(1==showtp){
				logEvent("showadi");
			}
			else{
				logEvent("requestadi");
			}
		}
	}

	/** get ad unit id **/
	public String getAid(){
		// Checked in order: aid, the "sid" setting, the "admobid" config, then the manifest's
		// "appsid" meta-data; "0" counts as unset, and any exception falls back to adid.
		if(!TextUtils.isEmpty(this.aid))
			return this.aid;
		try {
			String aid = AppSettings.instance.readString("sid");
			if(!TextUtils.isEmpty(aid)&&!aid.equals("0"))
				return aid;
			aid = getSetConfig("admobid",null);
			if(!TextUtils.isEmpty(aid)&&!aid.equals("0"))
				return aid;
			ApplicationInfo app = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
								  PackageManager.GET_META_DATA);
			Bundle bundle = app.metaData;							
			aid = bundle.getString("appsid");
			if(!TextUtils.isEmpty(aid)&&!aid.equals("0"))
				return aid;
		} catch (Exception e) {
		}
		debugLog(this.adid);
		return this.adid;
	}

	/** get package id **/
	public String getPackid(){
		String packid = this.packId;
		if(TextUtils.isEmpty(packid)){
			packid = mContext.getPackageName();		
		}
		String config = getSetConfig("packid",null);
		if(!TextUtils.isEmpty(config)&&!config.equals("0")){
			// "." keeps the base, a leading dot appends a suffix (for example "pkg" with ".x"
			// gives "pkg.x"), and any other value replaces the base.
			if(config.equals("."))
				return packid;
			if('.'==config.charAt(0))
				packid += config;
			else packid = config;
		}
		
		debugLog("app ver:"+packid);
		return packid;
	}
	public void loadAdPack(){
		selectAdPack(false);
	}

	
	protected boolean isClicked(String unit){
		// Uses "0" as a placeholder list when nothing is stored; the array is sorted because
		// binarySearch requires it.
		if(1>clickedIds.length){
			String ids = getSetConfig("adclickids",null);
			if(null==ids)ids = "0";				
			clickedIds = ids.split(";");
			Arrays.sort(clickedIds);		
		}
		boolean nf = (Arrays.binarySearch(clickedIds, unit)>=0)?true:false;
		if(DEBUG){
			debugLog("click check:"+unit+"--"+nf);
		}		
		return nf;
	}
	/** Select next ad id to show **/
	public void selectAdPack(boolean fromClick){
		adClicked = false;
		// Format "pack::unit;pack::unit"; the stored "pickid" rotates through it, so 3 entries
		// with pickid 4 select index 1.
		String adTb = AppSettings.instance.readString("adpacks");
		onPackSelected(true);
		if(!TextUtils.isEmpty(adTb)&&!adTb.equals("0")){
			String[] packInfo = new String[]{};
			String[] adTbs = adTb.split(";");
			int packid = getIntConfig("pickid",0);
			int showI = packid%adTbs.length;
			// After a click, each unit is tried at most once and clicked ones are skipped; if all
			// are clicked, the last one tried is kept; entries without "::" throw here.
			if(fromClick&&adTbs.length>1){			  				
				   int loop = adTbs.length;
				   while(loop-->0){
				     packInfo = adTbs[showI].split("::");									
				     if(!isClicked(packInfo[1]))
						 break;
				     packid++; //skip
	                 showI = packid%adTbs.length;
	                 debugLog("skip="+packid);
				   }
			}
			// Without a click, or with a single pack, the rotation index is used directly.
			if(1>packInfo.length){
				showI = packid%adTbs.length;
			    packInfo = adTbs[showI].split("::");
			} 
			// Entries without a unit leave the config unchanged; the incremented index is always
			// non-zero, so getIntConfig writes it.
			if(2<=packInfo.length){  //with admobid
				adClicked = isClicked(packInfo[1]);
				getSetConfig("packid",packInfo[0]);
				getSetConfig("admobid",packInfo[1]);
				packid++;
				getIntConfig("pickid",packid);
				debugLog("ad id:"+adTbs[showI]);
			}
		}
		else {
			// With no packs, "0" is stored, which getAid and getPackid treat as unset.
			getSetConfig("packid","0");  
			getSetConfig("admobid","0");
			getSetConfig("pickid","0");
		}
	}
	/**
	 * Hook called before each pack selection; empty here.
	 */
	public void onPackSelected(boolean isFirst){
		//none;
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Both INVISIBLE and GONE are greater than 0, so either counts as the window hidden.
		updateTapState((visibility>0)?2:3);		
	}

}

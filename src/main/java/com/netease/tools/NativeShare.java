/*
 * Connects a Unity game to Android sharing and to incoming deep links through a headless Fragment
 * attached to UnityPlayer.currentActivity. NativeShareInit creates and adds the fragment, and its
 * constructor stores it in the static Instance, which ActiveAppLink and
 * NativeShareLinkWithCallback need. On each resume the fragment checks the activity's Intent for a
 * VIEW link. Until ActiveAppLink has been called the link is held in linkUrl; after that it goes
 * straight to Unity. Of the three share methods, only NativeShareLinkWithCallback starts its
 * chooser through the fragment, so onActivityResult can report the picked app to Unity and then
 * launch it.
 */
package com.netease.tools;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Html;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class NativeShare extends Fragment
{
    /**
     * Request code that onActivityResult matches before handling a result.
     */
    public static final int NATIVE_SHARE_CODE = 18086;
    /**
     * Overwritten by every construction, so it refers to the most recently created fragment.
     */
    public static NativeShare Instance;
    /**
     * Link received before activation; null if none arrived, and "no url" once ActiveAppLink has
     * read it.
     */
    private String linkUrl = null;
    private boolean isActive = false;
 
    public NativeShare() 
    { 
        Instance = this;
    }
 
    public static void NativeShareInit() 
    {
    	NativeShare nativeShare = new NativeShare();
    	Log.d("native_share", "init");
    	// The fragment is added under its class name; commit applies the add asynchronously, so
    	// Instance exists before the fragment is attached.
    	UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(nativeShare, NativeShare.class.getCanonicalName()).commit();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();  // Always call the superclass method first
        
        // Reads the activity's current Intent, not one given to the fragment, so only the link
        // that launched or was last set on the activity is seen.
        handleIntent(UnityPlayer.currentActivity.getIntent());
    }
    
    private void handleIntent(Intent intent) {
        String action  = intent.getAction();
        Uri    data    = intent.getData();
        
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            Log.d("native_share", "handleIntent: " + data.toString());
            // Clearing the data stops the same link from being handled again on the next resume.
            intent.setData(null);
            
            if (isActive) {
                UnityPlayer.UnitySendMessage("NativeShareManager", "DeepLinkCallback", data.toString());
            } else {
                this.linkUrl = data.toString();
            }
        }
    }
    
    /**
     * Returns the link stored before activation, or null, and switches to direct delivery.
     * handleIntent no longer writes linkUrl after that, so a second call returns "no url".
     * Example: a link arrives on the first resume and is stored, the first call returns it, later
     * calls return "no url", and new links go to DeepLinkCallback.
     */
    public static String ActiveAppLink() {
    	String ret = Instance.linkUrl;
    	Instance.isActive = true;
    	Instance.linkUrl = "no url";
    	return ret;
    }

	public static void NativeShareLinkWithoutCallback(String title, String text) {
	    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
	    // Sets the type of content to, in this case, pass around
	    sharingIntent.setType("text/plain");
	    // Adds the text you want to share
	    sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
	    // The NEW_TASK flag is set on the shared intent; the chooser itself is started from the
	    // current activity.
	    sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    Intent Shares = Intent.createChooser(sharingIntent,title);
	    UnityPlayer.currentActivity.startActivity(Shares);
	}

	/**
	 * Builds an ACTION_PICK_ACTIVITY picker. Its EXTRA_INTENT lists every plain-text handler, and
	 * EXTRA_INITIAL_INTENTS adds package-targeted copies for apps whose package name matches one
	 * of the substrings. The picked target is returned as a result instead of being started.
	 */
	public static void NativeShareLinkWithCallback(String title, String text){
        
        Activity context = UnityPlayer.currentActivity;
        List<Intent> intentList = new ArrayList<Intent>();

        Intent testIntent = new Intent(Intent.ACTION_SEND);
        testIntent.setType("text/plain");
        testIntent.putExtra(Intent.EXTRA_TITLE, title);
        testIntent.putExtra(Intent.EXTRA_TEXT, text);
            
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(testIntent, 0);
        // If no activity accepts plain text, the method returns without showing anything.
        if(!resInfo.isEmpty()){
            for(ResolveInfo resolve : resInfo){
                // Lowercased so the substring match ignores case. setPackage receives the original
                // name.
                String packageName = resolve.activityInfo.packageName.toLowerCase();
                // Any package containing one of these substrings qualifies, so a matching app can
                // appear both among the initial intents and in the main list.
                if(packageName.contains("twitter")||packageName.contains("facebook")
                   || packageName.contains("mms")||packageName.contains("android.gm")
                  || packageName.contains("tencent")){
                    
                    // The targeted copies carry only the text, without the EXTRA_TITLE that
                    // testIntent has.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    Log.d("native_share", "packageName: "+ packageName);
                    
                    
                    intent.putExtra(Intent.EXTRA_TEXT,text);
                    intent.setPackage(resolve.activityInfo.packageName);
                    intentList.add(intent);

                }
            }
                
             
            Intent openInChooser = new Intent();
            openInChooser.setAction(Intent.ACTION_PICK_ACTIVITY);
            openInChooser.putExtra(Intent.EXTRA_TITLE, title);
                
                
            openInChooser.putExtra(Intent.EXTRA_INTENT, testIntent);

            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Intent[intentList.size()]));
            // Started through Instance so the result returns to this fragment's onActivityResult;
            // NativeShareInit must have run first.
            Instance.startActivityForResult(openInChooser, NATIVE_SHARE_CODE);    
            
        }
	
	}

    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("native_share", "resultCode  :" + resultCode);
        // -1 is Activity.RESULT_OK. For ACTION_PICK_ACTIVITY the returned data is the chosen
        // intent with its component set, so its short component name is sent to Unity before that
        // same intent is started.
        if (requestCode == NATIVE_SHARE_CODE && resultCode== -1)
        {
            String appName = data.getComponent().flattenToShortString ();
            Log.d("native_share", "appName :" + appName);
            UnityPlayer.UnitySendMessage("NativeShareManager", "NatvieShareCallback", appName);             
            UnityPlayer.currentActivity.startActivity(data);        
        }     
    }
    
    
    /**
     * Offers a chooser built on an email intent carrying HTML-converted text, plus labelled
     * entries for plain-text handlers whose package matches a substring. Unlike
     * NativeShareLinkWithCallback, the matching here is case-sensitive and nothing is reported
     * back.
     */
    public static void NativeShareLinkWithFilter(String title, String text){
        Intent email = new Intent();
        email.setAction(Intent.ACTION_SEND);

        email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
        email.setType("message/rfc822");
        // Fetch the package manager and query apps that accept plain text
        Activity context = UnityPlayer.currentActivity;
        PackageManager pm = context.getPackageManager();
        Intent tmpEmailIntent = new Intent(Intent.ACTION_SEND);
        tmpEmailIntent.setType("text/plain");
        
        
        Intent chooserIntent = Intent.createChooser(email, title);
        
        
        
        
        
        // The chooser was built from email before this query; the plain-text handlers found here
        // only feed the loop.
        List<ResolveInfo> infos = pm.queryIntentActivities(tmpEmailIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>(); //will contain your intents
        
		for (int i = 0; i < infos.size(); i++) {
		    ResolveInfo ri = infos.get(i);
		    String packageN = ri.activityInfo.packageName; 
		 
		    // A package containing "android.email" is pinned on email and not added to the list;
		    // if several match, the last one in the query order wins.
		    if (packageN.contains("android.email")) {
		        email.setPackage(packageN);
		    } else if ( packageN.contains("twitter") || packageN.contains("facebook")
                   || packageN.contains("mms")||packageN.contains("android.gm")){
		   		Intent intent = new Intent();
    	        intent.setComponent(new ComponentName(packageN, ri.activityInfo.name));
		        intent.setAction(Intent.ACTION_SEND);
		        intent.setType("text/plain");    
		        // Only the "android.gm" branch differs: it sends HTML-converted text with the
		        // rfc822 type, while the other branches send the raw text.
		        if(packageN.contains("twitter")) {
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, text );
		        } else if(packageN.contains("facebook")) {
		            intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		        } else if(packageN.contains("mms")) {
		            intent.putExtra(android.content.Intent.EXTRA_TEXT, text );
		        } else if(packageN.contains("android.gm")){
		            intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(text));
		            intent.setType("message/rfc822");
		        }
		        // The package name, resolver label and icon make the entry look like the app
		        // itself in the chooser.
		        intentList.add(new LabeledIntent(intent, packageN, ri.loadLabel(pm), ri.icon));
		    }
		}

		// convert intentList to array
        LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);
        // These entries appear next to the chooser's own targets for the email intent.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        context.startActivity(chooserIntent);
	}

}

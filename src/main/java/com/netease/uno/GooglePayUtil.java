/*
 * Wraps an in-app billing helper so a caller can set up billing, buy a product, fetch product
 * prices and replay purchases left unconsumed, reporting results as strings through an
 * IGooglePayUtilCallback. Init starts helper setup asynchronously; when setup succeeds it
 * registers a receiver for purchase-update broadcasts and queries the inventory, and that receiver
 * and the public query methods all feed one shared inventory listener. A successful purchase,
 * whether just completed or found in the inventory, is packed into JSON, saved in a
 * shared-preferences string set, reported, and then consumed; a successful consume queries the
 * inventory again, so owned items are handled one at a time. Methods that use mActivity or mHelper
 * need Init to have run and fail after Destroy nulls them.
 */
package com.netease.uno;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.netease.uno.googlepayutil.IabBroadcastReceiver;
import com.netease.uno.googlepayutil.IabHelper;
import com.netease.uno.googlepayutil.IabResult;
import com.netease.uno.googlepayutil.Inventory;
import com.netease.uno.googlepayutil.Purchase;
import com.netease.uno.googlepayutil.SkuDetails;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayUtil implements IabBroadcastReceiver.IabBroadcastListener
{

	/**
	 * Single shared instance; it is set only by InitGooglePayUtil and is never cleared, not even
	 * by Destroy.
	 */
	public static GooglePayUtil sInst = null;
	/**
	 * Builds the instance only when none exists, so the callback from the first call is kept and
	 * callbacks passed to later calls are ignored.
	 */
	public static GooglePayUtil InitGooglePayUtil(IGooglePayUtilCallback callback)
	{
		if (sInst == null)
		{
			sInst = new GooglePayUtil(callback);
		}
		return sInst;
	}

	// The helper object
	IabHelper mHelper;

	static final String TAG = "GooglePayUtil";
	/**
	 * Request code handed to launchPurchaseFlow along with the activity that shows the purchase
	 * screen.
	 */
	static final int RC_REQUEST = 10001;


	Activity mActivity;

	IGooglePayUtilCallback mCallback;
	IabBroadcastReceiver mBroadcastReceiver;
	/**
	 * Stores only the callback; the activity and helper are not set until Init.
	 */
	public GooglePayUtil(IGooglePayUtilCallback callback){
		 mCallback=callback;
	}
	/**
	 * Products checked for unconsumed purchases on each successful inventory result; set by
	 * QueryAndConsumeInventory and cleared by Destroy.
	 */
	String[] mSkuTypeList;//GoogleProductList
	/**
	 * Products whose prices are reported on each successful inventory result; set by
	 * QueryInventoryDetail and, unlike mSkuTypeList, kept by Destroy.
	 */
	String[] mSkuTypeListForDetail;//GoogleProductDetailList
	/**
	 * Product of the latest DoPayAction; NotifyPurchaseFail uses it when it has no purchase
	 * object, then resets it to "".
	 */
	String mCurrentPaySku;

	/**
	 * Setup finishes later in the listener below; an exception from startSetup itself is only
	 * logged, so the caller gets no callback in that case.
	 */
	public void Init(Activity activity,String base64EncodedPublicKey)
	{

		D.logDebug(TAG, "Start Init GooglePayUtil");
		
		mActivity=activity;
		
		D.logDebug(TAG, "Creating IAB helper.");
	    mHelper = new IabHelper(mActivity,base64EncodedPublicKey);
		mHelper.enableDebugLogging(BuildConfig.DEBUG);
		D.logDebug(TAG, "Starting setup.");
		try
		{
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	   	    		public void onIabSetupFinished(IabResult result) {
	   					D.logDebug(TAG, "Setup finished.");
	   		            // On failure no receiver is registered and no query runs; DoPayAction and
	   		            // the query methods later see the unfinished setup through mSetupDone and
	   		            // mService.
	   		            if (!result.isSuccess()) {
	   		                // Oh noes, there was a problem.
	   		                complain("Problem setting up in-app billing: " + result);
	   		                return;
	   		            }
	               // Destroy may have run while setup was pending, leaving mHelper null.
	               if (mHelper == null) return;
	            
	               // Registered only after a successful setup, which is why Destroy unregisters it
	               // only when it is non-null.
	               mBroadcastReceiver = new IabBroadcastReceiver(GooglePayUtil.this);
	               IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
	               mActivity.registerReceiver(mBroadcastReceiver, broadcastFilter);
	          
	               D.logDebug(TAG, "Setup successful. Querying inventory.");
	                  try {
	                     // If QueryAndConsumeInventory or QueryInventoryDetail ran before setup
	                     // finished, their lists were still stored, so this first query handles
	                     // them.
	                     mHelper.queryInventoryAsync(mGotInventoryListener);
	                  } catch (IabHelper.IabAsyncInProgressException e) {
	                      complain("Error querying inventory. Another async operation in progress.");
	                  } catch (IllegalStateException e)
	                  {
	                      complain("Error querying inventory. " + e.getMessage());
	                  }
	   	    		}
		            	}); 
		}catch (Exception e)
		{
			complain("Error fail to startup IabHelper." + e.getMessage());
		}
		
	}

	/**
	 * Nulling mHelper makes every pending listener return early, since each one checks mHelper
	 * first; the instance stays in sInst and can be given a new Init.
	 */
	public void Destroy()
	{
		   if (mBroadcastReceiver != null) {
			  mActivity.unregisterReceiver(mBroadcastReceiver);
			  mBroadcastReceiver = null;
		  }
		D.logDebug(TAG,"Destroying helper.");
		if (mHelper != null) {
		   mHelper.disposeWhenFinished();
		   mHelper = null;
		}
		
		mActivity=null;
		mSkuTypeList=null;

	}

	   // Listener that's called when we finish querying the items and subscriptions we own
	   IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	      // Reports prices first, then consumes at most one owned purchase; both parts run on
	      // every successful query, including those started by broadcasts and by the consume loop.
	      public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	         D.logDebug(TAG,"Query inventory finished.");
	         if (mHelper == null) return;

	         // Is it a failure?
	         if (result.isFailure()) {
	        	 complain("Failed to query inventory: " + result);
	            return;
	         }
	   
	         D.logDebug(TAG,"Query inventory was successful.");
	      
	         /*
	         * Check for items we own. Notice that for each purchase, we check
	         * the developer payload to see if it's correct! See
	         * verifyDeveloperPayload().
	         */
			if(mSkuTypeListForDetail!=null)
			{
				JSONObject detailList= new JSONObject();
		        // Example: with products ["a","b"] where only "a" has details in USD at 990000
		        // micros, the callback receives {"a":"USD,990000"}.
		        for (int j = 0; j < Array.getLength(mSkuTypeListForDetail); j++)
		        {
		     	    String skuString =(String) Array.get(mSkuTypeListForDetail, j);
	                SkuDetails skuDetails=inventory.getSkuDetails(skuString);
	                if(skuDetails!=null)
	                {
	                	// Micros are millionths of the currency unit, so 990000 stands for 0.99.
	                	String strGooglePirce = String.format("%s,%s", skuDetails.getPriceCurrencyCode(),Long.toString(skuDetails.getPriceAmountMicros()));
	                	try
	                	{
	            			detailList.put(skuString,strGooglePirce);	                    	
	                		
	                	} catch (JSONException e) {
	                    	D.logError(TAG,"Get Inventory Detail Fail: Json Exception " + e.getMessage());
	                    	// Stops the loop early, but the entries built so far are still sent
	                    	// below.
	                    	break;
	                    	} 
	                } 	 
		        }		
				// Sent even when no product had details, as "{}".
				mCallback.OnQueryInventoryDetail(detailList.toString());
				
				
			}
	        if(mSkuTypeList!=null)
	        {
	    
		        // Returns after the first owned purchase; the remaining ones are reached when
		        // NotifyConsumeSucc runs this query again.
		        for (int j = 0; j < Array.getLength(mSkuTypeList); j++)
		        {
		     	    String skuString =(String) Array.get(mSkuTypeList, j);
		     	    Purchase purchase=inventory.getPurchase(skuString);
		     	    if(purchase==null)
		     	    	continue;
		
		            if (purchase != null && verifyDeveloperPayload(purchase)) {
						D.logDebug(TAG,"We have unconsumed purchase. Consuming it."+skuString);
						String strPayerId="";
						if(purchase!=null)
							strPayerId=purchase.getDeveloperPayload();
						// Passes false for isNotifyUser to mark a replayed purchase rather than
						// one the user just made.
						NotifyPurchaseSucc(purchase,strPayerId,false);
						return;
		            }
	                	
		        }		
	        }

	      }//public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
 
	   };

	// Called when IAB reports the inventory has been modified (i.e. purchase, consumption).
	@Override
	public void receivedBroadcast() {
		// Received a broadcast notification that the inventory of items has changed
		D.logDebug(TAG,"Received broadcast notification. Querying inventory.");
       // Querying again on a broadcast sends purchases updated outside DoPayAction through the
       // same listener and consume path.
       try {
           mHelper.queryInventoryAsync(mGotInventoryListener);
       } catch (IabHelper.IabAsyncInProgressException e) {
           complain("Error querying inventory. Another async operation in progress.");
       } catch (IllegalStateException e)
       {
           complain("Error querying inventory. " + e.getMessage());
       }
	}

	/**
	 * Returns the helper's answer, or false when there is no helper because Init has not run or
	 * Destroy has.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (mHelper == null)
		{
			D.logError(TAG, "handleActivityResult Fail: mHelper is null.");
			return false;
		}
		return mHelper.handleActivityResult(requestCode, resultCode, data);

	}
	
	


	/**
	 * Preference key of the string set that holds each saved purchase JSON.
	 */
	static final String LOCAL_PURCHASE_INFO_KEY = "LocalPurchaseInfo";
	/**
	 * Prefixed to a product id to make its lock key: product "gem1" gives
	 * "PaymentLockStatus_gem1".
	 */
	static final String PAYMENT_LOCK_PREFIX_KEY = "PaymentLockStatus_";
	void complain(String message) {
		D.logError(TAG,"**** TrivialDrive Error: " + message);
	}
	
	/**
	 * The stored set is copied before it is changed, because Android forbids modifying the set
	 * returned by getStringSet; commit writes the change to disk synchronously.
	 */
	public void SaveLocalPurchaseInfo(String data)
	{
		SharedPreferences prefs = mActivity.getApplicationContext().getSharedPreferences("unoConfig", 0);
		Set<String> paymentSet = new HashSet<String>(prefs.getStringSet(LOCAL_PURCHASE_INFO_KEY, new HashSet<String>()));
		if (!paymentSet.contains(data))
		{
			paymentSet.add(data);
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putStringSet(LOCAL_PURCHASE_INFO_KEY, paymentSet);
		editor.commit();
		D.logDebug(TAG, "**** SaveLocalPurchaseInfo: " + data );


	}
	/**
	 * Reports every saved entry again through OnGoolePaySucc, in no fixed order since the set is a
	 * HashSet; entries stay saved until removed.
	 */
	public void LoadLocalPurchaseInfo()
	{
		SharedPreferences prefs = mActivity.getApplicationContext().getSharedPreferences("unoConfig", 0);
		Set<String> paymentSet = prefs.getStringSet(LOCAL_PURCHASE_INFO_KEY, new HashSet<String>());
		for (String data : paymentSet)
		{
			D.logDebug(TAG, "**** LoadLocalPurchaseInfo: " + data);
			mCallback.OnGoolePaySucc(data);
		}

	}

	/**
	 * Removes only an exact string match, so the caller must pass the same JSON text that
	 * OnGoolePaySucc delivered.
	 */
	public void RemoveLocalPurchaseInfo(String data)
	{
		SharedPreferences prefs = mActivity.getApplicationContext().getSharedPreferences("unoConfig", 0);

		Set<String> paymentSet = new HashSet<String>(prefs.getStringSet(LOCAL_PURCHASE_INFO_KEY, new HashSet<String>()));
		paymentSet.remove(data);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putStringSet(LOCAL_PURCHASE_INFO_KEY, paymentSet);
		editor.commit();

		D.logDebug(TAG, "**** RemoveLocalPurchaseInfo: " + data);

	}

	/**
	 * Writes an empty set instead of removing the key, so later reads get an empty set either way.
	 */
	public void ClearAllLocalPurchaseInfo()
	{
		SharedPreferences prefs = mActivity.getApplicationContext().getSharedPreferences("unoConfig", 0);
		Set<String> paymentSet = new HashSet<String>();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putStringSet(LOCAL_PURCHASE_INFO_KEY, paymentSet);
		editor.commit();
	}

	/**
	 * Each entry holds the purchase data as an "originalJson" string, so that string is parsed
	 * again to read "productId"; returns the first match or "", and an entry that fails to parse
	 * ends the search.
	 */
	public String GetLocalPurchaseInfo(String productId)
	{

		SharedPreferences prefs = mActivity.getApplicationContext().getSharedPreferences("unoConfig", 0);
		Set<String> paymentSet = prefs.getStringSet(LOCAL_PURCHASE_INFO_KEY, new HashSet<String>());
		for (String data : paymentSet)
		{
			D.logDebug(TAG, "**** GetLocalPurchaseInfo: " + data);
			try {
				JSONObject jsonObject = new JSONObject(data);
				String originalJson = jsonObject.getString("originalJson");
				JSONObject localProduct = new JSONObject(originalJson);
				String loadProductId = localProduct.getString("productId");
				if (loadProductId.equals(productId))
				{
					return data;
				}
			}catch (JSONException e){
				break;
			}
		}
		return "";
	}

	/**
	 * One value per product; a later call replaces the earlier player id, and GetPaymentLockStatus
	 * returns "" when nothing is stored.
	 */
	public void SetPaymentLockStatus(String productId,String playerId)
	{
		SharedPreferences prefs = mActivity.getApplicationContext().getSharedPreferences("unoConfig", 0);
		String paymentKey = PAYMENT_LOCK_PREFIX_KEY + productId;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(paymentKey, playerId);
		editor.commit();
		D.logDebug(TAG, "**** SetPaymentLockStatus: " + productId+", "+ playerId);
	}
	public String GetPaymentLockStatus(String productId)
	{
		SharedPreferences prefs = mActivity.getApplicationContext().getSharedPreferences("unoConfig", 0);
		String paymentKey = PAYMENT_LOCK_PREFIX_KEY + productId;
		String data = prefs.getString(paymentKey, "");
		D.logDebug(TAG, "**** GetPaymentLockStatus: " + productId+", "+ data);
		return data;
	}
	 public void DoPayAction(String IapKey,String playerId)
	 {
		 D.logDebug(TAG,"DoPayAction."+IapKey);
		 
		 // Set before the setup check so that the failure report below can still name the product.
		 mCurrentPaySku=IapKey;
		 if (!mHelper.mSetupDone||mHelper.mService == null) {
			 complain("Error launchPurchaseFlow. NotSetup");
			 NoticeWaitForPurchase(false);
			 NotifyPurchaseFail(null,playerId,"NotSetup");
			 return;
		 }
		 // The mask stays on until a purchase failure or the end of consumption turns it off.
		 NoticeWaitForPurchase(true);	     
		 try {
			  // playerId is passed as the last argument and comes back from getDeveloperPayload in
			  // the listeners, where it is reported as "playerId".
			  mHelper.launchPurchaseFlow(mActivity, IapKey, RC_REQUEST,mPurchaseFinishedListener, playerId);
		  } catch (IabHelper.IabAsyncInProgressException e) {
		      complain("Error launching purchase flow. Another async operation in progress.");
				NoticeWaitForPurchase(false);
				NotifyPurchaseFail(null,playerId,"AnotherInProgress");
		  } catch (IllegalStateException e)
		  {
		      complain("Error launching purchase flow. " + e.getMessage());
		  }	
	
	 }
	 
	 public void QueryAndConsumeInventory(String[] skuTypeList)
	 {
		 // Stored before the setup check so that the query run when setup finishes still consumes
		 // these products.
		 mSkuTypeList=skuTypeList;
		 if (mHelper==null ||!mHelper.mSetupDone||mHelper.mService == null)
		 {
			 D.logError(TAG,"Query And Consume Inventory Fail: Helper Not SetupDone.");
			 return;
		 }
		 D.logDebug(TAG,"Query And Consume Inventory.");
	    	  
		    try {
		          mHelper.queryInventoryAsync(mGotInventoryListener);
		       } catch (IabHelper.IabAsyncInProgressException e) {
		          complain("Error querying inventory. Another async operation in progress.");
		       } catch (IllegalStateException e)
		       {
		          complain("Error querying inventory. " + e.getMessage());
		       }	 
	 }
	 public void QueryInventoryDetail(String[] skuTypeList)
	 {
		 mSkuTypeListForDetail=skuTypeList;

		 if (mHelper==null ||!mHelper.mSetupDone||mHelper.mService == null)
		 {
			 D.logError(TAG,"Query Inventory Detail Fail: Helper Not SetupDone.");
			 return;
		 }
		 D.logDebug(TAG,"Query Inventory Detail.");
	    	  
		    try {
	              // The array is copied into a List for the helper's query; the detail results
	              // reach mGotInventoryListener.
	              List<String> listSkuDetail = new ArrayList<>() ;
	              for (int j = 0; j < Array.getLength(mSkuTypeListForDetail); j++)
	              {
	            	  listSkuDetail.add((String)Array.get(mSkuTypeListForDetail, j));
	              }
		          mHelper.queryInventoryAsync(true,listSkuDetail,null,mGotInventoryListener);
		       } catch (IabHelper.IabAsyncInProgressException e) {
		          complain("Error querying inventory. Another async operation in progress.");
		       } catch (IllegalStateException e)
		       {
		          complain("Error querying inventory. " + e.getMessage());
		       }	 
		    
	 }
	 
	 


	   // Callback for when a purchase is finished
	   IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	      public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	         D.logDebug(TAG,"Purchase finished: " + result + ", purchase: " + purchase);

	         if (mHelper == null) return;

	         // Read before the failure check so failure reports carry the player id too; it stays
	         // "" when no purchase came back.
	         String strPayerId="";
	         if(purchase!=null)
	        	  strPayerId=purchase.getDeveloperPayload();
	         
	         if (result.isFailure()) {
	            complain("Error purchasing: " + result);
				NotifyPurchaseFail(purchase, strPayerId, "PurchaseFail");
				NoticeWaitForPurchase(false);
	            return;
	         }
	         if (!verifyDeveloperPayload(purchase)) {
	            complain("Error purchasing. Authenticity verification failed.");
				NotifyPurchaseFail(purchase, strPayerId, "VerifyFail");
				NoticeWaitForPurchase(false);
	            return;
	         }
	         D.logDebug(TAG,"Purchase successful.");
			// The mask stays on; mConsumeFinishedListener turns it off once consumption ends.
			NotifyPurchaseSucc(purchase,strPayerId,true);
	         

	         
	      }
	   };

		void NoticeWaitForPurchase(Boolean isWaiting)
		{
			// A null Boolean would throw here when it is unboxed.
			String isWaitingString = isWaiting?"true":"false";
			mCallback.OnNotifyChangeMaskState(isWaitingString);
		}
		/**
		 * orderId holds the developer payload and is written as "playerId", giving e.g.
		 * {"playerId":"p1","originalJson":"...","signature":"...","isNotifyUser":true}.
		 */
		void NotifyPurchaseSucc(Purchase purchase,String orderId,boolean isNofityUser)
		{

			String originalJson = purchase.getOriginalJson();
			String sign = purchase.getSignature();

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("playerId",orderId);
				jsonObject.put("originalJson", originalJson);
				jsonObject.put("signature", sign);
				jsonObject.put("isNotifyUser", isNofityUser);
			} catch (JSONException e) {
				// On a JSON error nothing is saved, reported or consumed.
				return;
			}
			String paymentData = jsonObject.toString();
			// 保存本地的订单
			SaveLocalPurchaseInfo(paymentData);

			mCallback.OnGoolePaySucc(paymentData);
			
			// Consume the purchase.
            D.logDebug(TAG, "Starting consumption.");
            try {
            	// On success the consume listener calls NotifyConsumeSucc, which queries again for
            	// the next owned product.
            	mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                complain("Error consuming gas. Another async operation in progress.");
                if (isNofityUser)
					NotifyConsumeFail(purchase,orderId,"ConsumeAnotherIsProgress");
                return;
            }catch(IllegalStateException e)
            {
                complain("Error consuming gas. " + e.getMessage());
            }
		}

		/**
		 * Sends e.g. {"playerId":"p1","productId":"gem1","error":"NotSetup"}, taking the product
		 * from the purchase when there is one and otherwise from mCurrentPaySku.
		 */
		void NotifyPurchaseFail(Purchase purchase,String orderId,String error)
		{
			String strSku="";
			if(purchase!=null)
				strSku=purchase.getSku();
			
			if(strSku=="")
				strSku=mCurrentPaySku;
			
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("playerId",orderId);
				jsonObject.put("productId", strSku);
				jsonObject.put("error", error);
			} catch (JSONException e) {
				return;
			}
			mCallback.OnPaymentFail(jsonObject.toString());
			mCurrentPaySku = "";
			D.logError(TAG, "NotifyPurchaseFail: "+jsonObject.toString());
		}
		
		/**
		 * Re-running the query consumes the next owned product in mSkuTypeList; the loop ends when
		 * the listener finds none.
		 */
		void NotifyConsumeSucc(Purchase purchase,String orderId)
		{
			if(mSkuTypeList!=null)
				QueryAndConsumeInventory(mSkuTypeList);
		}		
		
		void NotifyConsumeFail(Purchase purchase,String orderId,String error)
		{
		}	   
	
	   // Called when consumption is complete
	   IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
	       // Turns the mask off whether or not the consume worked; on failure it only logs, and
	       // the saved purchase entry stays.
	       public void onConsumeFinished(Purchase purchase, IabResult result) {
	           if (mHelper == null) return;

				NoticeWaitForPurchase(false);
	           String strPayerId=purchase.getDeveloperPayload();
	           
	           if (result.isSuccess()) {
	              D.logDebug(TAG, "End consumption flow.");         
					NotifyConsumeSucc(purchase,strPayerId);

	           }
	           else {
	              complain("Error while consuming: " + result);
	           }

	       }
	   };


		boolean verifyDeveloperPayload(Purchase p) {
		   return true;
		}

}

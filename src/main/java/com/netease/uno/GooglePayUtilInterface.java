/*
 * Static entry points meant for Unity code, each forwarding to the shared GooglePayUtil instance,
 * with results sent back through UnityPlayer.UnitySendMessage. Init must run first; until then
 * every other call does nothing or returns "".
 */
package com.netease.uno;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class GooglePayUtilInterface {
	/**
	 * Each callback calls the Unity method of the same name on the "PaymentManager" object, except
	 * price details, which go to "PaymentHelperManager".
	 */
	static IGooglePayUtilCallback googlePayUtilCallback = new IGooglePayUtilCallback() {
		@Override
		public void OnGoolePaySucc(String data) {
			UnityPlayer.UnitySendMessage("PaymentManager", "OnGoolePaySucc", data);
		}

		@Override
		public void OnPaymentFail(String data) {
			UnityPlayer.UnitySendMessage("PaymentManager", "OnPaymentFail", data);
		}

		@Override
		public void OnNotifyChangeMaskState(String data) {
			UnityPlayer.UnitySendMessage("PaymentManager", "OnNotifyChangeMaskState", data);
		}

		@Override
		public void OnQueryInventoryDetail(String data) {
			UnityPlayer.UnitySendMessage("PaymentHelperManager", "OnQueryInventoryDetail", data);
		}
	};
	/**
	 * Builds the shared instance only if absent, so this callback is used only when nothing else
	 * created it first; calling Init again gives the same instance a new helper.
	 */
	public static void Init(Activity activity,String keyString) {
		GooglePayUtil.InitGooglePayUtil(googlePayUtilCallback);
		GooglePayUtil.sInst.Init(activity,keyString);
	}

	public static void Destroy() {
		if (GooglePayUtil.sInst != null) {
			GooglePayUtil.sInst.Destroy();
		}
	}

	public static void DoPayAction(String productId,String playerId) {
		if (GooglePayUtil.sInst != null) {
			GooglePayUtil.sInst.DoPayAction(productId,playerId);
		}
	}

	public static void QueryAndConsumeInventory(String[] productList) {
		if (GooglePayUtil.sInst != null) {
			GooglePayUtil.sInst.QueryAndConsumeInventory(productList);
		}
	}
	public static void QueryInventoryDetail(String[] productList) {
		if (GooglePayUtil.sInst != null) {
			GooglePayUtil.sInst.QueryInventoryDetail(productList);
		}
	}

	public static void LoadLocalPurchaseInfo() {
		if (GooglePayUtil.sInst != null) {
			GooglePayUtil.sInst.LoadLocalPurchaseInfo();
		}
	}

	public static void RemoveLocalPurchaseInfo(String data) {
		if (GooglePayUtil.sInst != null) {
			GooglePayUtil.sInst.RemoveLocalPurchaseInfo(data);
		}
	}

	public static  void ClearAllLocalPurchaseInfo() {
		if (GooglePayUtil.sInst != null) {
			GooglePayUtil.sInst.ClearAllLocalPurchaseInfo();
		}
	}

	/**
	 * Returns "" both when there is no instance and when no saved purchase matches.
	 */
	public static  String GetLocalPurchaseInfo(String productId) {
		if (GooglePayUtil.sInst != null) {
			return GooglePayUtil.sInst.GetLocalPurchaseInfo(productId);
		}
		return "";
	}
	
	public static void SetPaymentLockStatus(String productId,String playerId){
		if (GooglePayUtil.sInst != null) {
			GooglePayUtil.sInst.SetPaymentLockStatus(productId,playerId);
		}
	}
	public static String GetPaymentLockStatus(String productId){
		if (GooglePayUtil.sInst != null) {
			return GooglePayUtil.sInst.GetPaymentLockStatus(productId);
		}
		return "";
	}

}

/*
 * Handles connectivity broadcasts. Below API 21 it looks up the Wi-Fi and mobile NetworkInfo by
 * type and shows a toast saying which of the two are connected. From API 21 on it scans all
 * networks, picks a connected one with Wi-Fi preferred, and sets the static Common.ISWIFI and
 * Common.ISMOBILE flags without showing anything. Because the flags are static, they hold the
 * result of the last broadcast handled.
 */
package com.ixtato.paike.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.Toast;

import com.ixtato.paike.service.Common;

public class NetWorkStateReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// getAllNetworks and getNetworkInfo(Network) exist only from API 21, so older devices use
		// the type-based lookup.
		if (Build.VERSION.SDK_INT < 21) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiNetworkInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobNetworkInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// The four branches cover every combination of the two states, and a null mobile info
			// counts as disconnected.
			if (wifiNetworkInfo.isConnected() && mobNetworkInfo != null && mobNetworkInfo.isConnected()) {
				Toast.makeText(context, "WIFI已连接,移动数据已连接",
						Toast.LENGTH_SHORT).show();
			} else if (wifiNetworkInfo.isConnected()
					&& (mobNetworkInfo == null || !mobNetworkInfo.isConnected())) {
				Toast.makeText(context, "WIFI已连接,移动数据已断开",
						Toast.LENGTH_SHORT).show();
			} else if (!wifiNetworkInfo.isConnected()
					&& mobNetworkInfo != null && mobNetworkInfo.isConnected()) {
				Toast.makeText(context, "WIFI已断开,移动数据已连接",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "WIFI已断开,移动数据已断开",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			
			//获取手机的连接服务管理器，这里是连接管理器类
			ConnectivityManager connectivityManager = (ConnectivityManager) context  
	                .getSystemService(Context.CONNECTIVITY_SERVICE);  
	        Network[] networks = connectivityManager.getAllNetworks();  
	        NetworkInfo networkInfo = null;  
	        StringBuilder sb = new StringBuilder();  
	        // After the loop, networkInfo holds a connected Wi-Fi network if there is one, else a
	        // connected mobile network, and the flags below are decided from it.
	        for (int i = 0; i < networks.length; i++){  
	            NetworkInfo info = connectivityManager.getNetworkInfo(networks[i]);  
	            // Networks for which the manager returns no info are skipped.
	            if (info == null) continue;
	            sb.append(info.getTypeName() + " connect is "+ info.isConnected());  
	            // Type names are compared exactly with "WIFI" and "MOBILE". Example: for [MOBILE
	            // connected, WIFI connected], MOBILE is taken first and then replaced by WIFI. For
	            // [WIFI connected, MOBILE connected], WIFI is kept because networkInfo is no
	            // longer null.
	            if (info.isConnected() && (info.getTypeName().equals("WIFI")
	                    || (networkInfo == null && info.getTypeName().equals("MOBILE")))) {
	                networkInfo = info;
	            }
	        }  
	        // networkInfo is null when no Wi-Fi or mobile network is connected. In that case
	        // both flags are cleared.
	        if (networkInfo != null && networkInfo.getTypeName().equals("WIFI") && networkInfo.isConnected()){  
	        	// Wi-Fi wins even when mobile data is also connected, so ISMOBILE is false here.
	        	Common.ISWIFI=true;
	        	Common.ISMOBILE=false;
	        }else if(networkInfo != null&& networkInfo.getTypeName().equals("MOBILE")  
	                    && networkInfo.isConnected()){
	            Common.ISWIFI=false; 
	            Common.ISMOBILE=true;
	        }
	        else if(networkInfo != null && networkInfo.getTypeName().equals("WIFI")  
                    && networkInfo.isConnected() && networkInfo.getTypeName().equals("MOBILE")  
                    && networkInfo.isConnected()){
	        	Common.ISWIFI=true;
	        	Common.ISMOBILE=false;
	        }
	        else {
	        	Common.ISWIFI=false;
	        	Common.ISMOBILE=false;
	        }
	        
		}
	}
}

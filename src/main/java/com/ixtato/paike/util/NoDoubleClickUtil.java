/*
 * Throttles clicks across the app. isNotFastClick returns true only when more than DELAY ms have
 * passed since the last accepted call, and all callers share one static timestamp.
 */
package com.ixtato.paike.util;

public class NoDoubleClickUtil {
	  public static final int DELAY = 1000;  
	  private static long lastClickTime = 0;  
	       
	  public static boolean isNotFastClick() {  
	        
	      boolean notFastClick = false;         
	        
	      long currentTime = System.currentTimeMillis();  
	        
	      // Example: after a call accepted at 5000, a call at 5800 returns false and keeps the old
	      // time, and a call at 6001 is accepted.
	      if (currentTime - lastClickTime > DELAY) {  
	          
	          notFastClick = true;  
	            
	          lastClickTime = currentTime;  
	            
	      }  
	        
	      return notFastClick;  
	        
	  }  
}

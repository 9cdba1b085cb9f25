/*
 * Debug-gated wrappers around android.util.Log that tag each message with the simple class name of
 * the passed object.
 */
package com.youdao.dict.common.utils;

import android.util.Log;

import com.youdao.dict.DictSetting;

public class L {
	
	/**
	 * Starts from DictSetting.ON_TEST; while false, every logging call does nothing.
	 */
	private static boolean sDebug = DictSetting.ON_TEST;

	public static void setDebug(boolean debug){
		sDebug = debug;
	}

	public static void d(Object obj, String info){
		if(sDebug){
			Log.d(obj.getClass().getSimpleName(), info);
		}
	}
	
	public static void w(Object obj, String info){
		if(sDebug){
			Log.w(obj.getClass().getSimpleName(), info);
		}
	}
	
	public static void e(Object obj,String info){
		if(sDebug){
			Log.e(obj.getClass().getSimpleName(), info);
		}
	}
	
	public static void e(Object obj,String info,Throwable tr){
		if(sDebug){
			Log.e(obj.getClass().getSimpleName(), info,tr);
		}
	}
}

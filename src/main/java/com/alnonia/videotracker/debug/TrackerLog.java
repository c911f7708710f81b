/*
 * Static logging front end that filters messages by a global level, prefixes each one with a local
 * timestamp in square brackets and forwards it to a replaceable ITextTracer. Each level method
 * follows the same steps: drop the message if the level is below logLevel or the message is null,
 * then format the time and call the tracer. Any exception thrown while writing is logged to
 * Android's Log under tag "Alnonia" instead of reaching the caller.
 */
package com.alnonia.videotracker.debug;

import android.annotation.SuppressLint;
import android.util.Log;

import com.alnonia.videotracker.util.SDKErrorReporter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志跟踪点
 * @hidden
 */
public class TrackerLog
{		
	/**
	 * A null tracer is allowed: every level method checks for it and then drops the message.
	 */
	private static ITextTracer _defaultInstance = new DefaultTextTracer();
	@SuppressLint("SimpleDateFormat")
	static SimpleDateFormat _formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Replaces the tracer for all later calls from any class, since the field is static.
	 */
	public static void setTracker(ITextTracer textTracer)
	{
		try {
			_defaultInstance = textTracer;
		} catch (Exception e) {
			SDKErrorReporter.getInstance().Report(e.getMessage());
		}
	}	
	
	public static void e(String tag, String msg) //级别高  
    {  
		// A message passes when logLevel is at or below its level. Example: with logLevel =
		// WARNNING (3), i (1) returns here while e (4) is written.
		if(logLevel>ERROR){
			return;
		}
		if (msg == null) {
			return;
		}
        try {  
        	if(_defaultInstance !=null){
				Date d = new Date();
				String time = _formatter.format(d);
				_defaultInstance.e(tag, "[" + time + "]" + msg);
        	}
        } catch (Exception e) {
			// Tracer failures end here, so a broken tracer cannot make logging throw into callers
			// such as the update timer.
			Log.e("Alnonia", "TextTracer.write error : " + e.getMessage(), e);
		}
    }  
    public static void d(String tag, String msg) //级别低  
    {  
		if(logLevel>DEBUG){
			return;
		}
		if (msg == null) {
			return;
		}
        try {
        	if(_defaultInstance !=null){
				Date d = new Date();
				String time = _formatter.format(d);
				_defaultInstance.d(tag, "[" + time + "]" + msg);
        	}
        } catch (Exception e) {
			Log.e("Alnonia", "TextTracer.write error : " + e.getMessage(), e);
		}
    }  
    public static void i(String tag, String msg)  
    {  
		if(logLevel>INFO){
			return;
		}  
		if (msg == null) {
			return;
		}
        try {
        	if(_defaultInstance !=null){
				Date d = new Date();
				String time = _formatter.format(d);
				_defaultInstance.i(tag, "[" + time + "]" + msg);
        	}
        } catch (Exception e) {
			Log.e("Alnonia", "TextTracer.write error : " + e.getMessage(), e);
		}
    }  
    public static void v(String tag, String msg)  
    {  
    	if(logLevel>VERBOSE){
    		return;
    	}
		if (msg == null) {
			return;
		}
        try {
	    	if(_defaultInstance !=null){
				Date d = new Date();
				String time = _formatter.format(d);
				_defaultInstance.v(tag, "[" + time + "]" + msg);
        	}
        } catch (Exception e) {
			Log.e("Alnonia", "TextTracer.write error : " + e.getMessage(), e);
		}
    }  
    public static void w(String tag, String msg)  
    {  
		if(logLevel>WARNNING){
			return;
		}
		if (msg == null) {
			return;
		}
        try {
        	if(_defaultInstance !=null){
				Date d = new Date();
				String time = _formatter.format(d);
				_defaultInstance.w(tag, "[" + time + "]" + msg);
        	}
        } catch (Exception e) {
			Log.e("Alnonia", "TextTracer.write error : " + e.getMessage(), e);
		}
    }

    /**
     * Same filtering as e(tag, msg), but the exception is also passed to the tracer.
     */
    public static void e(String tag, String msg, Exception e)  //级别高  
    {  
		if(logLevel>ERROR){
			return;
		}
		if (msg == null) {
			return;
		}
        try {
        	if(_defaultInstance !=null){
				Date d = new Date();
				String time = _formatter.format(d);
				_defaultInstance.e(tag, "[" + time + "]" + msg,e);
        	}
        } catch (Exception ex) {
			Log.e("Alnonia", "TextTracer.write error : " + ex.getMessage(), ex);
		}
    }  

	//--------------------------------------------
    //debug log switch
	//--------------------------------------------//
	public static final int NONE=10;
	/**
	 * Higher numbers are more severe; NONE (10) is above every level, so setting logLevel to it
	 * drops all messages.
	 */
	public static final int ERROR=4;
	public static final int WARNNING=3;
	public static final int DEBUG=2;
	public static final int INFO=1;
	public static final int VERBOSE=0;
	/**
	 * Public and mutable; the default VERBOSE (0) lets every level through.
	 */
	public static int logLevel = VERBOSE;
}

/*
 * Turns recorded stall durations and played seconds into a 0–100 fluency score, and counts stalls
 * inside a recent time window. Both score methods use the same formula: 100·T / (2·(2·stalls +
 * total stall seconds) + T), where T is the viewed time. The recent variants assume the span list
 * and the date list are appended oldest first, so the newest entries sit at the end.
 * getRecentStickTimes prunes the date list it is given in place.
 */
package com.alnonia.videotracker.core;

import com.alnonia.videotracker.debug.TrackerLog;

import java.util.ArrayList;
import java.util.Date;

class FluencyInfoProvider {
	public FluencyInfoProvider() {}

	public static int getFluency(ArrayList<Double> stickTimeSpans, double viewedTimeFromLastCountToNow)
	{
		// Clamping T to at least 1 keeps the denominator positive, so a play with no stalls scores
		// 100 instead of dividing zero by zero.
		if (viewedTimeFromLastCountToNow < 1) {
			viewedTimeFromLastCountToNow = 1;
		}
		int stickCount = getStickTimes(stickTimeSpans);
		double stickDuration = getTotalStickDuration(stickTimeSpans);
		double totalStickScore = stickCount * 2 + stickDuration;
		// Example: two stalls lasting 3 s in total over 60 s give a score of 2·2+3 = 7, and
		// 100·60/(14+60) = 81.08, which rounds to 81.
		int fluency = (int)Math.round(100.0 * viewedTimeFromLastCountToNow / (2.0 * totalStickScore + viewedTimeFromLastCountToNow));
		return fluency;
	}

	public static int getStickTimes(ArrayList<Double> stickTimeSpans) {
		if(stickTimeSpans==null) return 0;
		return stickTimeSpans.size();
	}

	public static double getTotalStickDuration(ArrayList<Double> stickTimeSpans) {
		if(stickTimeSpans==null) return 0;
		double duration = 0;
        for (int i = 0; i < stickTimeSpans.size(); i++) {
            duration += stickTimeSpans.get(i);
        }
        return duration;
	}
	
	public static int getRecentStickTimes(ArrayList<Date> stickdates, int minutes) {
		
		if(minutes<=0) return 0;		
		
		double timelimit= minutes*60*1000;
		
		if(stickdates==null) return 0;
		
		Date now=new Date();
		
		// Old dates are removed from the front until the first one inside the window, so the
		// caller's list is left holding only recent stalls.
		while( stickdates.size()>0 && ((now.getTime()- stickdates.get(0).getTime())> timelimit )) {
			stickdates.remove(0);
		}
		
		return stickdates.size();
		
	}
	
	public static int getRecentMinuteStickTimes(ArrayList<Date> stickdates, int minutes) {
		
		if(minutes<=0) return 0;		
		
		double timelimit= minutes*60*1000;
		
		if(stickdates==null) return 0;
		
		Date now=new Date();
		
		// Stops at the first date inside the window and counts it and everything after it, leaving
		// the list unchanged; it returns 0 when every date is older.
		for(int i=0;i<stickdates.size();i++){
			
			if((now.getTime()- stickdates.get(i).getTime())<= timelimit ){
				return stickdates.size()-i;
			}
		}
		
		return 0;
		
	}
	
	/**
	 * The stall count comes from the caller, and the duration is the sum of that many newest
	 * spans.
	 */
	public static int getRecentFluency(ArrayList<Double> stickTimeSpans,int recentStickTimes, double maxViewedTimeAscending) {
		if (maxViewedTimeAscending < 1) {
			maxViewedTimeAscending = 1;
		}
		int stickCount = recentStickTimes;
		double stickDuration = getRecentTotalStickDuration(stickTimeSpans, recentStickTimes);
		
		TrackerLog.i("Info", "最近卡的时长为 "+stickDuration);
		
		double totalStickScore = stickCount * 2 + stickDuration;
		
		TrackerLog.i("Info", "stickScore = "+totalStickScore);
		
		int fluency = (int)Math.round(100.0 * maxViewedTimeAscending / (2.0 * totalStickScore + maxViewedTimeAscending));
		
		return fluency;
	}
	
	public static double getRecentTotalStickDuration(ArrayList<Double> stickTimeSpans,int recentStickTimes) {
		
		if(stickTimeSpans==null) return 0;		
		
		// A count larger than the list is cut down to the list size, so at most every span is
		// summed.
		if(stickTimeSpans.size()<recentStickTimes)
			recentStickTimes=stickTimeSpans.size();
		
        double duration = 0;
        
        for (int i = 0; i < recentStickTimes; i++) {
            // Reads backwards from the end, so the newest recentStickTimes spans are summed.
            duration += stickTimeSpans.get(stickTimeSpans.size()-1-i);
        }
        return duration;
	}
}

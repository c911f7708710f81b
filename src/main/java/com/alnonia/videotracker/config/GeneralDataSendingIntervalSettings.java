/*
 * Maps a video's duration in seconds to how often, in seconds, tracking data is sent, using a
 * table of six thresholds filled in the constructor. GetSendingInterval sorts the table's keys
 * ascending and picks the first threshold at or above the duration, or the largest one if none is
 * reached.
 */
package com.alnonia.videotracker.config;

import android.annotation.SuppressLint;

import com.alnonia.videotracker.debug.TrackerLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class GeneralDataSendingIntervalSettings {

	private HashMap<Integer,Integer> _settings=null;
	
	public GeneralDataSendingIntervalSettings(){
		_settings=new HashMap<Integer,Integer>();
		
		// If any AddSetting call throws, the entries after it are skipped and the error is only
		// logged.
		try{
			//video duration seconds -> sending interval seconds
			AddSetting(30, 5);
			AddSetting(60, 10);
			AddSetting(150, 15);
			AddSetting(300, 20);
			AddSetting(600, 30);
			AddSetting(900, 60);
		}
		catch(Exception ex){
			TrackerLog.e("error", ex.getLocalizedMessage());
		}
	}
	
	private void AddSetting(int videoDurationSeconds,int dataSendingIntervalSeconds) throws Exception{
		
		if(videoDurationSeconds<=0&&dataSendingIntervalSeconds<=0){
			throw new Exception("Interval must > 0");
		}
		
		_settings.put(videoDurationSeconds, dataSendingIntervalSeconds);
		
	}
	
	private void RemoveSetting(int videoDurationSeconds){
		
		if(_settings.containsKey(videoDurationSeconds)){
			_settings.remove(videoDurationSeconds);
		}
		
	}
	
	public int GetSendingInterval(int videoDurationSeconds){
		//value of the smallest key not below the duration, else of the largest key
		if(videoDurationSeconds<0){
			// The error is only logged and the scan still runs, so -5 lands on the 30 key and
			// returns 5.
			TrackerLog.e("Error", "videoDurationSeconds must be bigger than 0.");
		}
		
		// HashMap keys come in no set order, so they are sorted first; for 200 seconds the scan
		// stops at 300 and returns 20.
		ArrayList<Integer> keyArray=getSortedKeyArray(true);
		
		int arrayLength=keyArray.size();

		for (int i = 0; i < arrayLength; i++) {
			if(videoDurationSeconds<=keyArray.get(i)){
				return _settings.get(keyArray.get(i));
			}
		}
		
		// No threshold reached the duration, so the largest key answers: 1000 seconds falls
		// through to 900 and gets 60.
		return _settings.get(keyArray.get(arrayLength-1));
		
	}
	
	private ArrayList<Integer> getSortedKeyArray(Boolean asc){

		ArrayList<Integer> keyArray=new ArrayList<Integer>();
		
		for (Integer key : _settings.keySet()) { 
			keyArray.add(key);
		}
		
		if(asc){
			Collections.sort(keyArray);
		}else{
			Collections.sort(keyArray,new IntComparator());
		}
		
		return keyArray;
	}
	
	private class IntComparator implements Comparator<Integer> {
		public int compare(Integer a, Integer b) {
			return a > b ? 1 : a == b ? 0 : -1;
		}
	}
	
	private HashMap<Integer,Integer> getSettings(){
		return _settings;
	}
}

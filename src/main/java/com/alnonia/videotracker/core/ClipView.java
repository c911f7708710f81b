/*
 * Sums fractional view increments for one clip index and reports the total as a whole count,
 * rounding to the nearest integer.
 */
package com.alnonia.videotracker.core;

import com.alnonia.videotracker.config.VideoTrackerConfig;

class ClipView
{
	public ClipView(int id)
	{
		_index = id;
	}
	
    private int _index = -1;
    private double _viewCount = 0;
    public void view(double rate)
    {
        _viewCount += rate;
    }
    
    //如果viewCount大于观看阈值，且四舍五入后为0，则设置为1.
    public int getViewCount()
    {
        int returnVal = (int)Math.round(_viewCount); 
        // Math.round sends totals below 0.5 to 0, so, for example, a total of 0.4 with a threshold
        // of 0.3 reports 1 instead of 0.
        if (returnVal == 0 && _viewCount > VideoTrackerConfig.getClipViewedThreasholdRate())
        {
            returnVal = 1;
        }
        return returnVal;
    }
    
    public int getIndex()
    {
        return _index;
    }
}

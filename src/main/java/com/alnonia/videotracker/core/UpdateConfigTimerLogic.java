/*
 * Keeps the tracker's runtime settings in Config current by downloading a per-profile config
 * script every five minutes on a background Timer. Each tick resets Config's repeat count and
 * calls UpdateConfig, which fetches the text over HTTP and hands its lines to OnComplete. Each
 * failure goes to configUpdateFail, which raises the repeat count and calls UpdateConfig again, so
 * retries run as mutual recursion on the timer thread. Once the retry budget is spent, a copy
 * saved in the cookie store after an earlier successful parse is parsed instead, at most once.
 * Parsed values go into Config, and listeners on the event manager hear when the send frequency
 * changes.
 */
package com.alnonia.videotracker.core;

import com.alnonia.videotracker.config.VideoTrackerConfig;
import com.alnonia.videotracker.debug.TrackerLog;
import com.alnonia.videotracker.store.CookieStore;
import com.alnonia.videotracker.util.StringUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 *
 * @hidden
 *
 */
public class UpdateConfigTimerLogic {

	//前后都最多请求3次，即最多尝试6次
	private static final int MAX_CFG_SERVER_COUNT = 2; //最多两次更新SendFrequency
	/**
	 * Compared with Config's repeat count: counts 0 to 2 pick the primary address and 3 or more
	 * pick the backup. configUpdateFail stops after 3 failures with no backup, or after 6 with
	 * one.
	 */
	private static final int MAX_SINGLE_REPEAT_COUNT = 3; //本地配置服务器可重复次数，即切换为备用配置服务器的次数
	private static final int _updateConfigInterval = 1000 * 60 * 5; //更新配置文件的时间间隔，5分钟
	
	/**
	 * Both base addresses are read once in the constructor and are not refreshed when Config
	 * changes later.
	 */
	private static String _sourceUrl = null;
	private static String _backupSourceUrl = null;
	/**
	 * Rebuilt from a base address at the start of each attempt, so query suffixes from earlier
	 * attempts never pile up.
	 */
	private static String _targetUrl = null;    //请求地址，由配置服务器地址、profileId和随机数组成
	private static String _profileId = null;
	
	private static UpdateConfigTimerLogic _instance = null;
	private Timer _updateConfigTimer = null;
	protected TimerTask _updateConfigTimerTask = null;
	
	/**
	 * Starts at 0, so the first parsed send frequency that is not 0 counts as a change and fires
	 * the update events.
	 */
	private long _oldSendFrequency = 0;
	
	private static boolean _isTimerBegin = false;

	/**
	 * Cleared after a successful parse or after one read of the cookie copy, and never set back to
	 * true, so the fallback runs at most once per instance.
	 */
	private boolean _isNeededGetConfigFromConcreteStorage = true;   //是否需要读cookie里的配置
	
	private int _updatedCount = 0; //SendFrequency被更新的次数，如果超过MAX_CFG_SERVER_COUNT，则不再记录
	
	private CookieStore _cookieStore = null;
	
	private boolean _haveFailed = false;
	
	private EventListenerManager _configChangedEventListenerManager = null;
	
	/**
	 * Package-private and reached through getInstance; Config must already hold the addresses,
	 * profile id and context when the first instance is built.
	 */
	UpdateConfigTimerLogic()
	{
		//初始化一些属性
		_sourceUrl = Config.getInstance().getSourceUrl();
		_backupSourceUrl = Config.getInstance().getBackupSourceUrl();
		_profileId = Config.getInstance().getProfileId();
		_cookieStore = CookieStore.getInstance(
				"concreteStore", 
				Config.getInstance().getContext());
		_configChangedEventListenerManager = new EventListenerManager();
	}
	public static UpdateConfigTimerLogic getInstance()
	{
		if(_instance==null){
			//double-checked locking: only lock while the instance is not yet created
			synchronized (UpdateConfigTimerLogic.class) {
				if(_instance==null)
					_instance = new UpdateConfigTimerLogic();	
			}
		}
		return _instance;
	}
	
	/**
	 * Only the first call creates the Timer. Its task runs at once (delay 0) and then every 5
	 * minutes on the Timer's thread, and later calls do nothing.
	 */
	public void beginUpdateConfigTimer()
	{
		if(!_isTimerBegin){
			_isTimerBegin = true;
			_updateConfigTimer = new Timer();
			_updateConfigTimerTask = new TimerTask()
			{
				@Override
				public void run()
				{
					UpdateConfig_Tick();
				}
			};
			_updateConfigTimer.schedule(_updateConfigTimerTask, 0,_updateConfigInterval);
		}
	}
	
	/**
	 * Resetting the repeat count gives each period a full retry budget that starts again from the
	 * primary address.
	 */
	private void UpdateConfig_Tick()
	{
		try
		{
			Config.getInstance().setRepeatCount(0);		
			UpdateConfig();
		}
		catch (Exception e)
		{
			TrackerLog.e("Error","UpdateConfigTimerLogic.UpdateConfig_Tick - Error occur while getting config message: " + e.getMessage(),e);
		}
	}
	
	private void UpdateConfig()
	{
		// State 3 marks an attempt in progress; the parse and failure paths below set it back to
		// 1.
		Config.getInstance().setConfigUpdateState(3);
				
		//得到要查询的服务器地址
		_targetUrl = (Config.getInstance().getRepeatCount() < MAX_SINGLE_REPEAT_COUNT)?_sourceUrl:_backupSourceUrl;
		
		// A null or empty chosen address counts as a failed attempt, which still raises the repeat
		// count.
		if (!StringUtil.isNullOrEmpty(_targetUrl))
		{
			//如果地址不为空，则开始请求配置文件
			HttpClient httpClient = null;
			try
			{	
				Random rd = new Random();
				// Example: base address plus profile id "p1" gives base + "p1.js?sn=0.52…"; the
				// random double in [0,1) makes each request URL differ.
				_targetUrl += _profileId + ".js?sn=" + rd.nextDouble();

				HttpGet getMethod = new HttpGet(_targetUrl);
				
				HttpParams httpParams = new BasicHttpParams();
				// Both the connect and read timeouts are 30 s, so one stalled attempt can hold the
				// timer thread for that long.
				int timeoutConnection = 30000; //ms (30s)
				HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
				int timeoutSocket = 30000; //ms (30s)
				HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
				
				
				httpClient = new DefaultHttpClient(httpParams);
				HttpResponse response = httpClient.execute(getMethod);
				
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){

					// Read from inputStream
					HttpEntity httpEntity = response.getEntity();
					// Only a streaming entity is read; any other entity is treated as a failed
					// download.
					if(httpEntity.isStreaming()){
						InputStream fileInStream = httpEntity.getContent();
						BufferedReader reader = new BufferedReader(new InputStreamReader(fileInStream));  
						String line = null; 
						List<String> configInfos = new ArrayList<String>();
						while ((line=reader.readLine())!=null) {
							// Read config file line by line
							configInfos.add(line);
						}
						reader.close();
						// Config request complete
						OnComplete(configInfos); 
					}
					else{
						// Config request error occurs
						TrackerLog.i("Error", "UpdateConfigTimerLogic.UpdateConfig - Error occur while getting config message: read config file error!");
						configUpdateFail();
					}
				}
				else{
					TrackerLog.i("Error", "UpdateConfigTimerLogic.UpdateConfig - Error occur while getting config message: http request can't get a correct return code!");
					configUpdateFail();
				}
			}
			catch(Exception ex){
				TrackerLog.e("Error", "UpdateConfigTimerLogic.UpdateConfig - Error occur while getting config message: " + ex.getMessage(), ex);
				configUpdateFail();
			}
			finally{
				// The connection manager is shut down on every exit path, after OnComplete has
				// already consumed the lines.
				if (httpClient != null)
					httpClient.getConnectionManager().shutdown();
			}
		}
		else
		{
			configUpdateFail();
		}			
	}
	
	/**
	 * 分析配置文件，并更新本地的配置项
	 * <p>如果出错，请返回False
	 */
	private boolean analysisConfigAndUpdateLocalConfig(List<String> configInfos)
	{
		// On success every parsed value is copied into Config before the send frequency is
		// compared with the last one seen; on failure Config keeps its old values.
		ConfigAnalysis configAnalysis = new ConfigAnalysis(configInfos);
		Config config = Config.getInstance();
		if (configAnalysis.Analysis())
		{
			//更新采样率等信息
			config.setSamplingRate(configAnalysis.getSampleRate());
			config.setDestinationAddresses(configAnalysis.getAddrList());
			config.setRealDestinationAddresses(configAnalysis.getRealaddrList());
			config.setBackgroundlc(configAnalysis.getBackgroundlc());
		
			//更新发送频率
			config.setSendFrequency(configAnalysis.getSendFrequency());
			config.setConfigUpdateState(1);
			config.setUpdateSucceed(true);
			_isNeededGetConfigFromConcreteStorage = false;
			
			//在初次获得发送频率，或发送频率发生变化时，发出更新通知
			if (config.getSendFrequency() != _oldSendFrequency)
			{
				_oldSendFrequency = config.getSendFrequency();
				// Only a changed frequency reaches VideoTrackerConfig and fires
				// "_UpdateSfrEventKey", so an unchanged download raises no event.
				VideoTrackerConfig.setDataSendInterval(_oldSendFrequency);
			
				//通知事件管理器
				_configChangedEventListenerManager.notifies(new CusEvent(this, "_UpdateSfrEventKey"));
				
				//记录在当前软件生命周期中，发送频率被更新的次数
				_updatedCount = (++_updatedCount) > MAX_CFG_SERVER_COUNT ? MAX_CFG_SERVER_COUNT: _updatedCount;
				// The count is clamped at 2. The first change gives 1 and fires the first-update
				// event, and later ones stay at 2. So that event fires once unless setUpdatedCount
				// lowers the count.
				if (_updatedCount == 1)
				{
					//如果当前是第一次更新SendFrequency,则发布首次配置更新信号
					_configChangedEventListenerManager.notifies(new CusEvent(this, "_FirstUpdateSfrEventKey"));
				}
			}
			return true;
		}
		else
		{
			TrackerLog.i("Error", "UpdateConfigTimerLogic.analysisConfigAndUpdateLocalConfig - Error occur while getting config message: can't get config info!");
			// State 1 is set even when parsing fails, ending the in-progress mark.
			config.setConfigUpdateState(1);
			return false;
		}
	}
	
	/**
	 *  当配置更新失败时，调用该方法并切换请求地址
	 */
	private void configUpdateFail()
	{		
		try{
			// Example with a backup: failures at counts 0, 1, 2 use the primary, counts 3, 4, 5
			// use the backup, and after the sixth failure the count is 6 and retrying stops.
			Config.getInstance().setRepeatCount(Config.getInstance().getRepeatCount() + 1);
			Config.getInstance().setConfigUpdateState(1);

			//有备用地址时最多尝试6次，否则最多尝试3次
			int maxCount = (_backupSourceUrl==null || _backupSourceUrl.isEmpty()) ? 
					MAX_SINGLE_REPEAT_COUNT: 
						2*MAX_SINGLE_REPEAT_COUNT;
			if (Config.getInstance().getRepeatCount() >= maxCount)
			{
				// The saved copy is the config text stored by OnComplete after a successful parse.
				if (_isNeededGetConfigFromConcreteStorage)
				{
					//从备份中读取配置信息
					String configFromConcreteStorage = _cookieStore.getValue(
							"_GVD_TRACKER_CookieConcreteConfigKey");
					if (configFromConcreteStorage != null)
					{
						//分析配置信息
						List<String> lst = StringUtil.readAllLineToList(configFromConcreteStorage);
						if (lst != null)
						{
							if (!analysisConfigAndUpdateLocalConfig(lst) && !_haveFailed)
							{
								//埋点失败
							    _haveFailed = true;
							}
						}						
					}
					// Cleared even when the saved copy is missing or fails to parse, so the
					// fallback is not retried.
					_isNeededGetConfigFromConcreteStorage = false;
				}
				//只能等待重新更新信息的请求了
				return;
			}
		}
		catch (Exception e)
		{
			TrackerLog.e("Error","UpdateConfigTimerLogic.configUpdateFail - Update Config Fail! Detail Message: " + e.getMessage(),e);
		}

		// Reached only while the budget remains, which bounds the recursion at six nested
		// attempts.
		UpdateConfig();
	}

	//http请求完成时的回调处理
	public void OnComplete(List<String> configInfos)
	{
		try
		{
			//分析, 更新配置文件的相关信息，如果解析出错，则放弃本次结果
			if (analysisConfigAndUpdateLocalConfig(configInfos))
			{
				//将配置内容写入Cookie

				String config = Config.getInstance().getConfigText();
				// Saves Config's config text rather than the raw downloaded lines, under the key
				// the fallback reads back.
				if (null != config)
				{						
					_cookieStore.addOrSetValue(
							"_GVD_TRACKER_CookieConcreteConfigKey", 
							config);
				}
			}
			else
			{
				//尝试从前置Cookie中获取配置
				String configFromConcreteStorage = _cookieStore.getValue(
						"_GVD_TRACKER_CookieConcreteConfigKey");
				// When the downloaded text fails to parse, the cookie copy is tried next, and
				// configUpdateFail is called where that copy is absent or fails.
				if (null == configFromConcreteStorage)
				{
					configUpdateFail();
				}
				//分析配置信息
				List<String> lst = StringUtil.readAllLineToList(configFromConcreteStorage);
				if (null == lst)
				{
					configUpdateFail();
				}
				//更新配置
				if (!analysisConfigAndUpdateLocalConfig(lst))
				{
					configUpdateFail();
				}
			}
		}
		catch (Exception err)
		{
			// An exception here ends the attempt with state 1 and starts no retry.
			Config.getInstance().setConfigUpdateState(1);
			TrackerLog.i("Error", "UpdateConfigTimerLogic.OnComplete - Error occur while completing loading config : " + err.getMessage());
		}
	}
	
	public EventListenerManager getConfigChangedEventListenerManager()
	{
		return _configChangedEventListenerManager;
	}
	
	/**
	 * The event path keeps this between 0 and 2.
	 */
	public int getUpdatedCount()
	{
		return _updatedCount;
	}
	
	public void setUpdatedCount(int newValue)
	{
		_updatedCount = newValue;
	}
}

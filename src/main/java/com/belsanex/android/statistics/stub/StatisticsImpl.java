/*
 * Logs each analytics event and then forwards it to the shared StatisticsAgent, or to
 * StatServerConfig for the server URL. Every method is a one-line pass-through with a debug log in
 * front. onStart is the only place that calls StatisticsAgent.init with a Context.
 */
package com.belsanex.android.statistics.stub;

import android.content.Context;

import com.belsanex.ganga.yj.statistics.DebugLog;
import com.belsanex.ganga.yj.statistics.StatServerConfig;
import com.belsanex.ganga.yj.statistics.StatisticsAgent;

public class StatisticsImpl {
	
	/**
	 * Created eagerly when the class loads, but the field is public and not final, so any caller
	 * can replace the instance that getInstance returns.
	 */
	public static StatisticsImpl instance = new StatisticsImpl();
	
	public static StatisticsImpl getInstance(){
		return instance;
	}
	
	public void login(Object info){
		DebugLog.log("StatisticsImpl login!");
		StatisticsAgent.getInstance().login(info);
	}
	
	public void logout(){
		DebugLog.log("StatisticsImpl logout!");
		StatisticsAgent.getInstance().logout();
	}
	
	public void onExit(){
		DebugLog.log("StatisticsImpl onExit!");
		StatisticsAgent.getInstance().exit();
	}
	
	public void onPause(){
		DebugLog.log("StatisticsImpl onPause!");
		StatisticsAgent.getInstance().onPause();
	}
	
	public void onResume(){
		DebugLog.log("StatisticsImpl onResume!");
		StatisticsAgent.getInstance().onResume();
	}
	
	
	public void onStart(Context con){
		DebugLog.log("StatisticsImpl onStart!");
		StatisticsAgent.init(con);
	}
	
	/**
	 * The argument is cast to String twice: once for the log and once for the config call. A
	 * non-String argument therefore throws ClassCastException in the log line, before the URL is
	 * stored.
	 */
	public void setServerUrl(Object url){
		DebugLog.log("StatisticsImpl serverUrl="+(String)url);
		StatServerConfig.setServerUrl((String)url);
	}
	
	public void updateUser(Object info){
		DebugLog.log("StatisticsImpl updateUser!");
		StatisticsAgent.getInstance().updateUser(info);
	}

}

/*
 * Holds the analytics tracker's app ID and channel ID as public string fields with default values.
 */
package com.brineria.gameworks_tgsdk.unity;

public class QAndroidConfigFile {
	public String TapDB_Tracker_AppID = "YOUR_TAPDB_APP_ID";
	public String TapDB_Tracker_ChannelID = "examplechannel";
}

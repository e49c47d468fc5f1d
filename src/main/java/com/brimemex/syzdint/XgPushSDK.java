/*
 * Turns colon-separated local times of the form yyyy:MM:dd:HH:mm:ss into delays in whole seconds
 * from now. Each delay goes to AlarmReceiver with a title, text and id, and times already past are
 * skipped. The looping variant repeats one message on consecutive days, each with a new id.
 * ClearLocalNotification hands clearing to AlarmReceiver, and parse errors are logged through the
 * activity.
 */
package com.brimemex.syzdint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class XgPushSDK {
	private MainActivity m_Activity = null;
	SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public XgPushSDK(MainActivity context) {
		m_Activity = context;
	}
	
	public void Test()
	{
		ClearLocalNotification();
		
		PushLocalNotification(1, "title1", "content1", "2018:01:10:21:00:00");
		PushLocalNotification(2, "title2", "content1", "2018:01:10:21:01:00");
		PushLocalNotification(3, "title3", "content1", "2018:01:10:21:02:00");
		PushLocalNotification(4, "title4", "content1", "2018:01:10:21:03:00");
		PushLocalNotification(5, "title5", "content1", "2018:01:10:21:04:00");
		PushLocalNotification(6, "title6", "content1", "2018:01:10:21:05:00");
		PushLocalNotification(7, "title7", "content1", "2018:01:10:21:06:00");
		PushLocalNotification(8, "title8", "content1", "2018:01:10:21:07:00");
		PushLocalNotification(9, "title9", "content1", "2018:01:10:21:08:00");
	}
	
	public void PushLocalNotification(long id, String strTitle, String strContent, String strTime) {
		// Anything other than six colon-separated fields is ignored; the six are rejoined into the
		// shape mDateFormat parses.
		String[] parts = strTime.split(":");
		if (parts.length != 6) {
			return;
		}
		try {
			String strDate = parts[0] + "-" + parts[1] + "-" + parts[2] + " " + parts[3] + ":" + parts[4] + ":" + parts[5];
			Date date = mDateFormat.parse(strDate);
			long timeout = date.getTime();
			long timenow = System.currentTimeMillis();
			if (timeout < timenow) {
				return;
			}
			
			// The delay is cut to whole seconds, so a time 90500 ms ahead gives 90.
			AlarmReceiver.startAlarm(m_Activity, strTitle, strContent, (int) ((timeout - timenow)/1000), (int) id);
			
		} catch (Exception e) {
			m_Activity.LogPhone(e.toString());
		}
	}
	
	
	public void PushLocalNotificationLoop(long id, String strTitle, String strContent, String strTime, int dayloop) {
		String[] parts = strTime.split(":");
		if (parts.length != 6) {
			return;
		}
		try {
			String strDate = parts[0] + "-" + parts[1] + "-" + parts[2] + " " + parts[3] + ":" + parts[4] + ":" + parts[5];
			
			Date date1 = mDateFormat.parse(strDate);
			Calendar calender = Calendar.getInstance();
			for (int i = 0; i < dayloop; ++i) {
				calender.clear();
				calender.setTime(date1);
				// Pass i uses the start time moved i days forward; clear resets the calendar
				// before each step.
				calender.add(Calendar.DAY_OF_MONTH, i);
				
				Date date = calender.getTime();
				// Each pass sets id to id*101+1 before the past-time check, so ids differ per day:
				// 1 becomes 102, then 10303. The int cast keeps only the low 32 bits.
				id += id * 100 + 1;
				long timeout = date.getTime();
				long timenow = System.currentTimeMillis();
				if (timeout < timenow) {
					continue;
				}
				
				AlarmReceiver.startAlarm(m_Activity, strTitle, strContent, (int) ((timeout - timenow)/1000), (int) id);
			}
			
		} catch (Exception e) {
			m_Activity.LogPhone(e.toString());
		}
	}
	
	public void ClearLocalNotification() {
		AlarmReceiver.clearNotification(m_Activity);
	}
}

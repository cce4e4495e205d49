package com.nokia.maps.nlp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A class used to get different information like the current time, the account name
 * and the battery state. This class is mostly used for exchanging different types of information
 * with the client application.
 */
public class IdCounter
{
    public final Context context;
    public static volatile AtomicInteger counter = new AtomicInteger(0);
    public Intent batteryIntent = null;

    /**
     * constructor for the class
     * @param context is required for the class to work properly
     */
    public IdCounter(Context context)
    {
        this.context = context;
    }

    /**
     * @return returns the current time of the system
     */
    @SuppressLint("SimpleDateFormat")
    public static String getCurrentTime()
    {
        final SimpleDateFormat formatter = new SimpleDateFormat("hh:mm aa");
        final Calendar calendar = Calendar.getInstance();
        final Date currentTime = calendar.getTime();
        final String time = formatter.format(currentTime);
        return time;
    }

    /**
     * returns the name of the first user-account of the given type,
     * without the part after '@'
     * @param accountTypeName
     * @return name of the user account
     */
    public String getAccountName(String accountTypeName)
    {
        final AccountManager accountManager = AccountManager.get(context);
        Account[] accounts  = accountManager.getAccountsByType(accountTypeName);
        List list = new LinkedList<String>();

        for(Account account : accounts)
        {
            list.add(account.name);
        }

        if(list.isEmpty() || list.get(0) == null)
        {
            return null;
        }

        final String[] names = ((String)list.get(0)).split("@");
        if(names.length > 0 && names[0] != null)
        {
            return names[0];
        }
        return null;
    }

    @SuppressWarnings("ResourceType")
    public boolean isCharging()
    {
        final IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // null as a receiver here means that you will not be informed when charging state changes
        batteryIntent = context.registerReceiver(null, ifilter);
        final int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING;
    }

    public int getBatteryPercent()
    {
        final IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // null as a receiver here means that you will not be informed when charging state changes
        batteryIntent = context.registerReceiver(null, ifilter);
        final int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // missing / unknown status
        if(status == -1 || 
           status == BatteryManager.BATTERY_STATUS_UNKNOWN )
        {
            return -1;
        }
        if(status == BatteryManager.BATTERY_STATUS_FULL)
        {
            return 100;
        }
        final int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        final int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if(level == -1 || scale == -1)
        {
            return -1;
        }
        final float batteryPct = level * 100.0F / scale;
        return (int) batteryPct;
    }
}

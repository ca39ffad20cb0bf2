/*
 * Gathers device and process figures for log reports: device model, OS and SDK version, network
 * class, CPU usage and memory. getNetType reads the Context stored by init, so init must run
 * first. CPU usage comes from two successive /proc samples kept in static fields, and every call
 * to getCPUUsage moves the baseline forward, so each CPU getter reports the interval since the
 * last call of either one. App memory is read in the background, and the last known value is
 * returned.
 */
package com.tencent.tiw.cache.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class Util {
    /**
     * Set by init; getNetType throws a NullPointerException while it is still null.
     */
    private static Context context = null;
    public static void init(Context ctx){
        context = ctx;
    }

    /**
     * 获取设备型号
     */
    public static String getDevType(){
        // Brand and model joined by an equals sign, such as Brand=Model.
        return String.format("%s=%s", Build.BRAND, Build.MODEL);
    }

    /**
     * 获取系统版本，如android 8.1
     */
    public static String getSystemVersion(){
       return Build.VERSION.RELEASE;
    }

    /**
     * 获取sdk版本，如27
     */
    public static String getAndroidSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * 获取当前网络类型
     */
    public static int getNetType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return NetType.NONE;
        }

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No available active network gives NONE; Wi-Fi wins when it is connected or connecting.
        if (activeNetwork != null && activeNetwork.isAvailable()){
            NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(wifi != null){
                NetworkInfo.State state = wifi.getState();
                if(state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)){
                    return NetType.WIFI;
                }
            }
        }else {
            return NetType.NONE;
        }

        // Otherwise the cellular radio type picks 2G, 3G or 4G; any unlisted type gives NONE.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = telephonyManager.getNetworkType();
        switch (networkType){
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return NetType.G2;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return NetType.G3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetType.G4;
        }

        return NetType.NONE;
    }


    private class NetType {

        public static final int NONE = 1;

        public static final int G2 = 2;

        public static final int G3 = 3;

        public static final int G4 = 4;

        public static final int G5 = 5;

        public static final int WIFI = 6;
    }


    /**
     * 两次采样得到的应用cpu时间、总cpu时间和空闲cpu时间
     */
    private static float processCpuTime1 = 0, processCpuTime2 = 0, totalCpuTime1 = 0, totalCpuTime2 = 0, idleCpuTime1 = 0, idleCpuTime2 = 0;
    /**
     * 是否为第一次采样cpu时间
     */
    private static boolean isCpuFirstRun = true;
    /**
     * Latest getCPUUsage result in tenths of a percent, app first and then system.
     */
    private static int[] lastCpuUsage = new int[2];
    /**
     * PSS total in MB from the last finished background read; 0 before the first one.
     */
    private static int lastMemUsage = 0;
    private static boolean isMemCheck = false;
    /**
     * 获取CPU时间片
     */
    private static long getAppCPUTime() {
        long cpuTime = 0;

        try {
            int pid = android.os.Process.myPid();
            // Fields 14 to 17 of this file (indices 13 to 16) are utime, stime, cutime and cstime
            // in clock ticks; any read or parse error yields 0.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/stat")), 1000);
            String line = reader.readLine();
            reader.close();

            String[] toks = line.split(" ");
            if (toks != null && !TextUtils.isEmpty(toks[13])) {
                long utime = Long.parseLong(toks[13]);
                long stime = Long.parseLong(toks[14]);
                long cutime = Long.parseLong(toks[15]);
                long cstime = Long.parseLong(toks[16]);

                cpuTime = utime + stime + cutime + cstime;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return cpuTime;
    }

    /**
     * 获取总的CPU时间和空闲CPU时间，仅在8.0以下系统读取，其余情况记为0
     */
    private static void sampleTotalIdleCpuTime() {
        long idle = 0, total = 0;

        // From Android O on, both values stay 0, so getCPUUsage reports 0.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
                String line = reader.readLine();
                reader.close();

                // The line begins with the label and two spaces, so index 1 is empty and indices 2
                // to 8 are user, nice, system, idle, iowait, irq and softirq; idle counts idle
                // plus iowait.
                String[] toks = line.split(" ");
                if (toks != null && toks.length >= 9) {
                    total = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                            + Long.parseLong(toks[6]) + Long.parseLong(toks[5]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
                    idle = Long.parseLong(toks[5]) + Long.parseLong(toks[6]);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The first sample fills the baseline, and later ones fill the current values.
        if (isCpuFirstRun) {
            totalCpuTime1 = total;
            idleCpuTime1 = idle;
        } else {
            totalCpuTime2 = total;
            idleCpuTime2 = idle;
        }
    }

    /**
     * 手机占用CPU
     */
    private static int[] getCPUUsage(){
        int[] cpuUsage = new int[2];
        float appUsage = 0, sysUsage = 0;
        // A rate needs two samples, so the first call only records the baseline and returns zeros.
        if (isCpuFirstRun) {
            processCpuTime1 = getAppCPUTime();
            sampleTotalIdleCpuTime();
            isCpuFirstRun = false;
            cpuUsage[0] = 0;
            cpuUsage[1] = 0;
            return cpuUsage;
        }
        processCpuTime2 = getAppCPUTime();
        sampleTotalIdleCpuTime();

        // Equal totals would divide by zero, so both usages are set to 0.
        if (totalCpuTime2 != totalCpuTime1) {
            // Example: a process delta of 50 ticks, a total delta of 1000 and an idle delta of 600
            // give appUsage 5.0 and sysUsage 40.0.
            appUsage = (processCpuTime2 - processCpuTime1) * 100
                    / (totalCpuTime2 - totalCpuTime1);
            sysUsage = (totalCpuTime2 - totalCpuTime1 - (idleCpuTime2 - idleCpuTime1)) * 100
                    / (totalCpuTime2 - totalCpuTime1);
        } else {
            appUsage = sysUsage = 0;
        }

        // The current sample becomes the baseline for the next interval.
        totalCpuTime1 = totalCpuTime2;
        processCpuTime1 = processCpuTime2;
        idleCpuTime1 = idleCpuTime2;

        // Kept in tenths of a percent, so 5.37 becomes 53.
        cpuUsage[0] = (int)(appUsage * 10);
        cpuUsage[1] = (int)(sysUsage * 10);

        lastCpuUsage[0] = cpuUsage[0];
        lastCpuUsage[1] = cpuUsage[1];
        return cpuUsage;
    }

    /**
     * 获取应用cpu占用率
     */
    public static int getAppCpuUsage(){
        // Integer division drops the tenths, so 53 gives 5.
        return getCPUUsage()[0] / 10;
    }

    /**
     * 获取整机cpu占用率
     */
    public static int getSysCpuUsage(){
        return getCPUUsage()[1] / 10;
    }

    /**
     * 获取当前应用使用总内存 PSS 方式，异步去获取，返回上一次得到的值
     */
    public static int getAppMemUsage(){
        // The first call returns 0; each later call returns the value found by an earlier
        // background task.
        isMemCheck = true;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                isMemCheck = false;
                try {
                    Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
                    Debug.getMemoryInfo(memoryInfo);
                    // Total PSS is in kB, so 153600 becomes 150 MB; on failure the old value
                    // stays.
                    lastMemUsage = memoryInfo.getTotalPss() / 1024;
                } catch (Exception e) {

                }
            }
        });
        return lastMemUsage;
    }

    /**
     * 获取可用内存 ，应用的最大可用内存-应用已使用内存
     */
    public static int getAvailableMemUsage(){
        Runtime rt = Runtime.getRuntime();
        long totalMem = rt.totalMemory();
        long freeMemory = rt.freeMemory();

        long usedMemory = totalMem - freeMemory;

        // Example: max 256 MB, total 64 MB and free 16 MB give used 48 MB and a return of 208,
        // truncated to whole MB.
        long rest = rt.maxMemory() - usedMemory;
        rest /= 1024 * 1024;
        return (int)rest;
    }

    /**
     * 获取platform
     */
    public static String getPlatform() {
        return "android";
    }

}

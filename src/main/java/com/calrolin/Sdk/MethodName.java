/*
 * Holds the Unity-side method names that the bridge activity passes, with the object name
 * "SdkBridge", to UnitySendMessage.
 */
package com.calrolin.Sdk;

/**
 * 在此添加SDK和Unity通信的函数名
 */

public class MethodName {
    public static String onInitCallBack = "OnInitCallBack";
    public static String onLoginCallBack = "OnLoginCallBack";
    public static String onLogoutCallBack = "OnLogoutCallBack";
    public static String onExitCallBack = "OnExitCallBack";

    public static String commonCallBack = "CommonCallBack";
}

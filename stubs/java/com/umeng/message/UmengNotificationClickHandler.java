/*
 * Stand-in for Umeng push's UmengNotificationClickHandler (com.umeng.message): what a host does
 * when the user opens a push notification.
 */
package com.umeng.message;

public class UmengNotificationClickHandler {
}

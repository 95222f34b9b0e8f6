/*
 * Receives Firebase Cloud Messaging callbacks for the app: a refreshed token is stored in
 * preferences, and each incoming data message becomes at most one notification. onMessageReceived
 * reads the login flag, the stored user and the stored property through HelperMethod, all shared
 * with the rest of the app. It takes the role from the property and branches first on the
 * message's "type" value, then on that role, to build an Intent for HomeActivity. sendNotification
 * wraps that Intent in a pending intent and posts it. Because it always uses id 0, a newer push
 * replaces the one already showing.
 */
package py.com.linco.abitapp.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import py.com.linco.abitapp.R
import py.com.linco.abitapp.activity.home.HomeActivity
import py.com.linco.abitapp.helpers.HelperMethod
import py.com.linco.abitapp.helpers.LocaleManager
import py.com.linco.abitapp.model.PropertyModel
import py.com.linco.abitapp.model.UserModel

/**
 * Turns FCM data messages into one local notification that opens HomeActivity on the tab matching
 * the message type and the stored property's type.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {

    private val TAG = "MyFirebaseMessagingService"

    /**
     * Every string this service loads, such as the notification title from getString, comes from
     * the context that LocaleManager.setLocale returns rather than the raw base context.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleManager.setLocale(base))
    }

    /**
     * A null token is logged but not saved, so whatever token was stored under "device_token"
     * before stays in place.
     */
    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        Log.e("FCM TOKEN", token)
        token?.let { HelperMethod.setPreference(this, "device_token", it) }
    }

    /**
     * A null message or a null data map falls through the let below and shows nothing. So does a
     * push that arrives while the user is logged out.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)

        Log.e("FCM DATA", "Message received")
        remoteMessage?.data?.let {

                // Pushes are dropped unless a user is logged in.
                if (HelperMethod.getBooleanPreferenceWithDefaultVal(this, "pref_is_login", false)) {
                    // The non-null cast relies on a stored "loggedin_user_data" object whenever
                    // "pref_is_login" is true, because a null result cannot be cast to UserModel
                    // and throws here.
                    val userModel = HelperMethod.getPreferenceObjectJson(this,
                            "loggedin_user_data",
                            UserModel::class.java) as UserModel
                    // HomeActivity lays out its tabs by the stored property's type (all five
                    // without one), so the tab index below is picked by that type.
                    userModel.user_role = (HelperMethod.getPreferenceObjectJson(this, "property", PropertyModel::class.java))?.user_property_type ?: HelperMethod.UserRole.BOTH

                    // Stays null when the type matches none of the three roles; the INFO and post
                    // branches still send their notification with a null tab_index.
                    var tabIndex:Int?=null

                    // The "type" value is compared as a plain string against each NotificationType
                    // constant in turn. A push with no "type" key, or with a value matching none
                    // of the seven, falls through every branch and posts nothing. For example, an
                    // INFO push with a stored RESIDENT property gets ResidentTab.INFORMATION; with
                    // no stored property the role defaults to BOTH and it gets
                    // HomeTabs.INFORMATION.
                    if (remoteMessage.data["type"] == HelperMethod.NotificationType.INFO) {

                        if (userModel.user_role == HelperMethod.UserRole.HOME_OWNER) {
                            Log.d("FCM", "HOME_OWNER ")
                            tabIndex = HelperMethod.HomeOwnerTabs.INFORMATION
                        } else if (userModel.user_role == HelperMethod.UserRole.RESIDENT) {
                            Log.d("FCM", "RESIDENT")
                            tabIndex = HelperMethod.ResidentTab.INFORMATION
                        } else if (userModel.user_role == HelperMethod.UserRole.BOTH) {
                            Log.d("FCM", "BOTH")
                            tabIndex = HelperMethod.HomeTabs.INFORMATION
                        }

                        // Only the log records which tab was picked before the Intent is built.
                        // This is the place to check when the wrong tab opens.
                        Log.d("FCM" , "tabIndex" + tabIndex)
                        val intent = Intent(this, HomeActivity::class.java)
                        intent.putExtra("tab_index",tabIndex)
                        // The raw "type" string goes along with the tab index, so HomeActivity
                        // receives both what to show and why it was opened.
                        intent.putExtra("type", remoteMessage.data["type"])
                        // With CLEAR_TOP, if HomeActivity is already in the task, the activities
                        // above it are cleared rather than another HomeActivity being stacked on
                        // top.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                        // The notification text comes only from the "alert" key. A push without it
                        // builds the Intent and then posts nothing, and this pattern repeats in
                        // every branch below.
                        val messageBody = remoteMessage.data["alert"]
                        messageBody?.let { sendNotification(it, intent) }
                    }else if (remoteMessage.data["type"] == HelperMethod.NotificationType.POST_CREATED) {
                        //open post screen
                        Log.d("FCM", "userModel.user_role " + userModel.user_role)

                        // A newly created post and a post status change lead to the same POST tab
                        // for each role. The two branches differ only in which type string is
                        // forwarded.
                        if (userModel.user_role == HelperMethod.UserRole.HOME_OWNER) {
                            Log.d("FCM", "HOME_OWNER ")
                            tabIndex = HelperMethod.HomeOwnerTabs.POST
                        } else if (userModel.user_role == HelperMethod.UserRole.RESIDENT) {
                            Log.d("FCM", "RESIDENT")
                            tabIndex = HelperMethod.ResidentTab.POST
                        } else if (userModel.user_role == HelperMethod.UserRole.BOTH) {
                            Log.d("FCM", "BOTH")
                            tabIndex = HelperMethod.HomeTabs.POST
                        }

                        Log.d("FCM" , "tabIndex" + tabIndex)
                        val intent = Intent(this, HomeActivity::class.java)
                        intent.putExtra("tab_index",tabIndex)
                        intent.putExtra("type", remoteMessage.data["type"])
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                        val messageBody = remoteMessage.data["alert"]
                        messageBody?.let { sendNotification(it, intent) }
                    } else if (remoteMessage.data["type"] == HelperMethod.NotificationType.POST_STATUS_CHANGE) {
                        //open post screen
                        Log.d("FCM", "userModel.user_role " + userModel.user_role)

                        // This is the same tab choice as the POST_CREATED branch above, kept
                        // separate only by the type constant it matches.
                        if (userModel.user_role == HelperMethod.UserRole.HOME_OWNER) {
                            Log.d("FCM", "HOME_OWNER ")
                            tabIndex = HelperMethod.HomeOwnerTabs.POST
                        } else if (userModel.user_role == HelperMethod.UserRole.RESIDENT) {
                            Log.d("FCM", "RESIDENT")
                            tabIndex = HelperMethod.ResidentTab.POST
                        } else if (userModel.user_role == HelperMethod.UserRole.BOTH) {
                            Log.d("FCM", "BOTH")
                            tabIndex = HelperMethod.HomeTabs.POST
                        }

                        Log.d("FCM" , "tabIndex" + tabIndex)
                        val intent = Intent(this, HomeActivity::class.java)
                        intent.putExtra("tab_index",tabIndex)
                        intent.putExtra("type", remoteMessage.data["type"])
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                        val messageBody = remoteMessage.data["alert"]
                        messageBody?.let { sendNotification(it, intent) }
                    } else if (remoteMessage.data["type"] == HelperMethod.NotificationType.SALE_CRAETE) {
                        //open Reports screen
                        if (userModel.user_role == HelperMethod.UserRole.HOME_OWNER) {
                            // In this branch and the ones after it, each role builds and sends its
                            // own Intent inside its own if. A role that matches none of the three
                            // therefore gets no notification at all, unlike the INFO and post
                            // branches, which still send one with a null tab index.
                            tabIndex = HelperMethod.HomeOwnerTabs.REPORT
                            val intent = Intent(this, HomeActivity::class.java)
                            intent.putExtra("tab_index", tabIndex)
                            intent.putExtra("type", remoteMessage.data["type"])
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                            val messageBody = remoteMessage.data["alert"]
                            messageBody?.let { sendNotification(it, intent) }
                        } else if (userModel.user_role == HelperMethod.UserRole.RESIDENT) {
                            Log.d("FCM", "RESIDENT")
                            //open seperate popup
                            val intent = Intent(this, HomeActivity::class.java)
                            // Residents get an Intent with only the OpenPopup extra, holding
                            // "ReportTest". It has no tab_index and no type, so this case reaches
                            // HomeActivity through a different extra from every other branch.
                            intent.putExtra("OpenPopup", "ReportTest")
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                            val messageBody = remoteMessage.data["alert"]
                            messageBody?.let { sendNotification(it, intent) }
                        } else if (userModel.user_role == HelperMethod.UserRole.BOTH) {
                            Log.d("FCM", "BOTH")
                            // Users with both roles land on the REPORT tab of the combined layout.
                            // Home owners use the REPORT constant of their own tab set.
                            tabIndex = HelperMethod.HomeTabs.REPORT
                            val intent = Intent(this, HomeActivity::class.java)
                            intent.putExtra("tab_index", tabIndex)
                            intent.putExtra("type", remoteMessage.data["type"])
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                            val messageBody = remoteMessage.data["alert"]
                            messageBody?.let { sendNotification(it, intent) }
                        }

                    } else if (remoteMessage.data["type"] == HelperMethod.NotificationType.COLLECTION_CREATE) {
                        //open Reports screen

                        if (userModel.user_role == HelperMethod.UserRole.HOME_OWNER) {
                            // Collection pushes map exactly like sale pushes: REPORT tab for home
                            // owners and for both roles, and the OpenPopup extra for residents.
                            tabIndex = HelperMethod.HomeOwnerTabs.REPORT
                            val intent = Intent(this, HomeActivity::class.java)
                            intent.putExtra("tab_index", tabIndex)
                            intent.putExtra("type", remoteMessage.data["type"])
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                            val messageBody = remoteMessage.data["alert"]
                            messageBody?.let { sendNotification(it, intent) }
                        } else if (userModel.user_role == HelperMethod.UserRole.RESIDENT) {
                            //open seperate popup
                            val intent = Intent(this, HomeActivity::class.java)
                            // This is the same popup extra as in the sale branch, so HomeActivity
                            // cannot tell a sale from a collection for residents, because no type
                            // is sent.
                            intent.putExtra("OpenPopup", "ReportTest")
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                            val messageBody = remoteMessage.data["alert"]
                            messageBody?.let { sendNotification(it, intent) }

                        } else if (userModel.user_role == HelperMethod.UserRole.BOTH) {
                            Log.d("FCM", "BOTH")
                            tabIndex = HelperMethod.HomeTabs.REPORT
                            val intent = Intent(this, HomeActivity::class.java)
                            intent.putExtra("tab_index", tabIndex)
                            intent.putExtra("type", remoteMessage.data["type"])
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                            val messageBody = remoteMessage.data["alert"]
                            messageBody?.let { sendNotification(it, intent) }
                        }

                    } else if (remoteMessage.data["type"] == HelperMethod.NotificationType.REMINDER) {

                        // Reminders go only to residents and to users with both roles, each
                        // opening their own BOOKING tab. The HOME_OWNER branch is deliberately
                        // empty, so a home owner sees nothing.
                        if (userModel.user_role == HelperMethod.UserRole.HOME_OWNER) {
                            // home owners get no reminder notification
                        } else if (userModel.user_role == HelperMethod.UserRole.RESIDENT) {
                            //Booking
                            tabIndex = HelperMethod.ResidentTab.BOOKING
                            val intent = Intent(this, HomeActivity::class.java)
                            intent.putExtra("tab_index", tabIndex)
                            intent.putExtra("type", remoteMessage.data["type"])
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                            val messageBody = remoteMessage.data["alert"]
                            messageBody?.let { sendNotification(it, intent) }
                        } else if (userModel.user_role == HelperMethod.UserRole.BOTH) {
                            Log.d("FCM", "BOTH")
                            //Booking
                            tabIndex = HelperMethod.HomeTabs.BOOKING
                            val intent = Intent(this, HomeActivity::class.java)
                            intent.putExtra("tab_index", tabIndex)
                            intent.putExtra("type", remoteMessage.data["type"])
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                            val messageBody = remoteMessage.data["alert"]
                            messageBody?.let { sendNotification(it, intent) }
                        }

                    } else if (remoteMessage.data["type"] == HelperMethod.NotificationType.WEEKLY_STATEMENT) {
                        //open Reports screen

                        if (userModel.user_role == HelperMethod.UserRole.HOME_OWNER) {
                            // Weekly statements reach home owners and users with both roles on
                            // their REPORT tabs.
                            tabIndex = HelperMethod.HomeOwnerTabs.REPORT
                            val intent = Intent(this, HomeActivity::class.java)
                            intent.putExtra("tab_index", tabIndex)
                            intent.putExtra("type", remoteMessage.data["type"])
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                            val messageBody = remoteMessage.data["alert"]
                            messageBody?.let { sendNotification(it, intent) }
                        } else if (userModel.user_role == HelperMethod.UserRole.RESIDENT) {
                            // A resident's weekly statement is only logged. No Intent is built and
                            // no notification is posted.
                            Log.d("FCM", "RESIDENT")

                        } else if (userModel.user_role == HelperMethod.UserRole.BOTH) {
                            Log.d("FCM", "BOTH")
                            tabIndex = HelperMethod.HomeTabs.REPORT
                            val intent = Intent(this, HomeActivity::class.java)
                            intent.putExtra("tab_index", tabIndex)
                            intent.putExtra("type", remoteMessage.data["type"])
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                            val messageBody = remoteMessage.data["alert"]
                            messageBody?.let { sendNotification(it, intent) }
                        }

                    }
                }
        }

    }

    /**
     * Every notification is built the same way: the app name as title, the message as text, and a
     * tap that opens the given Intent. Only the text and the Intent's extras differ between
     * pushes.
     */
    private fun sendNotification(messageBody: String, intent: Intent) {

        // With FLAG_ONE_SHOT the pending intent can be sent only once, so the notification opens
        // HomeActivity on the first tap and not again. Every push matches the same pending intent
        // (extras are not compared), so FLAG_UPDATE_CURRENT gives it this push's extras.
        val pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)

        // The builder starts without a channel id. One is attached below only on Oreo and later,
        // since older versions have no channels. With setAutoCancel, a tap also removes the
        // notification from the shade.
        val notificationBuilder = NotificationCompat.Builder(this)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.app_logo)
                .setContentIntent(pendingIntent)

        // The notification manager both registers the channel and posts the notification, so it is
        // fetched once before the version check.
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id and the user-visible name are both "notification". Creating a channel
            // whose id already exists leaves its user-chosen settings alone, so running this on
            // every push is harmless.
            val channel = NotificationChannel("notification",
                    "notification",
                    NotificationManager.IMPORTANCE_DEFAULT)
            notificationBuilder.setChannelId("notification")
            notificationManager.createNotificationChannel(channel)
        }

        // The light blinks in the app's primary color, 1000 ms on and 1000 ms off. On Oreo and
        // later the channel governs lights instead of this call.
        notificationBuilder.setLights(ContextCompat.getColor(this, R.color.colorPrimary), 1000, 1000)

        // The fixed id 0 means each new push replaces the one still showing instead of stacking.
        // Together with request code 0 above, only the latest push's text and extras stay
        // reachable.
        notificationManager.notify(0, notificationBuilder.build())
    }

}

/*
 * Runs as a long-lived foreground service that reacts to order pushes from the CIM SDK. On
 * creation it registers itself with CIMListenerManager, prepares the audio player and
 * text-to-speech, and goes foreground with a fixed notification; CIMPushMessageReceiver then
 * forwards each message to it. A sale_ticket plays a sound and a refund_ticket speaks the order's
 * last four characters; either one can also vibrate and emits onUpdateOrder with the order number
 * to React Native. The service can also show a draggable overlay icon that opens MainActivity, and
 * it binds the stored user id when the SDK has not bound one itself.
 */
package com.ixvovik.driver.service

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.net.NetworkInfo
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.speech.tts.TextToSpeech
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.ImageView

import androidx.core.app.NotificationCompat

import com.ixvovik.driver.MainApplication
import com.ixvovik.driver.R
import com.ixvovik.driver.activity.MainActivity
import com.ixvovik.driver.bean.OrderBean
import com.ixvovik.driver.utils.AudioPlayer
import com.ixvovik.driver.utils.JacksonUtil
import com.ixvovik.driver.utils.Logger
import com.ixvovik.driver.utils.Utils
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.farsunset.cim.sdk.android.CIMEventListener
import com.farsunset.cim.sdk.android.CIMListenerManager
import com.farsunset.cim.sdk.android.CIMPushManager
import com.farsunset.cim.sdk.android.model.Message
import com.farsunset.cim.sdk.android.model.ReplyBody
import com.farsunset.cim.sdk.android.model.SentBody
import com.orhanobut.hawk.Hawk

import io.reactivex.disposables.CompositeDisposable

import java.util.Locale

class OrderService : Service(), CIMEventListener {

    private val TAG = "NotificationService"
    private val disposables = CompositeDisposable()

    // 通知渠道 ID
    private val CHANNEL_ID = "com.ixvovik.driver"
    private val CHANNEL_NAME = "ixvovik"

    /**
     * Foreground notification id; startForeground rejects 0, so this must stay non-zero.
     */
    private val GRAY_SERVICE_ID = 1


    private val binder = LocalBinder()
    private lateinit var tts: TextToSpeech
    /**
     * Set only from the TTS init callback on success. Until then speak() drops text silently, and
     * it stays false if the engine fails.
     */
    private var isTtsInitialized = false

    override fun onCreate() {
        super.onCreate()
        Logger.e("启动服务onCreate")
        // This registration is what makes onMessageReceived below run for the messages that
        // CIMPushMessageReceiver forwards.
        CIMListenerManager.registerMessageListener(this)
        AudioPlayer.init()
        // 设置 TTS 引擎初始化成功后的回调
        initTts()
        // Building the notification also creates its channel on Android 8 and above, where the
        // channel must exist before the notification is posted.
        startForeground(GRAY_SERVICE_ID, getNotification())
    }


    /**
     * Adds the overlay icon at the position saved in Hawk, or at 10, 200 if nothing was saved, and
     * wires up touch handling that either drags the icon or, on a tap, opens MainActivity. Overlay
     * windows need the draw-over-other-apps permission; without it addView throws.
     */
    fun startFloatingIcon() {

        val floatX:Int = Hawk.get("floatX",10)
        val floatY:Int= Hawk.get("floatY",200)


        //窗口大小根据floating_icon布局条件自适应
        val inflater = LayoutInflater.from(this)
        floatingIconView =  inflater.inflate(R.layout.floating_icon, null)

        val params: WindowManager.LayoutParams
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params = WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
            )
        } else {
            params = WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
            )
        }
        // With BOTTOM|END gravity, x and y are distances from the right and bottom edges, not from
        // the top-left corner.
        params.gravity = Gravity.BOTTOM or Gravity.END // 右下角对齐
        params.x = floatX

        params.y = floatY


        // 获取 WindowManager
        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager

        // 添加浮动图标
        windowManager.addView(floatingIconView, params)



        // 为图标添加触摸监听器
        floatingIconView.findViewById<ImageView>(R.id.floating_icon).setOnTouchListener(object :
            View.OnTouchListener {
            private var initialX = 0
            private var initialY = 0
            private var initialTouchX = 0f
            private var initialTouchY = 0f

            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Snapshot of the window offset and the raw finger position; MOVE and UP
                        // measure everything relative to these values.
                        initialX = params.x
                        initialY = params.y
                        initialTouchX = event.rawX
                        initialTouchY = event.rawY
                        return true
                    }

                    MotionEvent.ACTION_UP -> {
                        val xDiff = event.rawX - initialTouchX
                        val yDiff = event.rawY - initialTouchY
                        val touchSlop =
                            ViewConfiguration.get(applicationContext).scaledTouchSlop
                        // Movement below the system touch slop on both axes counts as a tap;
                        // anything larger was a drag and opens nothing.
                        if (Math.abs(xDiff) < touchSlop && Math.abs(yDiff) < touchSlop) {
                            performClick() // 执行点击操作
                        }
                        return true
                    }

                    MotionEvent.ACTION_MOVE -> {
                        // The delta is subtracted because offsets grow away from the bottom-right
                        // corner. With initialX 100 and a finger moving from rawX 500 to 460 (40
                        // px left), x becomes 100 - (-40) = 140, placing the icon 40 px further
                        // from the right edge.
                        params.x = initialX - (event.rawX - initialTouchX).toInt()
                        params.y = initialY - (event.rawY - initialTouchY).toInt()
                        // The position is saved on every move event, so the next startFloatingIcon
                        // call restores it.
                        Hawk.put("floatX", params.x)
                        Hawk.put("floatY", params.y)
                        // 更新浮动图标的位置
                        windowManager.updateViewLayout(floatingIconView, params)
                        return true
                    }
                }
                return false
            }

            private fun performClick() {
                // 处理点击事件，启动 MainActivity
                val intent = Intent(applicationContext, MainActivity::class.java)
                // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        })
    }

    private fun initTts() {
        // Engine setup is asynchronous, so language, rate and pitch can only be applied after the
        // callback reports SUCCESS.
        tts = TextToSpeech(applicationContext) { status ->
            if (status == TextToSpeech.SUCCESS) {
                isTtsInitialized = true
                // 设置语言
                tts.language = Locale.SIMPLIFIED_CHINESE
                //设置语速，1是正常，
                tts.setSpeechRate(1.5f)
                //设置音色，1是正常居中，
                tts.setPitch(1.0f)
            }
        }
    }

    private lateinit var floatingIconView: View
    private lateinit var windowManager: WindowManager
    private fun speak(message: String) {
        if (isTtsInitialized) {
            // QUEUE_FLUSH drops any utterance still playing or queued, so a newer cancellation
            // notice cuts off an older one.
            tts.speak(message, TextToSpeech.QUEUE_FLUSH, null, null)
        }
    }




    /**
     * Pushes an event to JavaScript through the React Native device event emitter. If the React
     * context or module is not ready yet, the event is dropped, and any exception is swallowed, so
     * callers get no signal either way.
     */
    private fun sendEvent(
        eventName: String,
        params: WritableMap
    ) {
        try {
            val reactContext = MainApplication.getReactApplicationContext()
            if (reactContext != null) {
                val jsModule: DeviceEventManagerModule.RCTDeviceEventEmitter? =
                    reactContext.getJSModule(
                        DeviceEventManagerModule.RCTDeviceEventEmitter::class.java
                    )
                if (jsModule != null) {
                    jsModule.emit(eventName, params)
                }
            }
        } catch (e: Exception) {
        }
    }


    override fun onStart(intent: Intent?, startId: Int) {
        super.onStart(intent, startId)
        Logger.e("启动服务onStart")
    }

    override fun getEventDispatchOrder(): Int {
        return 0
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY asks the system to recreate the service after it is killed. The intent
        // passed on restart may be null, and this method ignores it.
        return START_STICKY
    }

    /**
     * Bound clients get a LocalBinder and call getService() to reach this instance directly, which
     * works only within the same process.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    // 本地绑定器,供其他式获取服务实例
    inner class LocalBinder : Binder() {
        fun getService(): OrderService {
            return this@OrderService
        }
    }

    private fun getNotification(): Notification {
        val pendingIntent = PendingIntent.getActivity(
            this, 0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE
        )
        val notifyManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val builder = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setChannelId(CHANNEL_ID)
            .setContentTitle(getText(R.string.app_name))
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentText("服务正在后台运行")
            .setOngoing(true)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(pendingIntent)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android 8.0 以上需要设置切到设置Channel Id
            val notificationChannel =
                NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notifyManager.createNotificationChannel(notificationChannel)
            builder.setChannelId(CHANNEL_ID)
        }
        return builder.build()
    }


    override fun onDestroy() {
        // Passing true also removes the foreground notification.
        stopForeground(true)
        super.onDestroy()
        Log.d("CIM", "CIM服务停止")
        if (!disposables.isDisposed) {
            disposables.dispose()
        }
        CIMPushManager.destroy(this)
        // Works even if startFloatingIcon never ran, because removeFloatIconView swallows the
        // resulting exception.
        removeFloatIconView()
        // tts is assigned in onCreate, so it is initialized by this point; shutdown releases the
        // engine.
        tts.shutdown()
    }

    /**
     * Every exception is swallowed here. That includes reading floatingIconView or windowManager
     * before startFloatingIcon has assigned them, and removing a view that is not attached.
     */
    fun removeFloatIconView() {
        try {
            windowManager.removeView(floatingIconView)
        } catch (e: Exception) {
        }
    }


    /**
     * 接收到消息的回调方法，当收到服务器的推送消息时，即触发此方法回调
     * 注意：App不会主动接收到消息，只有当收到服务推送的消息时，会执行此回调。
     * 这里是实现消息驱动常见操作最佳时机，请重点关注
     */
    public override fun onMessageReceived(message: Message?) {
        // Only these two actions are handled; null messages and other actions are ignored.
        if ("refund_ticket" == message?.action || "sale_ticket" == message?.action) {
            Log.d("CIM", "收到订单消息:$message")
            // The extra field carries the order as JSON, which is parsed into OrderBean.
            val orderBean = JacksonUtil.readValue(message!!.extra, OrderBean::class.java)
            if (MainApplication.getInstance().getVoice()) {
                if ("sale_ticket" == message.action) {
                    AudioPlayer.play(this, R.raw.order_tips)
                } else {
                    // Keeps the last four characters: an orderNo of "A1234567" (length 8) gives
                    // substring(4) = "4567".
                    val lastFourDigits = orderBean.orderNo.substring(orderBean.orderNo.length - 4)
                    speak("师傅您好,尾号 $lastFourDigits 的订单已取消")
                }
            }
            if (MainApplication.getInstance().getVibration()) {
                Utils.vibrate(this, 1000)
            }
            orderBean?.let {
                val writableMap = Arguments.createMap()
                writableMap.putString("orderNo", it.orderNo)
                // Both actions emit the same onUpdateOrder event, so this payload alone does not
                // tell the JS side whether it was a sale or a refund.
                sendEvent("onUpdateOrder", writableMap)
            }
        }
    }

    /**
     * 消息接收方收到回复后的回调
     */
    public override fun onReplyReceived(body: ReplyBody?) {
        Log.d("CIM", "向服务端发送请求，获得相应时调用:$body")
    }

    /**
     * 消息发送后回调
     * 当调用 CIMPushManager.sendRequest(...) 向服务端发送请求后，如果发送成功，将会执行此方法
     */
    public override fun onSendFinished(body: SentBody?) {
        Log.d("CIM", "调用CIMPushManager.sendRequest()向服务端发送请求成功时:$body")
    }

    /**
     * 当手机网络发生变化时，将会执行此方法
     */
    public override fun onNetworkChanged(info: NetworkInfo?) {
        Log.d("CIM", "当手机网络发生变化时调用:$info")
    }

    /**
     * 当连接服务器成功后，将会执行此方法，表示可以收发消息、请求了
     * hasAutoBind: 表示SDK内部是否已经自动完成了Bind的操作，
     */
    public override fun onConnectFinished(hasAutoBind: Boolean) {
        Log.d("CIM", "当连接服务器成功时回调:$hasAutoBind," + MainApplication.getInstance().getUid())
        val uid = MainApplication.getInstance()?.getUid()

        // Binds the stored uid only when the SDK did not auto-bind and the uid is non-empty. A
        // null or empty uid leaves the connection unbound.
        if (!hasAutoBind && uid?.isNotEmpty() == true) {
            CIMPushManager.bind(this, uid)
        }
    }

    /**
     * 连接中断回调
     */
    public override fun onConnectionClosed() {
        Log.d("CIM", "断开服务器连接")
    }

    /**
     * 当请求了CIMPushManager.requestConnect(Context)...等方法连接服务器失败后，将会执行此方法回调失败信息
     */
    public override fun onConnectFailed() {
        Log.d("CIM", "连接服务器失败")
    }

}

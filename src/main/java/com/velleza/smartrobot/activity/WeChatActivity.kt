package com.velleza.smartrobot.activity

import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.support.constraint.ConstraintLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.ajguan.library.EasyRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.coorchice.library.SuperTextView
import com.velleza.smartrobot.R
import com.velleza.smartrobot.config.VellezaConfig
import com.velleza.smartrobot.push.MG_UserMsgM
import com.velleza.smartrobot.push.PushMessageService
import com.velleza.smartrobot.utils.AndroidUtils
import com.velleza.smartrobot.utils.CountingRequestBody
import com.velleza.smartrobot.utils.DensityUtils
import com.velleza.smartrobot.utils.GenericDao
import com.velleza.smartrobot.utils.Schedulers
import com.velleza.smartrobot.utils.SmartRobotDbHelper
import com.velleza.smartrobot.utils.ToastUtils
import com.velleza.smartrobot.view.StatedButton
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.File
import java.io.FileOutputStream
import java.util.Collections
import java.util.UUID
import java.util.WeakHashMap

/**
 * 微聊：和机器人互发语音消息（额外参数 "Sender"＝机器人序列号，"Receiver"＝登录用户）。
 *
 * 消息存在本地数据库（MG_UserMsgM，描述为 [VOICE_DESC]）。按住按钮录音（[RecordingHandler] 显示音量并在松开后
 * 生成消息），录好的消息由后台的加载线程（[LoadDataLambda] / [LoadMessagesLambda]，在 [lockObject] 上等待
 * [updateMessage] 的唤醒）上传并刷新列表（[MessageListUpdater]）；推送来的新消息由
 * [WeChatActivityMessageReceiver] 交给 [loadMessagesFrom]。
 */
class WeChatActivity : BaseActivity() {

    companion object {
        const val VOICE_DESC = "[SHX520_434B_Voice]"
        /** 语音消息上传到机器人服务的接口（服务器的 /Server/{api} 文件上传） */
        const val UPLOAD_API = "UploadVoiceMsg"
        private const val MAX_RECORD_SECONDS = 60
        private const val REQUEST_RECORD_AUDIO = 1
    }

    /** 一段收到但还没看到的新消息：条数、第一条和最后一条的时间（UTC） */
    class NewMessageRange(var count: Long, var startTime: String, var endTime: String)

    // 列表加载的方式，交给 MessageListUpdater
    val refreshLoadType = 0
    val earlierLoadType = 1
    val laterLoadType = 2
    val pageSize = 20

    /** 加载线程等待/唤醒所用的锁 */
    val lockObject = Any()
    @Volatile var isUpdating = false
    @Volatile var isSyncing = false
    /** 有待发送的语音消息（[pendingId]） */
    @Volatile var isVoiceMode = false
    @Volatile var pendingId: String? = null
    @Volatile var newMessageRange = NewMessageRange(0L, "", "")
    /** 刷新时加载的条数（当前显示的条数，至少一页） */
    @Volatile var lastPosition = pageSize
    @Volatile private var loadType = refreshLoadType
    @Volatile private var fromNewMessage = false

    lateinit var adapter: MessageAdapter
    var genericDao: GenericDao? = null

    private var sender: String? = null
    private var receiver: String? = null

    // 录音
    val RECORDING_IDLE = 0
    val RECORDING = 1
    @Volatile var recordingState = RECORDING_IDLE
    var recorder: MediaRecorder? = null
    var recordingFilePath: String? = null
    var durationSeconds = 0
    var volume = 0.0
    var previousVolume = -1.0
    /** 没有正在播放的消息时 [lastIndex] 的值 */
    val defaultLastIndex = -1
    private var recordingHandler: RecordingHandler? = null
    private var recordingStartTime = 0L
    private var player: MediaPlayer? = null
    /** 已算过时长的消息（每个消息对象只算一次） */
    private val durationChecked: MutableSet<MG_UserMsgM> = Collections.newSetFromMap(WeakHashMap<MG_UserMsgM, Boolean>())
    /** 正在下载的消息 id（推送来的语音消息存为 DownloadState 1：待下载） */
    private val downloading: MutableSet<String> = Collections.synchronizedSet(HashSet<String>())

    private val messageReceiver = WeChatActivityMessageReceiver(this)

    private val volumeSampler = object : Runnable {
        override fun run() {
            val rec = recorder ?: return
            if (recordingState != RECORDING) return
            durationSeconds = ((SystemClock.elapsedRealtime() - recordingStartTime) / 1000).toInt()
            previousVolume = volume
            val amplitude = try { rec.maxAmplitude } catch (e: Exception) { 0 }
            volume = if (amplitude > 1) 20 * Math.log10(amplitude.toDouble()) else 0.0
            recordingHandler?.sendEmptyMessage(1)
            if (durationSeconds >= MAX_RECORD_SECONDS) {
                stopRecording()
            } else {
                recordingHandler?.postDelayed(this, 200)
            }
        }
    }

    override fun loadViewAndDataAfterOnCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_we_chat)
        initToolbar2()
        resetToolbar(resources.getColor(R.color.toolbar_bgcolor))
        VellezaConfig.getCurrentDevice()?.let { toolbarTitle.text = it.DeviceName }

        readIntent(intent)
        lastIndex = defaultLastIndex
        genericDao = GenericDao(this, SmartRobotDbHelper.DATABASE_NAME, null, SmartRobotDbHelper.DATABASE_VERSION, 0)
        recordingHandler = RecordingHandler(this, Looper.getMainLooper())

        val recyclerView = findViewById<RecyclerView>(R.id.mRecyclerView)!!
        recyclerView.layoutManager = LinearLayoutManager(this)
        val messageAdapter = MessageAdapter(this)
        messageAdapter.bindToRecyclerView(recyclerView)
        adapter = messageAdapter

        findViewById<EasyRefreshLayout>(R.id.mRefreshLayout)!!.addEasyEvent(object : EasyRefreshLayout.EasyEvent {
            override fun onRefreshing() {
                setFromNewMessage(false)
                loadMessages(earlierLoadType)
            }

            override fun onLoadMore() {
                setFromNewMessage(false)
                loadMessages(laterLoadType)
            }
        })

        findViewById<StatedButton>(R.id.btn_input_voice)!!.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> startRecording()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> stopRecording()
            }
            true
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, IntentFilter(PushMessageService.Action_MessageUpdated))

        // 加载线程：等待唤醒，每次唤醒后发送待发的语音并刷新列表
        Thread({ LoadDataLambda(this).invoke() }, "WeChatLoader").start()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        readIntent(intent)
        recordingHandler?.let { PullRefreshLambda(it).invoke() }
    }

    private fun readIntent(intent: Intent) {
        sender = intent.getStringExtra("Sender") ?: VellezaConfig.getCurrentSerialNumber()
        receiver = intent.getStringExtra("Receiver") ?: VellezaConfig.getCurrentUser()?.loginName
    }

    override fun onDestroy() {
        isUpdating = false
        notifyUpdate()
        recordingHandler?.removeCallbacksAndMessages(null)
        recorder?.let {
            try {
                it.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        recorder = null
        player?.release()
        player = null
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver)
        super.onDestroy()
        GenericDao.release(this)
    }

    // ---------------------------------------------------------------- 加载

    /** 在后台执行（推送收到新消息时） */
    fun enqueueLoad(block: () -> Unit) {
        Schedulers.ioScheduler.execute { block() }
    }

    fun setFromNewMessage(fromNewMessage: Boolean) {
        this.fromNewMessage = fromNewMessage
    }

    /** 按方式重新加载、加载更早的或更晚的消息 */
    fun loadMessages(type: Int) {
        loadType = type
        updateMessage(null)
    }

    /** 推送来了新消息（最早一条的 id）：在列表底部时直接显示，否则记下新消息的范围并提示 */
    fun loadMessagesFrom(earliestMessageId: String?) {
        val dao = genericDao ?: return
        if (fromNewMessage && !TextUtils.isEmpty(earliestMessageId)) {
            val list = dao.findList(MG_UserMsgM::class.java,
                    "select * from MG_UserMsgM where SMARTROBOT_Desc = '$VOICE_DESC' and SMARTROBOT_From = ? and SMARTROBOT_To = ?" +
                            " and SMARTROBOT_CreateTime >= (select SMARTROBOT_CreateTime from MG_UserMsgM where _id = ?)" +
                            " order by SMARTROBOT_CreateTime asc", arrayOf(sender, receiver, earliestMessageId))
            if (list != null && list.isNotEmpty()) {
                val format = VellezaConfig.UtcSimpleDateFormat.get()
                AndroidUtils.runSynchronized(lockObject) {
                    if (newMessageRange.count == 0L) {
                        newMessageRange.startTime = format.format(list[0].CreateTime)
                    }
                    newMessageRange.count += list.size
                    newMessageRange.endTime = format.format(list[list.size - 1].CreateTime)
                }
                val recyclerView = findViewById<RecyclerView>(R.id.mRecyclerView)!!
                val last = (recyclerView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
                val atBottom = last >= adapter.itemCount - 1
                if (!atBottom) {
                    Schedulers.mainScheduler.execute(ShowNewMessageRunnable(true, this))
                    return
                }
            }
        }
        loadMessages(laterLoadType)
    }

    /** 执行 block 后唤醒加载线程 */
    fun updateMessage(block: (() -> Unit)?) {
        AndroidUtils.runSynchronized(lockObject, UpdateMessageLambda(block))
    }

    fun notifyUpdate() {
        AndroidUtils.runSynchronized(lockObject) { (it as java.lang.Object).notifyAll() }
    }

    /**
     * 加载一页消息并交给 [MessageListUpdater]（按当前的加载方式：最近 count 条、当前第一条之前的一页、
     * 当前最后一条之后的消息）
     */
    fun loadPage(count: Int, sender: String? = this.sender, receiver: String? = this.receiver) {
        val dao = genericDao ?: return
        val type = loadType
        val data = adapter.data
        val conversation = "SMARTROBOT_Desc = '$VOICE_DESC' and ((SMARTROBOT_From = ? and SMARTROBOT_To = ?) or (SMARTROBOT_From = ? and SMARTROBOT_To = ?))"
        val args = arrayListOf(sender, receiver, receiver, sender)
        var order = "desc"
        var limit = Math.max(count, pageSize)
        var where = conversation
        if (type == earlierLoadType && data != null && data.isNotEmpty()) {
            where += " and SMARTROBOT_CreateTime < (select SMARTROBOT_CreateTime from MG_UserMsgM where _id = ?)"
            args.add(data[0]._id)
            limit = pageSize
        } else if (type == laterLoadType && data != null && data.isNotEmpty()) {
            // 时间只存到秒：同一秒的也取，已在列表里的在主线程上去掉
            where += " and SMARTROBOT_CreateTime >= (select SMARTROBOT_CreateTime from MG_UserMsgM where _id = ?)"
            args.add(data[data.size - 1]._id)
            order = "asc"
        }
        val list = dao.findList(MG_UserMsgM::class.java,
                "select * from MG_UserMsgM where $where order by SMARTROBOT_CreateTime $order limit $limit",
                args.toTypedArray()) ?: ArrayList()
        val messages = ArrayList(list)
        if (order == "desc") messages.reverse()
        val position = if (type == refreshLoadType || data == null || data.isEmpty()) refreshLoadType else type
        lastPosition = Math.max(pageSize, (if (position == refreshLoadType) 0 else data?.size ?: 0) + messages.size)
        loadType = refreshLoadType
        Schedulers.mainScheduler.execute { // 上次加载的可能还没加进列表
            MessageListUpdater(if (position == laterLoadType) messages.filter { m -> adapter.data.none { it._id == m._id } } else messages, this, position).run()
        }
    }

    // ---------------------------------------------------------------- 发送

    /**
     * 发送语音消息 id。主线程上调用时交给加载线程（记下待发的消息并由 [updateMessage] 唤醒它），
     * 加载线程上调用时把录音上传给机器人服务并记下发送结果。
     */
    fun sendVoiceMsg(id: String?, receivedRange: NewMessageRange, from: String?, to: String?) {
        if (id == null) return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            pendingId = id
            isVoiceMode = true
            return
        }
        isVoiceMode = false
        val dao = genericDao ?: return
        val message = dao.findById(MG_UserMsgM::class.java, id) ?: return
        val path = arrayOf("")
        getLocalPath(message, path)
        val file = File(path[0])
        var sent = false
        if (file.exists()) {
            try {
                val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("_id", id)
                        .addFormDataPart("From", message.From ?: from ?: "")
                        .addFormDataPart("To", message.To ?: to ?: "")
                        .addFormDataPart("file", file.name, CountingRequestBody(
                                RequestBody.create(MediaType.parse("audio/amr"), file), UploadProgressListener()))
                        .build()
                val request = Request.Builder().url(VellezaConfig.getServerAddress() + "/Server/" + UPLOAD_API).post(body).build()
                OkHttpClient().newCall(request).execute().use { sent = it.isSuccessful }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        message.SendState = if (sent) 0 else -1
        dao.updateById(message, id)
        adapter.data.find { it._id == id }?.let {
            it.SendState = message.SendState
            Schedulers.mainScheduler.execute { adapter.notifyMessageChanged(it) }
        }
    }

    fun resendMessage(message: MG_UserMsgM) {
        message.SendState = 1
        genericDao?.updateById(message, message._id)
        updateMessage { sendVoiceMsg(message._id, NewMessageRange(0L, "", ""), message.From, message.To) }
    }

    // ---------------------------------------------------------------- 下载与播放

    /** path[0] 得到消息录音的本地文件；返回它是否存在 */
    fun getLocalPath(message: MG_UserMsgM, path: Array<String>): Boolean {
        val url = message.Url
        path[0] = if (url != null && url.startsWith(File.separator)) url
        else File(voiceDir(), message._id + ".amr").absolutePath
        return File(path[0]).exists()
    }

    fun downloadMessage(message: MG_UserMsgM) {
        val url = message.Url
        if (TextUtils.isEmpty(url) || !downloading.add(message._id)) return
        if (message.DownloadState != 1) {
            message.DownloadState = 1
            adapter.notifyMessageChanged(message)
        }
        Schedulers.ioScheduler.execute {
            val path = arrayOf("")
            getLocalPath(message, path)
            var done = false
            try {
                OkHttpClient().newCall(Request.Builder().url(url!!).build()).execute().use { response ->
                    val body = response.body()
                    if (response.isSuccessful && body != null) {
                        FileOutputStream(path[0]).use { it.write(body.bytes()) }
                        done = true
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            message.DownloadState = if (done) 2 else -1
            if (done) message.duration = getDuration(path[0])
            genericDao?.updateById(message, message._id)
            downloading.remove(message._id)
            Schedulers.mainScheduler.execute { adapter.data.find { it._id == message._id }?.let {
                it.DownloadState = message.DownloadState
                it.duration = message.duration
                adapter.notifyMessageChanged(it)
            }}
        }
    }

    fun retryDownload(message: MG_UserMsgM) {
        message.DownloadState = 0
        downloadMessage(message)
    }

    /** 录音文件的时长（秒，至少 1） */
    fun getDuration(path: String): Int {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            val millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L
            Math.max(1, ((millis + 500) / 1000).toInt())
        } catch (e: Exception) {
            0
        } finally {
            try {
                retriever.release()
            } catch (e: Exception) {
            }
        }
    }

    private fun play(message: MG_UserMsgM, position: Int) {
        val path = arrayOf("")
        if (!getLocalPath(message, path)) return
        val playing = lastIndex
        player?.release()
        player = null
        lastIndex = defaultLastIndex
        if (playing == position) return // 再次点击：停止
        try {
            player = MediaPlayer().apply {
                setDataSource(path[0])
                setOnCompletionListener { lastIndex = defaultLastIndex }
                prepare()
                start()
            }
            lastIndex = position
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun voiceDir(): File {
        val dir = File(getExternalFilesDir(null) ?: filesDir, "voice")
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    // ---------------------------------------------------------------- 录音

    private fun startRecording() {
        if (recordingState == RECORDING || recordingFilePath != null) return
        if (checkSelfPermission("android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf("android.permission.RECORD_AUDIO"), REQUEST_RECORD_AUDIO)
            return
        }
        player?.release()
        player = null
        val file = File(voiceDir(), UUID.randomUUID().toString().replace("-", "") + ".amr")
        try {
            recorder = MediaRecorder().apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.AMR_NB)
                setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
                setOutputFile(file.absolutePath)
                prepare()
                start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            recorder?.release()
            recorder = null
            ToastUtils.showCenteredToast(this, R.string.tips_operate_failed)
            return
        }
        recordingFilePath = file.absolutePath
        recordingState = RECORDING
        recordingStartTime = SystemClock.elapsedRealtime()
        durationSeconds = 0
        findViewById<ConstraintLayout>(R.id.mRecordingAnimContainer)!!.visibility = View.VISIBLE
        recordingHandler?.post(volumeSampler)
    }

    private fun stopRecording() {
        if (recordingState != RECORDING) return
        recordingState = RECORDING_IDLE
        recordingHandler?.removeCallbacks(volumeSampler)
        if (SystemClock.elapsedRealtime() - recordingStartTime < 1000) {
            // 太短，不发送
            try {
                recorder?.stop()
            } catch (e: Exception) {
            }
            recorder?.release()
            recorder = null
            recordingFilePath?.let { File(it).delete() }
            recordingFilePath = null
            findViewById<ConstraintLayout>(R.id.mRecordingAnimContainer)!!.visibility = View.GONE
            return
        }
        findViewById<StatedButton>(R.id.btn_input_voice)!!.isEnabled = false
        recordingHandler?.sendEmptyMessage(0)
    }

    // ---------------------------------------------------------------- 列表

    /** 语音消息列表：自己发的在右，机器人发的在左；失败可重试，长按删除，点击播放或下载 */
    class MessageAdapter(val activity: WeChatActivity) : BaseQuickAdapter<MG_UserMsgM, BaseViewHolder>(0) {

        override fun getItemView(layoutResId: Int, parent: ViewGroup?): View {
            val context = activity
            val padding = DensityUtils.dp2px(context, 8f)
            val item = LinearLayout(context)
            item.orientation = LinearLayout.VERTICAL
            item.setPadding(padding, padding, padding, padding)
            item.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val time = TextView(context)
            time.gravity = Gravity.CENTER
            item.addView(time, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            val row = LinearLayout(context)
            row.orientation = LinearLayout.HORIZONTAL
            row.gravity = Gravity.CENTER_VERTICAL
            row.addView(StatedButton(context).apply { text = "!" })
            row.addView(ProgressBar(context), DensityUtils.dp2px(context, 24f), DensityUtils.dp2px(context, 24f))
            row.addView(SuperTextView(context).apply {
                setPadding(padding * 2, padding, padding * 2, padding)
                setBackgroundColor(0xFFE6E8E8.toInt())
            })
            item.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            return item
        }

        override fun convert(helper: BaseViewHolder, item: MG_UserMsgM) {
            val position = data.indexOf(item)
            val itemView = helper.itemView as LinearLayout
            val timeView = itemView.getChildAt(0) as TextView
            val row = itemView.getChildAt(1) as LinearLayout
            val retryButton = row.getChildAt(0) as StatedButton
            val progressBar = row.getChildAt(1) as ProgressBar
            val durationView = row.getChildAt(2) as SuperTextView

            timeView.text = if (item.CreateTime == null) "" else DateFormat.format("MM-dd HH:mm", item.CreateTime)
            val isMine = item.From != null && item.From == VellezaConfig.getCurrentUser()?.loginName
            row.gravity = Gravity.CENTER_VERTICAL or (if (isMine) Gravity.END else Gravity.START)
            durationView.text = if (item.duration > 0) item.duration.toString() + "''" else "…"

            val busy = item.SendState == 1 || item.DownloadState == 1
            val failed = item.SendState == -1 || item.DownloadState == -1
            progressBar.visibility = if (busy) View.VISIBLE else View.GONE
            retryButton.visibility = if (failed && !busy) View.VISIBLE else View.GONE
            retryButton.setOnClickListener(RetryClickListener(item, retryButton, durationView, progressBar, position, this, helper, item))

            val path = arrayOf("")
            val downloaded = activity.getLocalPath(item, path)
            if (downloaded) {
                durationView.setOnClickListener { activity.play(item, data.indexOf(item)) }
                if (item.duration == 0 && firstDurationCheck(item)) {
                    Schedulers.ioScheduler.execute(MessageDurationTask(item, path[0], position, this, helper, item))
                }
            } else {
                durationView.setOnClickListener(DownloadClickListener(item, item.Url, position, this, helper, item))
                if (item.DownloadState == 1) activity.downloadMessage(item) // 推送来的：待下载
            }
            durationView.setOnLongClickListener(MessageLongClickListener(item, position, this, helper, item))
        }

        /** 每条消息只算一次时长 */
        private fun firstDurationCheck(item: MG_UserMsgM): Boolean = activity.durationChecked.add(item)

        /** 刷新这条消息的显示 */
        fun notifyMessageChanged(message: MG_UserMsgM) {
            val index = data.indexOf(message)
            if (index != -1) notifyItemChanged(index + headerLayoutCount)
        }
    }
}

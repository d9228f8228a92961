/*
 * Test screen for the push library. Buttons call PushTargetManager to log in, log out and set an
 * alias, and the results come back as the broadcasts PushReceiver sends. A receiver registered in
 * onCreate and unregistered in onDestroy turns each ReceiverInfo into a text line based on its
 * type. It appends that line to the infomation string and shows the whole log in tv_log.
 */
package com.dratavia.KidReading.bookbook.test

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.seltezo.pushlibrary.PushTargetManager
import com.seltezo.pushlibrary.model.ReceiverInfo
import com.dratavia.KidReading.R
import com.dratavia.KidReading.bookbook.push.PushReceiver

class PushActivity : AppCompatActivity() {
    /**
     * Running log text. It starts empty, so tv_log is blank at first, and it is a plain field, so
     * a recreated activity starts over.
     */
    var infomation: String = ""

    val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            handlePushIntent(intent)
        }

    }
    /**
     * Matches broadcasts on PushReceiver.actionName only.
     */
    val mFilter: IntentFilter = object : IntentFilter(PushReceiver.actionName) {
    }

    @SuppressLint("ShowToast")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val tv_log = findViewById<TextView>(R.id.tv_log)
        tv_log.text = infomation
        //注册广播接收器
        registerLogReceiver()

        val btnLoginOut = findViewById<Button>(R.id.bt_loginOut)
        // Log out stays disabled until Log in is clicked. Either click toggles it, whatever the
        // library later reports.
        btnLoginOut.isEnabled = false
        btnLoginOut.isClickable = false

        //        登入登出
        val btnLoginIn = findViewById<Button>(R.id.bt_loginIn)
        btnLoginIn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                PushTargetManager.getInstance().loginIn(this@PushActivity)
                btnLoginOut.isEnabled = true
                btnLoginOut.isClickable = true
            }
        })


        btnLoginOut.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                PushTargetManager.getInstance().loginOut()
                btnLoginOut.isEnabled = false
                btnLoginOut.isClickable = false
            }

        })

//        设置别名
        findViewById<Button>(R.id.bt_setAlias).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Reads the alias field twice. Empty input shows a toast and calls nothing.
                if (findViewById<EditText>(R.id.et_alias).text.toString().length > 0) {
                    PushTargetManager.getInstance().setAlias(findViewById<EditText>(R.id.et_alias).text.toString())
                } else {
                    Toast.makeText(this@PushActivity, "请输入别名", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate. Without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(mReceiver)
    }

    override fun onStart() {
        super.onStart()
    }

    private fun registerLogReceiver() {
        // The forwarded broadcast has no categories, so adding one to the filter does not stop it
        // from matching.
        mFilter.addCategory(this.packageName)
        registerReceiver(mReceiver, mFilter)
    }

    private fun handlePushIntent(intent: Intent) {
        // Expects a ReceiverInfo under dataKey. Without one, the cast throws.
        val info = intent.getSerializableExtra(PushReceiver.dataKey) as ReceiverInfo
        var logTemp = ""
        // Turns the library's action strings into readable lines. Any other type logs
        // info.toString().
        when (info.type) {
            "com.seltezo.pushlibrary.ACTION_RECEIVE_NOTIFICATION" -> {
                logTemp = "收到通知: " + info.title + " " + info.extra
            }
            "com.seltezo.pushlibrary.ACTION_RECEIVE_NOTIFICATION_CLICK" -> {
                logTemp = "点击通知: " + info.toString()
            }
            "com.seltezo.pushlibrary.ACTION_RECEIVE_TOKEN_SET" -> {
                logTemp = "获取到的token为: " + info.content
            }
            "com.seltezo.pushlibrary.ACTION_RECEIVE_INIT_RESULT" -> {
                logTemp += "当前推送平台为: " + info.pushTarget
                logTemp += System.getProperty("line.separator")
                // Adds a blank line to the log before the init entry, so that entry stands apart
                // from earlier ones.
                infomation += System.getProperty("line.separator")
                logTemp += info.title
            }
            "com.seltezo.pushlibrary.ACTION_RECEIVE_SET_ALIAS" -> {
                logTemp = info.title + info.content
            }
            "com.seltezo.pushlibrary.ACTION_RECEIVE_LOGIN_OUT" -> {
                logTemp = info.title + info.content
            }
            "com.seltezo.pushlibrary.ACTION_RECEIVE_MESSAGE" -> {
                logTemp = "收到透传通知: " + info.title
            }
            else -> {
                logTemp += info.toString();
            }
        }
        // An empty logTemp changes nothing. Otherwise each entry ends with two separators, giving
        // one blank line between entries.
        if (logTemp.length > 0) {
            infomation += logTemp
            infomation += System.getProperty("line.separator")
            infomation += System.getProperty("line.separator")
            // Sets the whole accumulated log each time rather than appending only the new entry.
            runOnUiThread(object : Runnable {
                override fun run() {
                    val tv_log = findViewById<TextView>(R.id.tv_log)
                    tv_log.setText(infomation)
                }
            })
        }
    }
}

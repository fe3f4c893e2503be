/*
 * Shows the signed-in user's profile from UserSession and sends taps on each row, through a
 * numbered ProfileClickListener, to other screens, bind or unbind dialogs, logout and account
 * cancellation. The QQ listener, the Weibo callback in onActivityResult and the WeChat result
 * taken in onNewIntent all end in bindAccount, which starts the server request in a coroutine
 * through UserInfoUpdate. Results from screens started for a result refresh only the matching
 * field, while updateViews redraws every field from the current user.
 */
package com.tordaro.install.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import app.base.ScopedActivity
import app.ui.user.listeners.AccountCancel
import app.ui.user.listeners.DialogCancelListener
import app.ui.user.listeners.DialogDismissListener
import app.ui.user.listeners.CancelAccountClickListener
import app.ui.user.listeners.BindAccountClickListener
import app.ui.user.listeners.UserInfoUpdate
import app.ui.user.listeners.UserSession
import app.widget.CustomDialog
import app.wxlogin.LoginState
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.openapi.IWBAPI
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.tordaro.install.R
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import unnamed.UserInfoClickListener as ProfileClickListener

/**
 * 用户信息页面
 * 支持QQ、微信、微博三方登录绑定
 */
class UserInfoActivity : ScopedActivity() {
	
	/**
	 * onActivityResult compares against these codes; a RESULT_OK result with one of them refreshes
	 * only the matching text view, and the password code refreshes nothing.
	 */
	companion object {
		const val REQUEST_CODE_USERNAME = 30000
		const val REQUEST_CODE_PHONE = 30003
		const val REQUEST_CODE_CHANGE_PASSWORD = 30001
		const val REQUEST_CODE_NICKNAME = 30002
		
		private const val APP_ID_QQ = "YOUR_QQ_APP_ID"
		private const val APP_ID_WEIBO = "YOUR_WEIBO_APP_KEY"
		private const val REDIRECT_URL_WEIBO = "https://api.weibo.com/oauth2/default.html"
	}
	
	/**
	 * The Tencent instance is created on first access, with the application context rather than
	 * the activity.
	 */
	val tencentLazy = lazy {
		Tencent.createInstance(APP_ID_QQ, applicationContext, "com.tordaro.install.fileProvider")
	}
	/**
	 * Built on first access, and that access also registers the app with the AuthInfo below; the
	 * Weibo branch of onActivityResult may be that first access.
	 */
	val weiboLazy = lazy<IWBAPI> {
		val authInfo = AuthInfo(this@UserInfoActivity, APP_ID_WEIBO, REDIRECT_URL_WEIBO, "")
		val ssoHandler = WBAPIFactory.createWBAPI(this@UserInfoActivity)
		ssoHandler.registerApp(applicationContext, authInfo)
		ssoHandler
	}
	val qqListener = object : IUiListener {
		override fun onComplete(response: Any?) {
			if (response is JSONObject && response.length() > 0) {
				try {
					val accessToken = response.getString("access_token")
					val expiresIn = response.getString("expires_in")
					val openId = response.getString("openid")
					// getString throws JSONException when a key is missing, which the catch below
					// handles, so missing or empty fields both reach the failure toast; the early
					// return keeps success from showing that toast too.
					if (!accessToken.isNullOrEmpty() && !expiresIn.isNullOrEmpty() && !openId.isNullOrEmpty()) {
						Toast.makeText(this@UserInfoActivity, "QQ授权成功", Toast.LENGTH_SHORT).show()
						bindAccount(4, openId)
						return
					}
				} catch (e: JSONException) {
					e.printStackTrace()
				}
			}
			Toast.makeText(this@UserInfoActivity, "QQ授权失败", Toast.LENGTH_LONG).show()
		}
		
		override fun onError(error: UiError?) {
			Toast.makeText(this@UserInfoActivity, "QQ授权失败", Toast.LENGTH_LONG).show()
		}
		
		override fun onCancel() {
			Toast.makeText(this@UserInfoActivity, "取消绑定", Toast.LENGTH_LONG).show()
		}
	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_user_info)
		// Each listener gets a distinct integer and this activity; the action each integer
		// triggers is decided inside ProfileClickListener.
		findViewById<ImageView>(R.id.iv_back).setOnClickListener(ProfileClickListener(1, this))
		
		findViewById<RelativeLayout>(R.id.rl_phone).setOnClickListener(ProfileClickListener(2, this))
		findViewById<RelativeLayout>(R.id.rl_username).setOnClickListener(ProfileClickListener(3, this))
		findViewById<RelativeLayout>(R.id.rl_change_password).setOnClickListener(ProfileClickListener(4, this))
		findViewById<RelativeLayout>(R.id.rl_nickname).setOnClickListener(ProfileClickListener(5, this))
		findViewById<RelativeLayout>(R.id.rl_wx).setOnClickListener(ProfileClickListener(6, this))
		findViewById<RelativeLayout>(R.id.rl_qq).setOnClickListener(ProfileClickListener(7, this))
		findViewById<RelativeLayout>(R.id.rl_wb).setOnClickListener(ProfileClickListener(8, this))
		findViewById<TextView>(R.id.tv_logout).setOnClickListener(ProfileClickListener(9, this))
		findViewById<TextView>(R.id.tv_cancel_user).setOnClickListener(ProfileClickListener(0, this))
		
		updateViews()
	}
	
	/**
	 * 绑定账号
	 * @param type 绑定类型 2:微信 3:微博 4:QQ
	 * @param unique 第三方唯一标识
	 * @param unbind 是否解绑
	 */
	fun bindAccount(type: Int, unique: String? = null, unbind: Boolean = false) {
		// The binding request is sent as flat string pairs; unbinding uses the same action with
		// untie set to "1", and unique is sent only when given.
		val params = HashMap<String, String>()
		params["action"] = "binding"
		params["token"] = UserSession.currentUser.token
		params["type"] = type.toString()
		params["untie"] = if (unbind) "1" else "0"
		if (unique != null) {
			params["unique"] = unique
		}
		// All three binding rows are disabled before the request starts, so more taps cannot start
		// a second binding request; this method never enables them again.
		findViewById<RelativeLayout>(R.id.rl_qq).isEnabled = false
		findViewById<RelativeLayout>(R.id.rl_wx).isEnabled = false
		findViewById<RelativeLayout>(R.id.rl_wb).isEnabled = false
		launch {
			UserInfoUpdate(this@UserInfoActivity, params, type, unique).update()
		}
	}
	
	/**
	 * Disables the cancel text view and then passes the token to AccountCancel in a coroutine, the
	 * same pattern bindAccount uses.
	 */
	fun cancelUser() {
		val params = HashMap<String, String>()
		params["action"] = "cancel_user"
		params["token"] = UserSession.currentUser.token
		val cancelTextView = findViewById<TextView>(R.id.tv_cancel_user)
		cancelTextView.isEnabled = false
		launch {
			AccountCancel(this@UserInfoActivity, params).update()
		}
	}
	
	/**
	 * finish here also plays the slide-out transition from the finish override below.
	 */
	fun logout() {
		UserSession.logout(this@UserInfoActivity)
		finish()
	}
	
	/**
	 * 刷新用户信息
	 */
	fun refreshUserInfo() {
		updateViews()
	}
	
	/**
	 * Only types 2, 3 and 4 get a dialog; any other type returns without showing anything.
	 */
	fun showUnbindDialog(type: Int) {
		val user = UserSession.currentUser
		val typeName: String
		val hasBind: Boolean
		when (type) {
			2 -> {
				typeName = "微信"
				hasBind = !user.wechat.isNullOrEmpty()
			}
			3 -> {
				typeName = "微博"
				hasBind = !user.weibo.isNullOrEmpty()
			}
			4 -> {
				typeName = "QQ"
				hasBind = !user.qq.isNullOrEmpty()
			}
			else -> return
		}
		
		val builder = CustomDialog.DialogBuilder(this)
		// For type 4 with a bound QQ id the title is "解绑QQ" and the message is "请确认是否解绑 QQ", with
		// a space before the name.
		builder.title = StringBuilder().append(if (hasBind) "解绑" else "绑定").append(typeName).toString()
		builder.message = StringBuilder("请确认是否").append(if (!hasBind) "绑定" else "解绑").append(' ').append(typeName).toString()
		builder.positiveText = "确定"
		builder.positiveListener = BindAccountClickListener(this@UserInfoActivity, hasBind, type)
		builder.negativeText = "取消"
		builder.negativeListener = DialogDismissListener
		val dialog = builder.build()
		// Non-cancelable, so the back key cannot dismiss it and only its two buttons close it.
		dialog.setCancelable(false)
		dialog.show()
	}
	
	fun showCancelAccountDialog() {
		val builder = CustomDialog.DialogBuilder(this)
		builder.title = "注销账号"
		builder.message = "请确认是否永久注销账号"
		builder.positiveText = "确定"
		builder.positiveListener = CancelAccountClickListener(this@UserInfoActivity)
		builder.negativeText = "取消"
		builder.negativeListener = DialogCancelListener
		val dialog = builder.build()
		dialog.setCancelable(false)
		dialog.show()
	}
	
	/**
	 * Rebuilds every field from UserSession.currentUser; an account counts as bound when its id is
	 * non-null and non-empty.
	 */
	fun updateViews() {
		val user = UserSession.currentUser
		val phoneTextView = findViewById<TextView>(R.id.tv_phone)
		phoneTextView.text = maskPhone(user.phone)
		findViewById<TextView>(R.id.tv_username).text = user.username
		findViewById<TextView>(R.id.tv_nickname).text = user.nickname
		setBindingState(findViewById<TextView>(R.id.tv_qq), !user.qq.isNullOrEmpty())
		setBindingState(findViewById<TextView>(R.id.tv_wx), !user.wechat.isNullOrEmpty())
		setBindingState(findViewById<TextView>(R.id.tv_wb), !user.weibo.isNullOrEmpty())
	}
	
	/**
	 * Every launch through this overload plays the slide-in animation after the new activity
	 * starts.
	 */
	override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
		super.startActivityForResult(intent, requestCode, options)
		overridePendingTransition(R.anim.slide_in_right, R.anim.push_out_left)
	}
	
	override fun finish() {
		super.finish()
		overridePendingTransition(0, R.anim.slide_out_right)
	}
	
	public override fun onNewIntent(intent: Intent?) {
		super.onNewIntent(intent)
		// The pending WeChat result is read and cleared before binding, so a later intent cannot
		// bind the same result twice.
		val helper = LoginState.Holder.instance
		val userInfo = helper.userInfo
		helper.userInfo = null
		if (userInfo != null) {
			bindAccount(2, userInfo.unionid)
		}
	}
	
	@Deprecated("Deprecated in Java")
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Non-OK results are dropped before dispatch, so neither the Weibo nor the QQ SDK receives
		// them.
		if (resultCode == Activity.RESULT_OK) {
			when (requestCode) {
				REQUEST_CODE_USERNAME -> {
					findViewById<TextView>(R.id.tv_username).text = UserSession.currentUser.username
				}
				REQUEST_CODE_CHANGE_PASSWORD -> {
					// 密码修改成功，无需更新UI
				}
				REQUEST_CODE_NICKNAME -> {
					findViewById<TextView>(R.id.tv_nickname).text = UserSession.currentUser.nickname
				}
				REQUEST_CODE_PHONE -> {
					findViewById<TextView>(R.id.tv_phone).text = maskPhone(UserSession.currentUser.phone)
				}
				// 微博授权回调
				32973 -> {
					weiboLazy.value.authorizeCallback(requestCode, resultCode, data)
				}
				else -> {
					// Any other request code goes to the Tencent SDK, which reports through
					// qqListener.
					Tencent.onActivityResultData(requestCode, resultCode, data, qqListener)
				}
			}
		}
	}
	
	/**
	 * Digits at indexes 3 through 6 become stars, e.g. "13812345678" gives "138****5678"; a
	 * five-character input "12345" gives "123**", and null or empty gives the unbound label.
	 */
	fun maskPhone(phone: String?): String {
		if (phone == null || phone.isEmpty()) {
			return "未绑定"
		}
		val stringBuilder = StringBuilder()
		for (i in phone.indices) {
			if (3 <= i && i <= 6) {
				stringBuilder.append("*")
			} else {
				stringBuilder.append(phone[i])
			}
		}
		return stringBuilder.toString()
	}
	
	/**
	 * The bound state sets both the label text and its colour, accent for bound and grey for
	 * unbound.
	 */
	fun setBindingState(textView: TextView, bound: Boolean) {
		if (bound) {
			textView.setText(R.string.bound)
			textView.setTextColor(textView.resources.getColor(R.color.colorAccent))
		} else {
			textView.setText(R.string.unbound)
			textView.setTextColor(textView.resources.getColor(R.color.colorGreyText))
		}
	}
}

/*
 * Shows a dialog whose QR code carries an account, a password and a provider id. show creates the
 * fragment only when all three are non-null and passes them as arguments; onCreateView reads them
 * back, builds a JSON string, encrypts it with DataEncryptor.encrypt2 and posts
 * QrCodeLayoutRunnable on the image view. That runnable uses the image's measured height as the
 * code size, grows the dialog layout if the image would overflow it, then writes the QR image to a
 * cache file and loads it into the view. onStart makes the window full-width with a transparent
 * background and half dimming.
 */
package com.velleza.smartrobot.fragment

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDialogFragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.velleza.smartrobot.R
import com.velleza.smartrobot.utils.DataEncryptor
import com.velleza.smartrobot.utils.QrCodeUtils
import java.io.File
import org.json.JSONObject

class SmartHomeAccountInfoQrCodeFragment : AppCompatDialogFragment() {

    companion object {
        @JvmStatic
        fun show(activity: AppCompatActivity,
                 account: String?,
                 password: String?,
                 productProviderId: Int?) {
            // If any of the three values is null, the call returns without showing anything.
            if (null != productProviderId
                && null != account
                && null != password) {

                SmartHomeAccountInfoQrCodeFragment().also {
                    Bundle().apply {
                        this.putString("Account", account)
                        this.putString("Password", password)
                        this.putInt("ProductProviderId", productProviderId)
                    }.run {
                        it.arguments = this
                    }
                }.apply {
                    show(activity.supportFragmentManager, "SmartHomeAccountInfoQrCodeFragment")
                }
            }
        }
    }

    private var account: String? = null
    private var password: String? = null
    /**
     * Overwritten from the arguments; Bundle.getInt gives 0 when the key is absent, so -1 remains
     * only when there are no arguments at all.
     */
    private var productProviderId: Int? = -1

    override fun onStart() {
        super.onStart()

        dialog.window!!
            .let {
                // The attributes are edited and then assigned back, which is what makes the window
                // apply the new dim amount and width.
                val lp = it.attributes
                lp.dimAmount = 0.5f
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                it.attributes = lp
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_smarthome_account_info_qr_code,
            null
        ).also { view ->
            arguments?.let {
                account = it.getString("Account")
                password = it.getString("Password")
                productProviderId = it.getInt("ProductProviderId")
            }

            view.findViewById<Button>(R.id.btn_close)
                .setOnClickListener {
                    dismissAllowingStateLoss()
                }

            val ivQr = view.findViewById<ImageView>(R.id.iv_qr)
            val dialogLayout = view.findViewById<ConstraintLayout>(R.id.dialog_layout)

            // JSONObject.quote escapes and quotes each string, so an account or password
            // containing quotes still gives valid JSON; the id goes in unquoted, e.g.
            // {"productProvider":3,"account":"a","pwd":"b"}.
            val json = "{\"productProvider\":$productProviderId,\"account\":${JSONObject.quote(account)},\"pwd\":${JSONObject.quote(password)}}"

            // 加密
            val encrypted = DataEncryptor.encrypt2(json, null)

            Log.w("MAES", "加密base64字符串长度:${encrypted?.length}")

            // 配置文件路径
            val path = "${context?.cacheDir?.absolutePath}${File.separator}wifi_qr.png"

            // Posting defers the work to a later turn of the message loop, after the view has had
            // a chance to be measured; the QR file is written under cacheDir with the same name
            // each time, replacing the last one.
            ivQr?.post(QrCodeLayoutRunnable(ivQr, dialogLayout, encrypted, path, ivQr))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * At the only call site imageView and target are the same view, so the code is sized from the
     * view it is shown in.
     */
    private class QrCodeLayoutRunnable(
        private val imageView: ImageView,
        private val dialogLayout: ConstraintLayout,
        private val encrypted: String,
        private val path: String,
        private val target: ImageView
    ) : Runnable {

        override fun run() {
            imageView.let {
                // The height is used for both QR dimensions, so the code is square and fits the
                // image's height.
                val width = it.measuredHeight
                val location = IntArray(2)
                it.getLocationOnScreen(location)
                // top is really the image's bottom edge on screen: its screen y plus its height.
                val top: Int = location[1] + width

                dialogLayout.getLocationOnScreen(location)
                // location now holds the dialog layout's position; when the image bottom reaches
                // past the layout bottom, the height is set to reach the image bottom plus the
                // parent's bottom padding and 10 px, e.g. layout y 200, image bottom 900, padding
                // 20 gives 900 - 200 + 20 + 10 = 730.
                if (top >= location[1] + dialogLayout.measuredHeight) {
                    dialogLayout.apply {
                        layoutParams.apply {
                            height = top - location[1] + (imageView.parent as ViewGroup).paddingBottom + 10
                        }
                        requestLayout()
                    }
                }

                // 生成二维码并保存
                if (QrCodeUtils.saveQrCode(encrypted,
                        width,
                        width,
                        BitmapFactory.decodeResource(it.resources, R.mipmap.ic_launcher),
                        path)) {

                    // Decodes the file just written, so the view shows exactly what was saved;
                    // nothing is set if saving fails.
                    target.setImageBitmap(BitmapFactory.decodeFile(path))
                }
            }
        }
    }
}

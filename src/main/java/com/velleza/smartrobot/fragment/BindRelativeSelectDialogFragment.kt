/*
 * Shows a dialog where the user types a relationship name and returns it to the listener picked up
 * in onAttach. Views are looked up through getCachedView, which fills a map from the inflated root
 * on first use. The map is cleared in onDestroyView, so a later view hierarchy is searched again.
 * The OK and close buttons report result codes 1 and 0 to the listener.
 */
package com.velleza.smartrobot.fragment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.velleza.smartrobot.R
import com.velleza.smartrobot.entity.DeviceBindUserAuthorizationSettings
import com.velleza.smartrobot.utils.ToastUtils
import com.velleza.smartrobot.view.StatedButton

class BindRelativeSelectDialogFragment : BaseDialogFragment() {

    private var viewCache: HashMap<Int, View?>? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Stays null when the host context does not implement BindResultListener, and both click
        // handlers below allow for that.
        bindResultListener = context as? BindResultListener
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)
        val layout = rootView as ConstraintLayout
        (getCachedView(R.id.btn_ok) as Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val relationshipView =
                    (getCachedView(R.id.et_relationship)!! as EditText).text.trim().toString()
                // Input made only of spaces counts as empty because of the trim above, and the
                // field's hint is shown as the toast text instead.
                if (relationshipView.isEmpty()) {
                    ToastUtils.showCenteredToast(this@BindRelativeSelectDialogFragment.context, (getCachedView(R.id.et_relationship)!! as EditText).hint)
                    return
                }
                // The group id and role id are fixed, and only the role name comes from the user.
                val roleModel = DeviceBindUserAuthorizationSettings.UserAuthorization()
                roleModel.groupId = "com_velleza_smartrobot"
                roleModel.roleId = 9
                roleModel.roleName = relationshipView
                if (bindResultListener != null) {
                    // Code 1 marks a confirmed choice and passes the original arguments back. The
                    // dialog is not dismissed here, so closing it is left to the listener.
                    bindResultListener!!.onDialogResult(
                        this@BindRelativeSelectDialogFragment,
                        1,
                        roleModel,
                        arguments
                    )
                } else {
                    // With no listener there is nowhere to send the role, so the dialog just
                    // closes.
                    dismissAllowingStateLoss()
                }
            }

        })
        (getCachedView(R.id.btn_close_dialog)!! as StatedButton).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Code 0 marks a cancel, and this path dismisses the dialog whether or not a
                // listener exists.
                bindResultListener?.onDialogResult(this@BindRelativeSelectDialogFragment, 0)
                dismissAllowingStateLoss()
            }

        })

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated with no parent and is not attached, so the dialog framework adds it
        // itself.
        return  inflater.inflate(R.layout.fragment_bind_relative_set_dialog, null, false)
    }

    override fun getDialog(): Dialog {
        return super.getDialog()
    }

    /**
     * 获取缓存的View，未缓存则从根视图查找并缓存；无根视图时返回null
     */
    override fun getCachedView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A cached null is treated the same as a missing entry, so an id that was not found is
        // searched again on the next call.
        var view: View? = viewCache!![resId]
        if (view == null) {
            // This is null before onCreateView returns and after the view is destroyed, so the
            // method returns null then.
            view = this.view
            if (view == null) {
                return null
            }
            view = view.findViewById(resId)
            viewCache!![resId] = view
        }
        return view
    }

    /**
     * 清除视图缓存
     */
    override fun clearViewCache() {
        if (viewCache != null) viewCache!!.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the cache stops views from the destroyed hierarchy being returned once the view
        // is created again.
        clearViewCache()
    }

}

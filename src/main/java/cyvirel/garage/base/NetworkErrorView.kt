/*
 * Compound view that inflates the network error layout into itself, holding a message text and a
 * try-again button. Its setOnClickListener is overridden to only store the listener, so only taps
 * on the button reach it.
 */
package cyvirel.garage.base

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import cyvirel.garage.R

class NetworkErrorView: LinearLayout, View.OnClickListener {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    /**
     * These initializers run before the secondary constructor bodies, so initView's assignments
     * are not reset to null.
     */
    private var networkMessageView: TextView? = null
    private var tryAgainButton: Button? = null
    private var onClickListener: OnClickListener? = null

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.material_network_error_layout, this, true)
        networkMessageView = findViewById(R.id.networkMessageView)
        tryAgainButton = findViewById(R.id.tryAgainButton)
        tryAgainButton?.setOnClickListener(this)
    }

    override fun setOnClickListener(onClickListener: OnClickListener?) {
        // Not passed to super, so the container itself never becomes clickable.
        this.onClickListener = onClickListener
    }

    override fun onClick(view: View) {
        // Here view is the try-again button, not this container.
        onClickListener?.onClick(view)
    }
}

/*
 * Lists insurance types, one row each, showing the type's display name above a nested vertical
 * list of its files built with FileListImagesAdapter. The same RecyclerItemClickListener is handed
 * to the nested adapter. A tap on a row reports the view, its layout position and that
 * InsuranceType. The Context captured in onCreateViewHolder is reused when binding to build each
 * nested layout manager.
 */
package cyvirel.garage.fragments.adapters.order

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cyvirel.garage.R
import cyvirel.garage.api.response.InsuranceType
import cyvirel.garage.interfaces.RecyclerItemClickListener

/**
 * FileListAdapter
 *
 * Lists the files of each insurance type
 *
 */
class FileListAdapter(
    val dataList: ArrayList<InsuranceType>,
    val recyclerItemClickListener: RecyclerItemClickListener?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigned in onCreateViewHolder, which runs before any holder is bound, so bind can use it
     * without a null check.
     */
    private lateinit var context: Context

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.item_row_file, parent, false)
        return FileListItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FileListItemViewHolder).bind(dataList[position])
    }

    inner class FileListItemViewHolder(viewItem: View) : RecyclerView.ViewHolder(viewItem),
        View.OnClickListener {

        override fun onClick(v: View?) {
            recyclerItemClickListener?.onRecyclerItemClicked(v, layoutPosition, dataList[layoutPosition])
        }

        fun bind(item: InsuranceType?) {
            itemView.findViewById<TextView>(R.id.tv_name).text = item?.displayName

            // A new nested adapter and layout manager are built on every bind, so a recycled row
            // shows the files of its current item.
            val fileListImagesAdapter = FileListImagesAdapter(item?.file, recyclerItemClickListener)
            itemView.findViewById<RecyclerView>(R.id.rv_images_list).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            itemView.findViewById<RecyclerView>(R.id.rv_images_list).adapter = fileListImagesAdapter

            itemView.setOnClickListener(this)
        }
    }
}

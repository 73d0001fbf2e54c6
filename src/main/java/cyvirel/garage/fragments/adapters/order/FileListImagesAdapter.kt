package cyvirel.garage.fragments.adapters.order

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import cyvirel.garage.R
import cyvirel.garage.api.response.ImageResponse
import cyvirel.garage.interfaces.RecyclerItemClickListener
import cyvirel.garage.utils.GlideApp

class FileListImagesAdapter(
    var dataList: List<ImageResponse?>?,
    val recyclerItemClickListener: RecyclerItemClickListener?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        // dataList must be non-null whenever the count is asked for. A null list throws here.
        return dataList!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_row_file_image, parent, false)
        return FileListImageItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FileListImageItemViewHolder).bind(dataList?.get(position))
    }

    inner class FileListImageItemViewHolder(viewItem: View) : RecyclerView.ViewHolder(viewItem) {
        fun bind(item: ImageResponse?) {
            itemView.findViewById<TextView>(R.id.tv_image_name).text = item?.fileName

            itemView.context?.let {
                if (it != null && item != null) {
                    // isLocal true loads fileUrl as is. false loads from the download_file path.
                    // null loads nothing and clears the view. A slash is inserted only when fileUrl lacks a leading
                    // one. For example, "docs/" plus "a.jpg" gives download_file/docs/a.jpg, and
                    // "/docs/" gives the same.
                    if (item.isLocal == true) {
                        GlideApp.with(it)
                            .load(item.fileUrl)
                            .into(itemView.findViewById<AppCompatImageView>(R.id.iv_file))

                    } else if (item.isLocal == false) {
                        // Remote files are fetched through the download endpoint
                        GlideApp.with(it)
                            .load("https://garage.example/download_file${if (!(item.fileUrl ?: "").startsWith("/")) "/" else ""}${item.fileUrl}${item.fileName}")
                            .into(itemView.findViewById<AppCompatImageView>(R.id.iv_file))
                    } else {
                        GlideApp.with(it).clear(itemView.findViewById<AppCompatImageView>(R.id.iv_file))
                    }
                }
            }
        }
    }
}

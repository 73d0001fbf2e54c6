/*
 * Shows a list of CarImage entries as photo rows in a RecyclerView, each with a delete button.
 * onCreateViewHolder inflates item_spares_photo, and onBindViewHolder hands the item at a position
 * to MyViewHolder.bind. bind sets the delete button's visibility, sends delete clicks to the
 * NewPhotoListener and loads the picture with Glide. The adapter reads the list it was given and
 * does not change it.
 */
package cyvirel.garage.fragments.adapters.spares

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import cyvirel.garage.R
import cyvirel.garage.api.response.CarImage
import cyvirel.garage.interfaces.NewPhotoListener
import cyvirel.garage.utils.GlideApp

class SparesPhotoAdapter(
    private var jobCardImagesList: MutableList<CarImage>,
    internal var mPhotoListener: NewPhotoListener,
    internal var oldPhotoAdapter: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(carImage: CarImage, position: Int) {
            val imageView: ImageView = itemView.findViewById<AppCompatImageView>(R.id.photo_view_iv)

            // INVISIBLE, unlike GONE, keeps the button's space, so the row layout stays the same
            // either way.
            if (carImage.hideDeleteButton) {
                itemView.findViewById<AppCompatImageView>(R.id.delete).visibility = View.INVISIBLE
            } else {
                itemView.findViewById<AppCompatImageView>(R.id.delete).visibility = View.VISIBLE
            }

            itemView.findViewById<AppCompatImageView>(R.id.delete).setOnClickListener {
                // The listener gets the position this row was bound with, plus oldPhotoAdapter
                // passed through unchanged.
                mPhotoListener.deleteNewPhoto(position, oldPhotoAdapter)
            }

            // Without a local URI, fall back to the stored image reference
            if (carImage.imageUri.isNullOrEmpty()) {
                if (carImage.imageRef != null) {
                    GlideApp.with(imageView.context)
                        .load(carImage.imageRef)
                        .fitCenter()
                        .into(imageView)
                } else {
                    // A recycled holder may still show or be loading an earlier item's image, so
                    // clearing it keeps that image off this row.
                    GlideApp.with(imageView.context).clear(imageView)
                    imageView.setImageDrawable(null)
                }
            } else {
                Glide.with(imageView.context)
                    .load(carImage.imageUri)
                    .into(imageView)
            }
        }
    }

    override fun getItemCount() = jobCardImagesList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_spares_photo, parent, false)
        return MyViewHolder(itemView)
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates MyViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MyViewHolder).bind(jobCardImagesList[position], position)
    }

}
